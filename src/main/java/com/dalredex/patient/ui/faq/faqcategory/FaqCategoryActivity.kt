/*
 * Shows FAQ categories for one of three organisations, chosen by a row of filter tabs, in a list
 * that loads more pages as it scrolls. Tapping a tab restyles the tabs and asks the presenter for
 * page "1" of that organisation, and the presenter answers through the View callbacks.
 * populateFaqCategory fills the adapter and sets up the scroll listener that asks for the next
 * page. showLoadMore adds or removes a null footer row. isLoading stops a second page request
 * while one is in flight.
 */
package com.dalredex.patient.ui.faq.faqcategory

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setVertical
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.faq.FaqBaseActivity
import com.dalredex.patient.ui.faq.faqcategory.model.FaqCategory
import com.dalredex.patient.ui.faq.faqquestions.FaqQuestionsActivity
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import timber.log.Timber

class FaqCategoryActivity : FaqBaseActivity(), FaqCategoryPresenter.View {

    /**
     * Holds FaqCategory rows plus, while a page is loading, one null entry used as the loading
     * footer.
     */
    private lateinit var mAdapter: FaqCategoryAdapter
    /**
     * True from showLoadMore(true) until showLoadMore(false). The scroll listener skips page
     * requests while it is set.
     */
    private var isLoading = false
    /**
     * Set once any category page has been delivered. Retry uses it to choose between reloading and
     * only updating the views.
     */
    private var isFaqCalled = false
    /**
     * The scroll subscription currently attached, kept so the next populateFaqCategory can dispose
     * it before subscribing again.
     */
    private var scrollSubscription: Disposable? = null

    @Inject
    lateinit var presenter: FaqCategoryPresenter

    companion object {
        /**
         * Builds the launch intent with the back flag set to true under "KEY_BACK_ENABLE".
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, FaqCategoryActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        findViewById<TextView>(R.id.tvTitle).gone()
        statusBarColor(Color.WHITE)
        initBaseView(presenter)
        presenter.injectView(this)
        initView()
        handleListener()

        findViewById<LinearLayout>(R.id.llFilter).visible()

        findViewById<TextView>(R.id.tvPriory).setOnClickListener(View.OnClickListener {
            providerSelection(
                findViewById(R.id.tvPriory),
                findViewById(R.id.tvCareFirst),
                findViewById(R.id.tvAllDayDr)
            )
            // The organisation id sent to callFAQAPI for this tab.
            callFAQAPI(64)
        })

        findViewById<TextView>(R.id.tvCareFirst).setOnClickListener(View.OnClickListener {
            providerSelection(
                findViewById(R.id.tvCareFirst),
                findViewById(R.id.tvPriory),
                findViewById(R.id.tvAllDayDr)
            )
            callFAQAPI(65)
        })

        findViewById<TextView>(R.id.tvAllDayDr).setOnClickListener(View.OnClickListener {
            providerSelection(
                findViewById(R.id.tvAllDayDr),
                findViewById(R.id.tvPriory),
                findViewById(R.id.tvCareFirst)
            )
            callFAQAPI(66)
        })

        // Selects the first tab in code, which styles it and loads its first page, so the screen
        // opens with data.
        findViewById<TextView>(R.id.tvPriory).performClick()
    }

    private fun callFAQAPI(organisationId: Int) {
        // Stored in the shared selectedOrg field, which retry, paging and opening a category all
        // read later.
        selectedOrg = organisationId
        // Resetting to "1" makes the response replace the list in populateFaqCategory instead of
        // adding to the previous organisation's rows.
        presenter.nextPage = "1"
        presenter.getFaqCategories(organisationId)
    }

    /**
     * Gives the first view the selected look (white text on the blue drawable) and the steel,
     * rounded-corner look to the other two.
     */
    private fun providerSelection(
        textViewEnable: TextView,
        textViewDisable1: TextView,
        textViewDisable2: TextView
    ) {
        textViewEnable.setTextColor(Color.WHITE)
        textViewEnable.background = ResourcesCompat.getDrawable(
            resources, R.drawable.button_blue_radius, null
        )

        textViewDisable1.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.steel, null
            )
        )

        textViewDisable1.background = ResourcesCompat.getDrawable(
            resources,
            R.drawable.time_rounded_corner, null
        )

        textViewDisable2.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.steel, null
            )
        )
        textViewDisable2.background = ResourcesCompat.getDrawable(
            resources,
            R.drawable.time_rounded_corner, null
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the presenter's disposables, which include every scroll subscription added in
        // populateFaqCategory.
        presenter.safeDispose()
    }

    private fun handleListener() {
        findViewById<TextView>(R.id.btnRetry).setOnClickListener {
            // With a connection, the FAQ view comes back. A non-empty search with no results shows
            // the empty state again.
            if (isInternetConnected) {
                showFaqView(true)
                if (findViewById<EditText>(R.id.etSearchFaq).text.isNotEmpty() && mSearchAdapter.mList.isEmpty()) {
                    noFaqDataFound(
                        true
                    )
                }
            } else {
                if (isFaqCalled) {
                    internetNotAvailable()
                }
            }

            // Reloads only if nothing has loaded yet. It repeats the search when the search box
            // has text, otherwise it clears the list and refetches categories for selectedOrg.
            if (!isFaqCalled) {
                if (findViewById<EditText>(R.id.etSearchFaq).text.isNotEmpty()) {
                    mSearchAdapter.mList.clear()
                    presenter.searchFaqQuestion(findViewById<EditText>(R.id.etSearchFaq).text.toString(), selectedOrg)
                } else {
                    mAdapter.mList.clear()
                    presenter.getFaqCategories(selectedOrg)
                }
            }
        }
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rvFaqCategoryQuestions).setVertical()
        mAdapter = FaqCategoryAdapter(arrayListOf(), object : FaqCategoryAdapter.OnFaqClickListener {
            override fun onClick(faqCategory: FaqCategory) {
                // Opens the questions screen for the tapped category and the currently selected
                // organisation.
                startActivity(
                    FaqQuestionsActivity.newIntent(
                        this@FaqCategoryActivity,
                        faqCategory, selectedOrg
                    )
                )
            }
        })
        findViewById<RecyclerView>(R.id.rvFaqCategoryQuestions).adapter = mAdapter
    }

    override fun showLoadMore(isShow: Boolean) {
        if (isShow) {
            isLoading = true
            // The footer is added on the next frame. If showLoadMore(false) runs before that, the
            // isLoading check stops a stale footer from being added.
            findViewById<RecyclerView>(R.id.rvFaqCategoryQuestions).post {
                if (!isLoading) return@post
                mAdapter.mList.add(null)
                mAdapter.notifyItemInserted(mAdapter.mList.size - 1)
            }
        } else {
            isLoading = false
            mAdapter.mList.remove(null)
            // After the footer is removed, size equals its old index. For example, 10 rows plus
            // the footer give 11 entries, and after removal position 10 is reported.
            mAdapter.notifyItemRemoved(mAdapter.mList.size)
        }
    }

    override fun populateFaqCategory(list: ArrayList<FaqCategory>, nextPage: String) {
        isFaqCalled = true
        showCategoryOrQuestionListView(true)
        Timber.d("Inconsistency Error:: " + nextPage)
        // Page "1" replaces the whole list. Later pages are appended, so with 10 rows and 5 new
        // ones notifyItemRangeInserted(10, 5) covers positions 10 to 14.
        if (nextPage == "1") {
            Timber.d("Inconsistency Error:: " + list.firstOrNull()?.name)
            mAdapter.mList.clear()
            mAdapter.mList.addAll(list)
            mAdapter.notifyDataSetChanged()
        } else {
            val sizeOfList = mAdapter.mList.size
            mAdapter.mList.addAll(list)
            mAdapter.notifyItemRangeInserted(sizeOfList, list.size)
        }

        // Dispose the old listener first, so that each scroll fires only one subscriber.
        scrollSubscription?.dispose()
        val subscribe = RxRecyclerView.scrollEvents(findViewById<RecyclerView>(R.id.rvFaqCategoryQuestions))
            .subscribe {
                var itemCount = 0
                val linearLayoutManager =
                    findViewById<RecyclerView>(R.id.rvFaqCategoryQuestions).layoutManager
                if (linearLayoutManager != null) {
                    itemCount = linearLayoutManager.itemCount
                }
                val lastVisibleItem =
                    (findViewById<RecyclerView>(R.id.rvFaqCategoryQuestions).layoutManager as LinearLayoutManager)
                        .findLastVisibleItemPosition()
                // Request the next page once the list is scrolled to within three items of its end
                if (itemCount > 0) {
                    // With 20 items, the request fires once the last visible position reaches 17,
                    // because 20 <= 17 + 3.
                    if (itemCount <= lastVisibleItem + 3) {
                        if (!isLoading) {
                            presenter.getFaqCategories(selectedOrg)
                        }
                    }
                }
            }

        scrollSubscription = subscribe
        // Also registered with the presenter, so safeDispose in onDestroy releases it.
        presenter.disposables.add(subscribe)
    }
}

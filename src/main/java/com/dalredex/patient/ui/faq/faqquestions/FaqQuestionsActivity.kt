/*
 * Shows the questions of one FAQ category in a vertical list and opens a details screen for the
 * question the user taps. onCreate injects dependencies and hands this view to the presenter. It
 * then reads the corporate id and category id from the intent, builds the list and asks the
 * presenter for that category's questions. The presenter answers through populateFaqQuestions,
 * which appends the questions to the adapter and sets isFaqCalled. The retry button reloads search
 * results or category questions only while no load has succeeded yet.
 */
package com.dalredex.patient.ui.faq.faqquestions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.setVertical
import com.dalredex.patient.ui.faq.FaqBaseActivity
import com.dalredex.patient.ui.faq.faqcategory.model.FaqCategory
import com.dalredex.patient.ui.faq.faqdetails.FaqDetailsActivity
import com.dalredex.patient.ui.faq.faqquestions.model.FaqQuestions
import javax.inject.Inject

class FaqQuestionsActivity : FaqBaseActivity(), FaqQuestionsPresenter.View {

    companion object {
        const val FAQ_CATEGORY_ID = "FaqCategoryId"

        /**
         * The category id goes under FAQ_CATEGORY_ID so that initViewAndData can read it back, and
         * category.name becomes the screen title.
         */
        fun newIntent(context: Context, category: FaqCategory, corporateId: Int): Intent =
            Intent(context, FaqQuestionsActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra("android.intent.extra.TITLE", category.name)
                .putExtra("Corporate_Id", corporateId)
                .putExtra(FAQ_CATEGORY_ID, category.id)
    }

    /**
     * This stays -1 when the intent has no FAQ_CATEGORY_ID extra, and -1 is then passed to the
     * presenter unchanged.
     */
    private var categoryId: Int = -1
    @Inject
    lateinit var presenter: FaqQuestionsPresenter
    /**
     * This flag is set only in populateFaqQuestions, so it turns true only after a 200 response
     * has been delivered; retry reloads only while it is still false.
     */
    private var isFaqCalled = false
    private lateinit var mAdapter: FaqQuestionsAdapter
    /**
     * 64 is the fallback used both here and when the intent lacks "Corporate_Id".
     */
    var corporateId: Int = 64

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        super.initBaseView(presenter)
        presenter.injectView(this)
        if (intent.hasExtra("Corporate_Id")) corporateId = intent.getIntExtra("Corporate_Id", 64)
        // The corporate id is copied into the base activity's selectedOrg before any loading
        // starts.
        selectedOrg = corporateId
        // initViewAndData must run before the fetch below, because it sets categoryId; fetching
        // first would request category -1.
        initViewAndData()
        handleListener()
        presenter.getFaqCategories(categoryId)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
    }

    private fun handleListener() {
        // The first block adjusts the visible state, and the second block reloads the data only if
        // no questions have arrived yet.
        findViewById<TextView>(R.id.btnRetry).setOnClickListener {
            when {
                isInternetConnected -> {
                    showFaqView(true)
                    // A non-empty search box combined with an empty question list calls
                    // noFaqDataFound(true).
                    if (findViewById<EditText>(R.id.etSearchFaq).text.isNotEmpty() && mAdapter.mList.size == 0) noFaqDataFound(true)
                }
                isFaqCalled -> {
                    internetNotAvailable()
                }
            }
            if (!isFaqCalled) {
                if (findViewById<EditText>(R.id.etSearchFaq).text.isNotEmpty()) {
                    // The list is cleared before searching again so that old results are not mixed
                    // with the new ones.
                    mSearchAdapter.mList.clear()
                    presenter.searchFaqQuestion(findViewById<EditText>(R.id.etSearchFaq).text.toString(), corporateId)
                } else {
                    // The list is cleared first because populateFaqQuestions appends: with 3 stale
                    // rows and 5 new ones, the list would otherwise show 8.
                    mAdapter.mList.clear()
                    presenter.getFaqCategories(categoryId)
                }
            }
        }
    }

    private fun initViewAndData() {
        categoryId = intent.getIntExtra(FAQ_CATEGORY_ID, -1)
        findViewById<RecyclerView>(R.id.rvFaqCategoryQuestions).setVertical()
        mAdapter = FaqQuestionsAdapter(arrayListOf(), object : FaqQuestionsAdapter.OnFaqQuestionClickListener {
            override fun onClick(faqQuestions: FaqQuestions) {
                // The details screen receives only the question id and the same corporateId that
                // this screen uses.
                startActivity(FaqDetailsActivity.newIntent(this@FaqQuestionsActivity, faqQuestions.id, corporateId))
            }
        })
        findViewById<RecyclerView>(R.id.rvFaqCategoryQuestions).adapter = mAdapter
    }

    /**
     * New questions are added to the existing list, never swapped in for it, so callers must clear
     * mList before reloading.
     */
    override fun populateFaqQuestions(faqQuestionList: ArrayList<FaqQuestions>) {
        isFaqCalled = true
        showCategoryOrQuestionListView(true)

        //Populate Data
        mAdapter.mList.addAll(faqQuestionList)
        mAdapter.notifyDataSetChanged()
    }
}

/*
 * Base FAQ screen that connects a search box to a presenter and switches visibility between the
 * category/question list, the search results list, an empty-state panel and a no-internet panel. A
 * subclass must call initBaseView with its FaqBasePresenter before searching can start, because
 * that call sets the presenter, builds the search adapter and subscribes to the text box. Typed
 * text is debounced and non-empty text is sent to the presenter together with selectedOrg. Results
 * come back through populateFaqSearchQuestions. The flag stored by handleInternetAccess decides
 * whether the list views or the internet panel are shown.
 */
package com.dalredex.patient.ui.faq

import android.content.Context
import android.view.View

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setVertical
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.faq.faqdetails.FaqDetailsActivity
import com.dalredex.patient.ui.faq.faqquestions.FaqQuestionsAdapter
import com.dalredex.patient.ui.faq.faqquestions.model.FaqQuestions
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_faq_category_and_questions.*

import timber.log.Timber

abstract class FaqBaseActivity : BaseActivity() {

    lateinit var mSearchAdapter: FaqQuestionsAdapter
    private lateinit var mBasePresenter: FaqBasePresenter
    private var isFaqSearchCalled = false
    /**
     * Passed with each search request and to FaqDetailsActivity when a result is clicked.
     */
    var selectedOrg: Int = 64
    /**
     * Read by showCategoryOrQuestionListView, so a stale value there shows the wrong panel.
     */
    var isInternetConnected: Boolean = true

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
        Timber.d("No Internet connection ")
        // Only losing the connection changes views here; regaining it leaves the current panels as
        // they are.
        if (!isInternetConnected) {
            showFaqView(false)
        }
    }


    override fun getLayoutResId(): Int = R.layout.activity_faq_category_and_questions

    private fun initView() {
        setVertical(rvSearchQuestion)
        // Starts empty; populateFaqSearchQuestions replaces the contents of mList.
        mSearchAdapter =
            FaqQuestionsAdapter(ArrayList(), object : FaqQuestionsAdapter.OnFaqQuestionClickListener {
                override fun onClick(faqQuestions: FaqQuestions) {
                    startActivity(FaqDetailsActivity.newIntent(this@FaqBaseActivity, faqQuestions.id, selectedOrg))
                }

            })
        rvSearchQuestion.adapter = mSearchAdapter
    }

    private fun handleListener() {
        // Waits for 500 ms without typing before acting, so typing "fever" quickly sends one
        // search instead of five.
        val disposable = RxTextView.textChanges(etSearchFaq)
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEach {
                // Reads the live EditText rather than the emitted value, so clearing the box
                // restores the category/question list without starting a search.
                if (etSearchFaq.text.toString().isEmpty()) showCategoryOrQuestionListView(true)
            }
            .observeOn(Schedulers.computation())
            .filter { charSequence -> charSequence.isNotEmpty() }
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Used only for the presenter call; the mapped value is not consumed.
                mBasePresenter.searchFaqQuestion(it.toString(), selectedOrg)
            }
            .subscribe()
        // Held in the presenter's disposables, so the subscription's lifetime follows that
        // container.
        mBasePresenter.disposables.add(disposable)
    }

    fun initBaseView(basePresenter: FaqBasePresenter) {
        mBasePresenter = basePresenter
        initView()
        handleListener()
    }

    /**
     * When offline, isShow has no effect and only the internet panel is visible.
     */
    fun showCategoryOrQuestionListView(isShow: Boolean) {

        /**
         * Here, isShow refers to categories/questions are there or not
         * if isShow is true, then categories/questions are there and show those views
         * other wise questions or categories are not there
         */

        if(isInternetConnected) {
            llInternetView.gone()
            rvFaqCategoryQuestions.visibility = if (isShow) View.VISIBLE else View.GONE
            rvSearchQuestion.visibility = if (isShow) View.GONE else View.VISIBLE
            llEmptyView.gone()
        }else{
            llInternetView.visible()
            rvFaqCategoryQuestions.gone()
            rvSearchQuestion.gone()
            llEmptyView.gone()
        }
    }

    fun showFaqView(isShow: Boolean) {
        /**
         * Here, isShow refers to internet available or not
         * if isShow is false, the no internet view is shown
         */

        if (etSearchFaq.text.isNotEmpty()) {
            rvFaqCategoryQuestions.gone()
            rvSearchQuestion.visibility = if (isShow) View.VISIBLE else View.GONE
        } else {
            rvSearchQuestion.gone()
            rvFaqCategoryQuestions.visibility = if (isShow) View.VISIBLE else View.GONE
        }

        llEmptyView.gone()
        llInternetView.visibility = if (isShow) View.GONE else View.VISIBLE

    }

    /**
     * Here, if isShow is false then UI will show the search list.
     * If isShow is true then UI will show EmptyError ImageView
     * and Empty Title and Description
     */

    fun noFaqDataFound(isShow: Boolean) {
        rvFaqCategoryQuestions.gone()
        rvSearchQuestion.visibility = if (isShow) View.GONE else View.VISIBLE
        llEmptyView.visibility = if (isShow) View.VISIBLE else View.GONE
        // Icon and texts are set each time the panel is shown, so they override any earlier
        // empty-state content.
        if (isShow) {
            ivEmptyErrorIcon.visible()
            tvEmptyErrorTitle.visible()
            tvEmptyErrorDesc.visible()
            ivEmptyErrorIcon.setImageResource(R.drawable.ic_empty_faq)
            tvEmptyErrorTitle.text = context.string_(R.string.text_no_faq)
            tvEmptyErrorDesc.text = context.string_(R.string.text_no_faq_desc)
        }
    }

    fun internalServer() {
        rlRootLayout.setSnackBar(context.string_(R.string.error_internal_server))
    }

    /**
     * Returns the activity itself, which the string_ lookups use.
     */
    val context: Context get() = this

    fun internetNotAvailable() {
        rlRootLayout.setSnackBar(context.string_(R.string.error_network))
        // Besides the snackbar, hides both lists and shows the internet panel.
        showFaqView(false)
    }

    fun showLoadingIndicator(isShow: Boolean) {
        // Safe call, so this does nothing if the progress view is absent.
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun displayMessage(message: String?) {
        message?.let {
            rlRootLayout.setSnackBar(it)
        }
    }

    fun populateFaqSearchQuestions(faqSearchResultList: ArrayList<FaqQuestions>) {
        // Switches to the search list before filling it; if offline, the internet panel stays
        // instead.
        showCategoryOrQuestionListView(false)
        isFaqSearchCalled = true
        // Clears before adding, so results replace the previous search rather than accumulate.
        mSearchAdapter.mList.clear()
        mSearchAdapter.mList.addAll(faqSearchResultList)
        mSearchAdapter.notifyDataSetChanged()
    }
}

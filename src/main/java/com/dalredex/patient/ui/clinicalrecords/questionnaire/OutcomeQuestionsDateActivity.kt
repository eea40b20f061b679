/*
 * Lists the dates on which a questionnaire of one type was answered, and opens either the saved
 * answers for a date or a new submission. onCreate injects and binds the presenter and reads the
 * type from the intent. onResume then asks the presenter for that type, so the list reloads each
 * time the screen comes back. The presenter answers through showQuestionnaire with a list of dates
 * and a list of question sets, which the code treats as index-aligned. The question sets are kept
 * so a tapped row's index maps to its questions, and the other View callbacks draw the loading,
 * empty and error states.
 */
package com.dalredex.patient.ui.clinicalrecords.questionnaire

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.clinicalrecords.model.Questions
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_outcome_question_dates.*

import javax.inject.Inject

class OutcomeQuestionsDateActivity : BaseActivity(), OutcomeQuestionPresenter.View, QuestionDatesAdapter.QueDateInterface {

    private lateinit var mAdapter: QuestionDatesAdapter

    @Inject
    lateinit var presenter: OutcomeQuestionPresenter

    private lateinit var questionnaireType: String

    private var isInternetConnected: Boolean = true

    /**
     * Question sets for each listed date, in the same order as the dates. They are replaced as a
     * whole on each showQuestionnaire, so onDateClick always reads the latest result.
     */
    private val questions: ArrayList<ArrayList<Questions>> = ArrayList()

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
    }

    override fun showQuestions(questionsList: ArrayList<Questions>) {

    }

    override fun getLayoutResId(): Int = R.layout.activity_outcome_question_dates


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        // The presenter must be bound to this view before the request made in onResume.
        presenter.injectView(this)

        tvTitle.visibility = View.GONE

        // Missing extras give an empty type, which is still shown as the title and sent to the
        // presenter.
        questionnaireType = intent.extras?.getString(TYPE).orEmpty()
        tvTopTitle.text = questionnaireType

        handleViewClicks()
    }

    override fun onResume() {
        super.onResume()
        // Requested on every resume rather than once in onCreate, so returning from the submit or
        // answers screen reloads the date list.
        presenter.getOutcomeQuestionnaire(questionnaireType)
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String) {
        setSnackBar(rlOutcomeQuestion, message)
    }

    override fun answerSubmitted(message: String) {
    }

    override fun getContext(): Context = this@OutcomeQuestionsDateActivity

    companion object {

        const val TYPE = "type"

        fun newIntent(context: Context, questionnaireType: String): Intent {
            return Intent(context, OutcomeQuestionsDateActivity::class.java).apply {
                // Puts a back-enable flag next to the type, which onCreate reads back under TYPE.
                putExtra("KEY_BACK_ENABLE", true)
                putExtra(TYPE, questionnaireType)
            }
        }
    }

    override fun internetNotAvailable() {
        setSnackBar(rlOutcomeQuestion, string_(this, R.string.error_network))
    }

    override fun internalServer() {
        setSnackBar(rlOutcomeQuestion, string_(this, R.string.error_internal_server))
    }

    /**
     * Switches between the empty view and the list. In the empty state the add icon is hidden, and
     * the empty-state button takes its place with its own text, icon and messages.
     */
    override fun displayEmptyDataView(isShow: Boolean) {
        llEmptyView.visibility = if (isShow) View.VISIBLE else View.GONE
        rvOutcomeQuestionnaire.visibility = if (isShow) View.GONE else View.VISIBLE

        if (isShow) {
            gone(ivAddQuestionnaire)
            visible(ivEmptyErrorIcon)
            visible(tvEmptyErrorTitle)
            visible(tvEmptyErrorDesc)
            visible(btnEmptyAddContent)
            btnEmptyAddContent.text = string_(this, R.string.text_comment_questionnaire)
            ivEmptyErrorIcon.setImageResource(R.drawable.ic_questionnaire_empty)
            tvEmptyErrorTitle.text = string_(this, R.string.text_no_questionnaire)
            tvEmptyErrorDesc.text = string_(this, R.string.text_no_questionnaire_desc)
        } else {
            visible(ivAddQuestionnaire)
            gone(ivEmptyErrorIcon)
            gone(tvEmptyErrorTitle)
            gone(tvEmptyErrorDesc)
            gone(btnEmptyAddContent)
        }
    }


    override fun onDateClick(position: Int) {
        // Serialises the tapped date's question list to JSON so it can travel as a string extra.
        // The position comes from QuestionDatesAdapter over the date list, so questions needs an
        // entry at every date index or this lookup throws.
        val answers = Gson().toJson(questions[position])
        startActivity(OutcomeQuestionnaireActivity.newIntent(this@OutcomeQuestionsDateActivity, answers, questionnaireType))
    }

    private fun handleViewClicks() {
        ivAddQuestionnaire.setOnClickListener {
            startActivity(OutcomeQuestionsSubmitActivity.newIntent(this@OutcomeQuestionsDateActivity, questionnaireType))
        }

        btnEmptyAddContent.setOnClickListener {
            // Reuses the add icon's listener through performClick, so both start the same submit
            // screen even while the icon is gone.
            ivAddQuestionnaire.performClick()
        }
    }

    override fun showQuestionnaire(questionMap: ArrayList<String>, questionsList: ArrayList<ArrayList<Questions>>) {
        questions.clear()
        questions.addAll(questionsList)

        // A new adapter and layout manager are built on every result, so each reload rebuilds the
        // list from the fresh dates.
        mAdapter = QuestionDatesAdapter(this@OutcomeQuestionsDateActivity, questionMap)
        rvOutcomeQuestionnaire.layoutManager = LinearLayoutManager(this)
        rvOutcomeQuestionnaire.adapter = mAdapter
    }
}

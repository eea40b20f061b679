/*
 * Runs a scored questionnaire one question at a time and then submits the answers. The presenter
 * loads the question set for the type passed in the intent, and showQuestions sorts it into normal
 * questions, one total question and one optional question. Each Continue press stores the chosen
 * option in the Answer at the same index. After the last normal question, the option positions are
 * tallied into a score summary. The next Continue either shows the optional question or submits
 * every answer through the presenter. The fields current, stepsCompleted and onOptional record
 * which stage is on screen, and the back arrow rewinds them.
 */
package com.dalredex.patient.ui.clinicalrecords.questionnaire

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.clinicalrecords.model.Answer
import com.dalredex.patient.ui.clinicalrecords.model.Questions

import kotlinx.android.synthetic.main.activity_outcome_questionnaire_submit.*

import javax.inject.Inject

class OutcomeQuestionsSubmitActivity : BaseActivity(), OutcomeQuestionPresenter.View {
    companion object {
        const val TYPE = "type"
        /**
         * The type string becomes the screen title and is also what the presenter uses to fetch
         * the question set.
         */
        fun newIntent(context: Context, questionnaireType: String) =
            Intent(context, OutcomeQuestionsSubmitActivity::class.java).apply {
                putExtra("KEY_BACK_ENABLE", true)
                putExtra(TYPE, questionnaireType)
            }
    }

    @Inject
    lateinit var presenter: OutcomeQuestionPresenter
    private lateinit var questionnaireType: String
    /**
     * Index of the question on screen; it indexes questions and answers alike, because each normal
     * question gets exactly one Answer at the same position.
     */
    var current = 0
    /**
     * Set once the optional question has been shown, so that the following Continue submits
     * instead of showing it again.
     */
    private var onOptional = false
    /**
     * True once the last normal question is answered; it switches Continue from storing answers to
     * adding the total answer and submitting.
     */
    private var stepsCompleted = false
    /**
     * The button most recently reported by the group's listener; it may belong to an earlier set
     * of buttons, which is why Continue checks its index in the current group.
     */
    private var checkedRadioButton: RadioButton? = null
    private var optionalQuestion: Questions? = null
    private var totalQuestion: Questions? = null
    /**
     * Weighted score set by displayTotalOutcome and read by Continue to decide whether the
     * optional question is offered.
     */
    private var total = 0

    private var isInternetConnected = true
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
    }

    private var questions = ArrayList<Questions>()
    private var answers = ArrayList<Answer>()
    /**
     * Option position of each answer, filled when the summary is built and cleared when going back
     * from it.
     */
    private val countDist = ArrayList<Int>()
    /**
     * The four per-option subtotals as strings, attached to the answer for the total question.
     */
    private val totalAnswer = ArrayList<String>()

    override fun getLayoutResId() = R.layout.activity_outcome_questionnaire_submit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component
            .inject(this)
        presenter.injectView(this)
        // A missing extra leaves an empty type, which is still used as the title and sent to the
        // presenter.
        questionnaireType = intent.extras?.getString(TYPE) ?: ""
        tvTitle.text = questionnaireType
        presenter.getOutcomeQuestions(questionnaireType)
        handleViewClicks()
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String) {
        setSnackBar(rlOutcomeQuestions, message)
    }

    override fun getContext(): Context = this

    override fun displayEmptyDataView(isShow: Boolean) {

    }

    override fun internetNotAvailable() {
        setSnackBar(rlOutcomeQuestions, string_(this, R.string.error_network))
    }

    override fun internalServer() {
        setSnackBar(rlOutcomeQuestions, string_(this, R.string.error_internal_server))
    }

    override fun showQuestionnaire(
        questionMap: ArrayList<String>,
        questionsList: ArrayList<ArrayList<Questions>>
    ) {
    }

    /**
     * Called by the presenter with the fetched list. An empty list closes the screen with a toast,
     * while a list with no normal_question entries shows the background but no question. Entries
     * of other types are ignored, and a later total or optional entry replaces an earlier one.
     */
    override fun showQuestions(questionsList: ArrayList<Questions>) {
        if (questionsList.size > 0) {
            visible(rlContentBg)
            tvTopQuery.text = if (questionnaireType == string_(this, R.string.gad7_text))
                string_(this, R.string.gad_query) else string_(this, R.string.phq_query)
            for (i in 0 until questionsList.size) {
                when (questionsList[i].type) {
                    "total_question" -> {
                        totalQuestion = questionsList[i]
                    }
                    "normal_question" -> {
                        // The blank answer with position -1 means nothing is chosen yet, so
                        // createRadioButtons pre-checks nothing; id!! throws if a normal question
                        // has no id.
                        answers.add(Answer(questionsList[i].id!!, "", -1))
                        questions.add(questionsList[i])
                    }
                    "optional_question" -> {
                        optionalQuestion = questionsList[i]
                    }
                }
            }
            if (questions.size > 0) {
                setQuestionData()
            }
        } else {
            charToast(this, string_(this, R.string.no_result_found))
            finish()
        }
    }

    /**
     * The buttons are rebuilt with the stored answer, so stepping back shows the choice made
     * earlier.
     */
    private fun setQuestionData() {
        if (current == 0) {
            gone(ivQuestionBack)
        } else {
            visible(ivQuestionBack)
        }
        tvQuestion.text = questions[current].text
        createRadioButtons(questions[current], answers[current])
        createProgressView()
    }

    /**
     * Draws one bar per normal question, dark blue up to and including current and silver after
     * it; with 7 questions and current 2 that gives 3 dark bars and 4 silver ones, sized in raw
     * pixels.
     */
    private fun createProgressView() {
        llProgressView.removeAllViews()
        for (i in 0 until questions.size) {
            val progressView = View(this)
            if (i > current) {
                progressView.background = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.bg_silver_border,
                    null
                )
            } else {
                progressView.background = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.bg_dark_blue_border,
                    null
                )
            }
            val params = LinearLayout.LayoutParams(60, 8)
            params.setMargins(16, 0, 0, 0)
            llProgressView.addView(progressView, params)
        }
    }

    private fun createRadioButtons(question: Questions, answer: Answer? = null) {
        rgOptions.removeAllViews()
        for (j in question.options.indices) {
            val radioButton = RadioButton(this)
            radioButton.text = question.options[j]
            radioButton.setTextColor(color_(this, R.color.steel))
            radioButton.typeface = Typeface.createFromAsset(assets, "fonts/poppins_regular.ttf")
            radioButton.setButtonDrawable(R.drawable.selector_radio_inset)
            radioButton.isSelected = false
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_medium))
            radioButton.background = ResourcesCompat.getDrawable(
                resources,
                R.drawable.bg_light_grey_border,
                null
            )
            radioButton.gravity = Gravity.CENTER_VERTICAL
            radioButton.setPadding(24, 32, 24, 32)
            val param = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            param.topMargin = 30
            rgOptions.addView(radioButton, param)
        }
        // RadioGroup gives added children that have no id a generated one, so the child at the
        // stored position can be checked by id. The listener from the previous build is still
        // attached at this point, so this check also updates checkedRadioButton, and Continue
        // accepts the restored choice without a new tap.
        if (answer != null && answer.positionSelected != -1) {
            rgOptions.check(rgOptions.getChildAt(answer.positionSelected).id)
        }
        // Only records the button; the answer itself is stored when Continue is pressed.
        rgOptions.setOnCheckedChangeListener { group, checkedId ->
            checkedRadioButton = group.findViewById<View>(checkedId) as RadioButton
        }
    }

    private fun handleViewClicks() {
        tvCancelQuestionnaire.setOnClickListener {
            finish()
        }
        btnContinue.setOnClickListener {
            if (stepsCompleted) {
                if (totalQuestion != null) {
                    // This guard keeps a single total answer even when the summary is reached
                    // again after going back.
                    if (!answers.any { it.id == totalQuestion?.id }) {
                        answers.add(Answer(totalQuestion?.id!!, "", -1, totalAnswer))
                    }

                }
                // The optional question is offered only for the type equal to R.string.gad7_text,
                // only when the score is above zero, and only once.
                if (questionnaireType == string_(this, R.string.gad7_text) && total > 0 && !onOptional) {
                    onOptional = true
                    showOptionalQuestion()
                } else {
                    // Any earlier optional answer is replaced. If no option was picked on the
                    // optional step, the answers are submitted without one.
                    if (optionalQuestion != null && onOptional && checkedRadioButton != null) {
                        answers.removeAll { it.id == optionalQuestion?.id }
                        answers.add(Answer(optionalQuestion?.id!!, checkedRadioButton?.text.toString(), -1))
                    }
                    // -1 is sent when the list had no total question.
                    presenter.submitOutcomeQuestionnaire(answers, totalQuestion?.id ?: -1)
                }
            } else {
                // indexOfChild returns -1 both when nothing is selected and when the remembered
                // button belongs to an earlier build, so a stale choice is never stored for a new
                // question.
                val selectedOption = rgOptions.indexOfChild(checkedRadioButton)
                if (selectedOption == -1) {
                    setSnackBar(rlOutcomeQuestions, string_(this, R.string.select_value))
                } else {
                    answers[current].answer = checkedRadioButton?.text.toString()
                    answers[current].positionSelected = selectedOption
                    // With 7 questions, current 0 to 5 moves to the next question, and answering
                    // at 6 switches to the summary.
                    if ((current + 1) < questions.size) {
                        current++
                        checkedRadioButton = null
                        setQuestionData()
                    } else {
                        stepsCompleted = true
                        // Answers added after the summary (total and optional) carry position -1,
                        // so they fall into none of the four counts.
                        for (i in 0 until answers.size) {
                            countDist.add(answers[i].positionSelected)
                        }
                        displayTotalOutcome()
                    }
                }
            }

        }
        // During the questions this steps back one question. From the summary it shows the
        // question views again without rebuilding them, so current stays on the last question and
        // its buttons and selection remain.
        ivQuestionBack.setOnClickListener {
            if (!stepsCompleted) {
                if (current > 0) {
                    current--
                    setQuestionData()
                }
            } else {
                tvTopQuery.text = string_(this, R.string.total_score_query)
                visible(rgOptions)
                visible(tvQuestion)
                visible(llProgressView)
                gone(llTotalOutcome)
                tvTopQuery.text = if (questionnaireType == string_(this, R.string.gad7_text))
                    string_(this, R.string.gad_query) else string_(this, R.string.phq_query)
                countDist.clear()
                stepsCompleted = false
            }
        }
    }

    /**
     * The back arrow is hidden, so the optional step can only be left by Continue or Cancel.
     */
    private fun showOptionalQuestion() {
        visible(rgOptions)
        gone(tvQuestion)
        gone(llTotalOutcome)
        gone(ivQuestionBack)
        tvTopQuery.text = string_(this, R.string.optional_query)
        if (optionalQuestion != null) {
            // The optional question is built without an answer, so no option starts selected,
            // and question 7's button is no longer the pending selection.
            checkedRadioButton = null
            createRadioButtons(optionalQuestion!!)
        }

    }

    /**
     * Counts how many answers chose each of the first four option positions and shows each count
     * with its weighted subtotal, plus the total row.
     */
    private fun displayTotalOutcome() {
        tvTopQuery.text = string_(this, R.string.total_score_query)
        gone(rgOptions)
        gone(tvQuestion)
        gone(llProgressView)
        visible(llTotalOutcome)
        val includeOut1 = findViewById<View>(R.id.includeOut1)
        val includeOut2 = findViewById<View>(R.id.includeOut2)
        val includeOut3 = findViewById<View>(R.id.includeOut3)
        val includeOut4 = findViewById<View>(R.id.includeOut4)
        val includeOutTotal = findViewById<View>(R.id.includeTotal)
        val out1 = countDist.count { it == 0 }
        val out2 = countDist.count { it == 1 }
        val out3 = countDist.count { it == 2 }
        val out4 = countDist.count { it == 3 }
        // Each answer scores its option position (0 to 3)
        total = (out1 * 0) + (out2 * 1) + (out3 * 2) + (out4 * 3)
        // For positions [0,1,1,2,3,3,0] the counts are 2, 2, 1 and 2, the total is 0+2+2+6 = 10,
        // and totalAnswer becomes ["0","2","2","6"].
        totalAnswer.clear()
        totalAnswer.add((out1 * 0).toString())
        totalAnswer.add((out2 * 1).toString())
        totalAnswer.add((out3 * 2).toString())
        totalAnswer.add((out4 * 3).toString())
        // The row labels come from the first question's options, so the summary needs questions[0]
        // to have at least four options and uses them as the labels for every question.
        includeOut1.findViewById<TextView>(R.id.tvOutSelect).text = questions[0].options[0] + "(0 * $out1)"
        includeOut1.findViewById<TextView>(R.id.tvOutcome).text = (out1 * 0).toString()
        includeOut2.findViewById<TextView>(R.id.tvOutSelect).text = questions[0].options[1] + "(1 * $out2)"
        includeOut2.findViewById<TextView>(R.id.tvOutcome).text = (out2 * 1).toString()
        includeOut3.findViewById<TextView>(R.id.tvOutSelect).text = questions[0].options[2] + "(2 * $out3)"
        includeOut3.findViewById<TextView>(R.id.tvOutcome).text = (out3 * 2).toString()
        includeOut4.findViewById<TextView>(R.id.tvOutSelect).text = questions[0].options[3] + "(3 * $out4)"
        includeOut4.findViewById<TextView>(R.id.tvOutcome).text = (out4 * 3).toString()
        // The total row gets its own background and text colour to set it apart from the four
        // option rows.
        includeOutTotal.background = ResourcesCompat.getDrawable(
            includeOutTotal.resources,
            R.drawable.priory_disabled_time_slot,
            null
        )
        val textColor = ResourcesCompat.getColor(includeOutTotal.resources, R.color.skyblue, null)
        val totalSelect = includeOutTotal.findViewById<TextView>(R.id.tvOutSelect)
        totalSelect.text = string_(this, R.string.total_score)
        totalSelect.setTextColor(textColor)
        val totalOutcome = includeOutTotal.findViewById<TextView>(R.id.tvOutcome)
        totalOutcome.text = total.toString()
        totalOutcome.setTextColor(textColor)
    }

    /**
     * Called after a successful submit; it shows the returned message and closes the screen.
     */
    override fun answerSubmitted(message: String) {
        charToast(this, message)
        finish()
    }

}

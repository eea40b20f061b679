/*
 * Fills GAD and PHQ outcome questionnaires for a new patient and checks how the saved form is
 * listed by date and shown again when opened. newForm reaches the empty list through its
 * controller and opens the form. answer and toDifficulty tap one option per question and continue.
 * listed waits for the form to close, resumes the list and returns its row, and opened taps that
 * row and reads the filled questionnaire's texts.
 */
package com.dalredex.patient.records

import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionnaireActivity
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionsDateActivity
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionsSubmitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.android.controller.ActivityController
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(AppTestRunner::class)
class QuestionnaireTest {

    /** Picks each answer (its place among the options) and goes on, as far as the total score. */
    private fun answer(submit: OutcomeQuestionsSubmitActivity, places: List<Int>) {
        Ui.waitForText(submit, "Not at all")
        for (place in places) {
            // Each place is the index of a radio button in the option group, with 0 being Not at
            // all, and every Continue moves on to the next question.
            Ui.tap(submit.findViewById<RadioGroup>(R.id.rgOptions).getChildAt(place))
            Ui.tap(submit, R.id.btnContinue)
        }
    }

    /** Answers a GAD-7 form with a total above zero, as far as its difficulty question. */
    private fun toDifficulty(submit: OutcomeQuestionsSubmitActivity, places: List<Int>) {
        answer(submit, places)
        Ui.waitForText(submit, "Total score")
        Ui.tap(submit, R.id.btnContinue)
        Ui.waitForText(submit, "Somewhat difficult")
    }

    /** A new patient's empty list of the questionnaire (its clinical records entry) and the form its add button opens. */
    private fun newForm(entry: Int): Pair<ActivityController<OutcomeQuestionsDateActivity>, OutcomeQuestionsSubmitActivity> {
        Ui.tap(Records.clinicalRecords(Ui.newPatient(), Ui.PASSWORD), entry)
        // The list is built as a controller rather than through Ui.next, because listed has to
        // pause and resume it after saving.
        val dates = Records.nextController(OutcomeQuestionsDateActivity::class.java)
        Ui.waitForText(dates.get(), "No questionnaires")
        Ui.tap(dates.get(), R.id.btnEmptyAddContent)
        return dates to Ui.next()
    }

    /** Once the form is saved, the list shown again holds the filled questionnaire: its row. */
    private fun listed(dates: ActivityController<OutcomeQuestionsDateActivity>, submit: OutcomeQuestionsSubmitActivity): View {
        Ui.waitUntil("the answers to be saved") { submit.isFinishing }
        // Pausing and resuming drives the list through onPause and onResume again, and the wait
        // below expects the saved form to appear after that.
        dates.pause().resume()
        val list = dates.get().findViewById<RecyclerView>(R.id.rvOutcomeQuestionnaire)
        Ui.waitUntil("the filled questionnaire to be listed") { list.adapter?.itemCount == 1 }
        return Ui.row(list, 0)
    }

    /** The texts of the filled questionnaire its row opens. */
    private fun opened(row: View): List<String> {
        Ui.tap(row)
        return Records.rowTexts(Ui.next<OutcomeQuestionnaireActivity>().findViewById(R.id.rvOutcomeQuestionnaire))
    }

    @Test
    fun aFilledGadQuestionnaireIsListedByItsDateAndOpens() {
        val (dates, submit) = newForm(R.id.tvGADQuestionnaire)
        // The answers 1, 2, 0, 3, 1, 0 and 2 add up to 9, the total checked at the end. The fourth
        // answer, place 3, is the one read back as Nearly every day.
        toDifficulty(submit, listOf(1, 2, 0, 3, 1, 0, 2))
        // Option 1 of the difficulty question is read back as Somewhat difficult.
        Ui.tap(submit.findViewById<RadioGroup>(R.id.rgOptions).getChildAt(1))
        Ui.tap(submit, R.id.btnContinue)

        val row = listed(dates, submit)
        // The row starts with today's date, formatted as dd MMM yyyy in the device's default
        // locale.
        val today = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())
        assertTrue(Records.textsOf(row).any { it.startsWith(today) })
        val texts = opened(row)
        assertEquals("Nearly every day", texts[texts.indexOf("Trouble relaxing") + 1])
        assertTrue(texts.contains("Somewhat difficult"))
        assertEquals("9", texts[texts.lastIndexOf("Total score") + 1])
    }

    @Test
    fun aPhqQuestionnaireNeedsEachAnswerAndIsSavedAfterTheTotal() {
        val (dates, submit) = newForm(R.id.tvPHQQuestionnaire)
        Ui.waitForText(submit, "Little interest or pleasure in doing things")
        // Continue with no option picked must show the error and stay on the first question.
        Ui.tap(submit, R.id.btnContinue)
        Ui.waitForText(submit, "Please select a value.")
        // Nine answers of 1 give a total of 9.
        answer(submit, List(9) { 1 })
        Ui.waitForText(submit, "Total score")
        Ui.tap(submit, R.id.btnContinue)

        val texts = opened(listed(dates, submit))
        assertEquals("9", texts[texts.lastIndexOf("Total score") + 1])
    }

    @Test
    fun aGadQuestionnaireScoringZeroIsSavedWithoutTheDifficultyItDidNotAsk() {
        val (dates, submit) = newForm(R.id.tvGADQuestionnaire)
        // Seven answers of 0 total zero, so the difficulty question is not asked, and Continue
        // after the total saves the form.
        answer(submit, List(7) { 0 })
        Ui.waitForText(submit, "Total score")
        Ui.tap(submit, R.id.btnContinue)

        assertFalse(opened(listed(dates, submit)).any { it.startsWith("How difficult") })
    }

    @Test
    fun aGadDifficultyLeftUnchosenIsSavedWithoutAnAnswer() {
        val (dates, submit) = newForm(R.id.tvGADQuestionnaire)
        // These answers sum to 3, which brings up the difficulty question; it is left without a
        // choice before Continue.
        toDifficulty(submit, listOf(1, 0, 0, 0, 0, 0, 2))
        Ui.tap(submit, R.id.btnContinue)

        assertFalse(opened(listed(dates, submit)).any { it.startsWith("How difficult") })
    }
}

package com.dalredex.patient.records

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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(AppTestRunner::class)
class QuestionnaireTest {

    /** Picks each answer (its place among the options) and goes on, as far as the total score. */
    private fun answer(submit: OutcomeQuestionsSubmitActivity, places: List<Int>) {
        Ui.waitForText(submit, "Not at all")
        for (place in places) {
            Ui.tap(submit.findViewById<RadioGroup>(R.id.rgOptions).getChildAt(place))
            Ui.tap(submit, R.id.btnContinue)
        }
    }

    @Test
    fun aFilledGadQuestionnaireIsListedByItsDateAndOpens() {
        val menu = Records.clinicalRecords(Ui.newPatient(), Ui.PASSWORD)
        Ui.tap(menu, R.id.tvGADQuestionnaire)
        val dates = Records.nextController(OutcomeQuestionsDateActivity::class.java)
        Ui.waitForText(dates.get(), "No questionnaires")

        Ui.tap(dates.get(), R.id.btnEmptyAddContent)
        val submit = Ui.next<OutcomeQuestionsSubmitActivity>()
        answer(submit, listOf(1, 2, 0, 3, 1, 0, 2))
        Ui.waitForText(submit, "Total score")
        Ui.tap(submit, R.id.btnContinue)
        Ui.waitForText(submit, "Somewhat difficult")
        Ui.tap(submit.findViewById<RadioGroup>(R.id.rgOptions).getChildAt(1))
        Ui.tap(submit, R.id.btnContinue)
        Ui.waitUntil("the answers to be saved") { submit.isFinishing }

        dates.pause().resume()
        val list = dates.get().findViewById<RecyclerView>(R.id.rvOutcomeQuestionnaire)
        Ui.waitUntil("the filled questionnaire to be listed") { list.adapter?.itemCount == 1 }
        val today = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())
        assertTrue(Records.textsOf(Ui.row(list, 0)).any { it.startsWith(today) })
        Ui.tap(Ui.row(list, 0))
        val filled = Ui.next<OutcomeQuestionnaireActivity>()
        val texts = Records.rowTexts(filled.findViewById(R.id.rvOutcomeQuestionnaire))
        assertEquals("Nearly every day", texts[texts.indexOf("Trouble relaxing") + 1])
        assertTrue(texts.contains("Somewhat difficult"))
        assertEquals("9", texts[texts.lastIndexOf("Total score") + 1])
    }

    @Test
    fun aPhqQuestionnaireNeedsEachAnswerAndIsSavedAfterTheTotal() {
        val menu = Records.clinicalRecords(Ui.newPatient(), Ui.PASSWORD)
        Ui.tap(menu, R.id.tvPHQQuestionnaire)
        val dates = Records.nextController(OutcomeQuestionsDateActivity::class.java)
        Ui.waitForText(dates.get(), "No questionnaires")
        Ui.tap(dates.get(), R.id.btnEmptyAddContent)
        val submit = Ui.next<OutcomeQuestionsSubmitActivity>()
        Ui.waitForText(submit, "Little interest or pleasure in doing things")

        Ui.tap(submit, R.id.btnContinue)
        Ui.waitForText(submit, "Please select a value.")
        answer(submit, List(9) { 1 })
        Ui.waitForText(submit, "Total score")
        Ui.tap(submit, R.id.btnContinue)
        Ui.waitUntil("the answers to be saved") { submit.isFinishing }

        dates.pause().resume()
        val list = dates.get().findViewById<RecyclerView>(R.id.rvOutcomeQuestionnaire)
        Ui.waitUntil("the filled questionnaire to be listed") { list.adapter?.itemCount == 1 }
        Ui.tap(Ui.row(list, 0))
        val texts = Records.rowTexts(Ui.next<OutcomeQuestionnaireActivity>().findViewById(R.id.rvOutcomeQuestionnaire))
        assertEquals("9", texts[texts.lastIndexOf("Total score") + 1])
    }

    @Test
    fun aGadQuestionnaireScoringZeroIsSavedWithoutTheDifficultyItDidNotAsk() {
        Ui.tap(Records.clinicalRecords(Ui.newPatient(), Ui.PASSWORD), R.id.tvGADQuestionnaire)
        val dates = Records.nextController(OutcomeQuestionsDateActivity::class.java)
        Ui.waitForText(dates.get(), "No questionnaires")
        Ui.tap(dates.get(), R.id.btnEmptyAddContent)
        val submit = Ui.next<OutcomeQuestionsSubmitActivity>()
        answer(submit, List(7) { 0 })
        Ui.waitForText(submit, "Total score")
        Ui.tap(submit, R.id.btnContinue)
        Ui.waitUntil("the answers to be saved") { submit.isFinishing }

        dates.pause().resume()
        val list = dates.get().findViewById<RecyclerView>(R.id.rvOutcomeQuestionnaire)
        Ui.waitUntil("the filled questionnaire to be listed") { list.adapter?.itemCount == 1 }
        Ui.tap(Ui.row(list, 0))
        val texts = Records.rowTexts(Ui.next<OutcomeQuestionnaireActivity>().findViewById(R.id.rvOutcomeQuestionnaire))
        assertFalse(texts.any { it.startsWith("How difficult") })
    }
}

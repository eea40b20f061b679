/*
 * Walks a new patient from the profile hub through Help to the FAQ, by category and by search.
 * faq() waits for the help screen to show the patient's name before opening the FAQ categories.
 * The first test follows a category and a question to an answer shown in a WebView. The second
 * searches the questions and then looks for a term that matches none of them.
 */
package com.dalredex.patient.profile

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.faq.faqcategory.FaqCategoryActivity
import com.dalredex.patient.ui.faq.faqdetails.FaqDetailsActivity
import com.dalredex.patient.ui.faq.faqquestions.FaqQuestionsActivity
import com.dalredex.patient.ui.records.help.HelpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class HelpTest {

    private fun faq(): FaqCategoryActivity {
        val hub = Profile.hub()
        Ui.tap(hub, R.id.tvHelp)
        val help = Ui.next<HelpActivity>()
        // The help screen shows "Pat" once it has loaded.
        Ui.waitForText(help, "Pat")
        Ui.tap(help, R.id.tvFaq)
        return Ui.next()
    }

    @Test
    fun aQuestionIsFoundByCategoryAndItsAnswerShown() {
        val faq = faq()
        Ui.waitForText(faq, "Booking appointments")
        // tvAllDayDr switches the categories listed: Prescriptions appears and Booking
        // appointments leaves the list.
        Ui.tap(faq, R.id.tvAllDayDr)
        Ui.waitForText(faq, "Prescriptions")
        assertNull(Profile.rowOrNull(faq, R.id.rvFaqCategoryQuestions, "Booking appointments"))
        Profile.tapText(faq, "Prescriptions")

        val questions = Ui.next<FaqQuestionsActivity>()
        Ui.waitForText(questions, "Can I change my pharmacy?")
        Profile.tapText(questions, "How do I get my prescription?")
        val answer = Ui.next<FaqDetailsActivity>()
        Ui.waitUntil("the answer shown") { answer.findViewById<TextView>(R.id.tvFaqTitle).text.toString() == "How do I get my prescription?" }
        // The answer is loaded into the WebView as data, which the shadow keeps for this check.
        assertTrue(shadowOf(answer.findViewById<WebView>(R.id.wvFaqDetails)).lastLoadDataWithBaseURL.data.contains("sent to your preferred pharmacy"))
    }

    @Test
    fun theQuestionsAreSearchedWithinTheOrganisation() {
        val faq = faq()
        Ui.waitForText(faq, "Booking appointments")
        Ui.tap(faq, R.id.tvAllDayDr)
        Ui.waitForText(faq, "Prescriptions")
        Ui.type(faq, R.id.etSearchFaq, "pharmacy")
        // Results are read from the search adapter: two questions match pharmacy, in this order.
        Ui.waitUntil("the questions found") { faq.mSearchAdapter.mList.size == 2 }
        assertEquals(listOf("How do I get my prescription?", "Can I change my pharmacy?"), faq.mSearchAdapter.mList.map { it.question })

        Ui.type(faq, R.id.etSearchFaq, "cancel")
        // A search with no match shows the empty view and the no-FAQ text.
        Ui.waitUntil("nothing found here") { faq.findViewById<View>(R.id.llEmptyView).isShown }
        Ui.waitForText(faq, faq.getString(R.string.text_no_faq))
    }
}

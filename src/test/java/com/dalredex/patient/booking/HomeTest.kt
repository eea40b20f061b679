/*
 * Signs in the default patient and checks the home screen. It checks the name, the profile tiles,
 * a news list of exactly three posts whose second post opens in WebViewActivity, and three booking
 * entries that each start SearchTherapistActivity with its own corporate id.
 */
package com.dalredex.patient.booking

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.SearchTherapistActivity
import com.dalredex.patient.ui.questionnaire.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class HomeTest {

    @Test
    fun homeShowsTheTilesTheNewsAndTheThreeWaysToBook() {
        val home = Ui.signIn()
        Ui.waitForText(home, "Jane")
        Ui.waitUntil("the profile's tiles") { home.findViewById<View>(R.id.flADD).isShown }

        val news = home.findViewById<RecyclerView>(R.id.rvBlog)
        // The wait is for exactly three items, not just any, so the row reads below see the whole
        // page.
        Ui.waitUntil("the news") { (news.adapter?.itemCount ?: 0) == 3 }
        assertEquals("Five ways to sleep better this winter", Booking.text(Ui.row(news, 0), R.id.tvTitle))
        assertEquals("28 Nov 2026", Booking.text(Ui.row(news, 0), R.id.tvDate))
        Ui.tap(Ui.row(news, 1))
        // !! fails the test if KeyWebUrl is missing, and the URL is passed as the assertion
        // message so a mismatch shows it.
        val url = Ui.started(WebViewActivity::class.java).getStringExtra("KeyWebUrl")!!
        assertTrue(url, url.endsWith("/blog/when-to-see-a-gp-about-a-cough"))

        // The booking entries are tapped only after the permission has loaded as true.
        Ui.waitUntil("the Priory permission") { home.isPrioryAppoinmentAllowed == true }
        for ((entry, corporate) in listOf(R.id.btnBookSessionPriory to 64, R.id.btnBookSessionCareFirst to 65, R.id.btnBookAppointment to 66)) {
            Ui.tap(home, entry)
            // A missing extra yields the default 0, which fails against every expected id.
            assertEquals(corporate, Ui.started(SearchTherapistActivity::class.java).getIntExtra(SearchTherapistActivity.CORPORATE_ID, 0))
        }
    }
}

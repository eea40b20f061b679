/*
 * Sends eleven notifications to a new patient and checks that the bell badge counts them. It also
 * checks that the list shows them newest first over two pages. Tapping one opens its screen, marks
 * it read on the server and lowers the badge by one.
 */
package com.dalredex.patient.calls

import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppApplication
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.booking.Booking
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.notification.inappnotification.InAppNotificationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class InAppNotificationTest {

    @Test
    fun theNotificationsComeInPagesAndATapMarksOneReadAndOpensItsScreen() {
        val email = Ui.newPatient()
        for (i in 1..11) Calls.notify(email, "Book your next session $i", "appointments", "booking")
        val home = Ui.signIn(email, Ui.PASSWORD)
        Ui.waitUntil("the bell badge") { AppApplication.tokenHolder.notiCount == 11 }

        Ui.tab(home, 3)
        val list = Ui.next<InAppNotificationActivity>().findViewById<RecyclerView>(R.id.rvNotification)
        // the first page holds ten; laid out, the list shows its end, so the next page is fetched
        Ui.waitUntil("both pages") { Calls.titles(list).size == 11 }
        assertEquals("Book your next session 11", Calls.titles(list).first())
        assertEquals("Book your next session 1", Calls.titles(list).last())

        // Scrolls back to the top, since Calls.titles left the list at its end, so that row 0 is
        // laid out for the tap.
        list.scrollToPosition(0)
        Ui.tap(Ui.row(list, 0).findViewById(R.id.rlInAppNotificationBg))
        Ui.started(HomeActivity::class.java)
        Ui.waitUntil("the notification read") { Calls.list("/api/notifications?page=1")[0].asJsonObject["is_read"].asBoolean }
        Ui.waitUntil("the bell badge") { AppApplication.tokenHolder.notiCount == 10 }
    }
}

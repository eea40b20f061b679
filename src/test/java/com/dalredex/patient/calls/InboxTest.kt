/*
 * Tests the chat inbox against the backend. A clinician's messages, sent before or while the inbox
 * is open, appear as conversations with a last message and an unread count, and the app's chat
 * badge follows them. One test answers in a conversation and checks that the reply is stored as
 * the patient's own. The other checks that a second clinician's conversation and a growing unread
 * count arrive live.
 */
package com.dalredex.patient.calls

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppApplication
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.chat.ChatActivity
import com.dalredex.patient.ui.chat.InboxActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class InboxTest {

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Signs in, opens the inbox from home's tab 2 and waits until at least one conversation is
     * listed.
     */
    private fun inbox(email: String): RecyclerView {
        Ui.tab(Ui.signIn(email, Ui.PASSWORD), 2)
        val channels = Ui.next<InboxActivity>().findViewById<RecyclerView>(R.id.rvRecentChannels)
        Ui.waitUntil("the conversations") { Calls.count(channels) > 0 }
        return channels
    }

    @Test
    fun theClinicianIsAnsweredInTheConversationAndItsUnreadCountClears() {
        val email = Ui.newPatient()
        Calls.writes(email, Calls.DOCTOR, "How is your cough today?")
        val channels = inbox(email)
        // One unread message gives a badge of 1.
        Ui.waitUntil("the inbox badge") { AppApplication.tokenHolder.chatCount == 1 }
        val row = Ui.row(channels, 0)
        assertEquals(listOf("Dr Sarah Collins", "How is your cough today?", "1"),
            listOf(text(row, R.id.tvMemberName), text(row, R.id.tvLastMessage), text(row, R.id.tvUnreadCount)))

        Ui.tap(row)
        val chat = Ui.next<ChatActivity>()
        val messages = chat.findViewById<RecyclerView>(R.id.rvChat)
        Ui.waitUntil("the conversation so far") { Calls.count(messages) == 1 }
        // Opening the conversation marks it read, so the badge drops to 0.
        Ui.waitUntil("the conversation read") { AppApplication.tokenHolder.chatCount == 0 }

        Ui.type(chat, R.id.etMessage, "Much better, thank you")
        Ui.tap(chat, R.id.ibSendMessage)
        Ui.waitUntil("the answer sent") { Calls.count(messages) == 2 }
        val channel = Calls.list("/api/chat/message_channels")[0].asJsonObject["id"].asInt
        // Fetches the stored messages for the signed-in user; the last one is the patient's answer
        // and is marked as theirs.
        val kept = Calls.list("/api/chat/messages?user_id=${AppApplication.tokenHolder.userid}&channel_id=$channel")
        assertEquals("Much better, thank you", kept.last().asJsonObject["message"].asString)
        assertEquals(true, kept.last().asJsonObject["is_owner"].asBoolean)

        Calls.writes(email, Calls.DOCTOR, "Good to hear")
        // The reply arrives in the open conversation without it being reopened.
        Ui.waitUntil("the clinician's reply") { Calls.count(messages) == 3 }
    }

    @Test
    fun theOpenInboxShowsEachClinicianAsTheyWrite() {
        val email = Ui.newPatient()
        Calls.writes(email, Calls.DOCTOR, "Your results are back")
        val channels = inbox(email)

        Calls.writes(email, 506, "I have reviewed your photos")
        // The second clinician's conversation is added below the first, at row 1.
        Ui.waitUntil("the new conversation") { Calls.count(channels) == 2 }
        assertEquals("Dr Rajesh Patel", text(Ui.row(channels, 1), R.id.tvMemberName))

        Calls.writes(email, Calls.DOCTOR, "Please book a follow-up")
        Ui.waitUntil("the conversation updated") { text(Ui.row(channels, 0), R.id.tvLastMessage) == "Please book a follow-up" }
        // Two unread in the first conversation plus one in the second give the badge of 3.
        assertEquals("2", text(Ui.row(channels, 0), R.id.tvUnreadCount))
        Ui.waitUntil("the inbox badge") { AppApplication.tokenHolder.chatCount == 3 }
    }
}

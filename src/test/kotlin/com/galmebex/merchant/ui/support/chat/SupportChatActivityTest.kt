/*
 * Opens ticket 1's chat from the Support tab, sends two replies and closes the ticket. It then
 * checks the screen and phone.api: the messages must be in order, and afterwards the ticket status
 * must be Closed with no send button shown.
 */
package com.galmebex.merchant.ui.support.chat

import com.galmebex.merchant.Phone
import com.galmebex.merchant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J21: a ticket's chat: its messages, two replies sent, the ticket closed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SupportChatActivityTest {
    private val phone = Phone()

    @Test
    fun twoRepliesAreSentAndTheTicketIsClosed() {
        phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123").tap("btn_login")
            .tap(phone.app.getString(R.string.app_name)).tap("Notifications").tap("Support").tap("Report an issue")
        assertTrue(phone.activity is SupportChatActivity)
        assertTrue(phone.texts(), "Thanks for telling us. Which phone model do you use?" in phone.texts())

        phone.type("edit_message", "A Pixel 7").tap("btn_send").type("edit_message", "It happens at night").tap("btn_send")
        val chat = phone.texts()
        // The range starts at 0, so a missing first reply (-1) fails, as does one placed after the
        // second.
        assertTrue(chat, chat.indexOf("A Pixel 7") in 0 until chat.indexOf("It happens at night"))
        // drop(1) skips the ticket's existing first message, leaving only the two replies, in
        // sending order.
        assertEquals(listOf("A Pixel 7", "It happens at night"), phone.api.tickets.first { it.id == 1 }.messages.drop(1).map { it.message })

        // Closing asks for confirmation, and the yes string confirms it.
        phone.tap("btn_close_ticket").tap(phone.app.getString(R.string.yes))
        assertTrue(phone.texts(), "Status: Closed" in phone.texts())
        // Once the ticket is closed, the send button is gone.
        assertNull(phone.view("btn_send"))
        assertEquals("Closed", phone.api.tickets.first { it.id == 1 }.status)
    }
}

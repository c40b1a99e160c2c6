/*
 * Logs in as a branch, goes from the app name through Notifications to Support, and checks the
 * order of the ticket list, that one ticket is absent, and which titles are drawn bold.
 */
package com.galmebex.merchant.ui.support.list

import android.graphics.Typeface
import android.widget.TextView
import com.galmebex.merchant.Phone
import com.galmebex.merchant.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J19: the support tab lists the branch's tickets, newest first, unread ones in bold. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SupportFragmentTest {
    private val phone = Phone()

    /**
     * Reads the style of the TextView found by that text; a null typeface counts as style 0, so
     * not bold, and the masking keeps only the bold bit, so BOLD_ITALIC (3) and 1 gives 1, which
     * counts as bold.
     */
    private fun bold(title: String) = ((phone.view(title) as TextView).typeface?.style ?: 0) and Typeface.BOLD != 0

    @Test
    fun theSupportTabListsTheBranchsTicketsNewestFirst() {
        phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123").tap("btn_login")
            .tap(phone.app.getString(R.string.app_name)).tap("Notifications").tap("Support")
        // The visible texts are read once, after the Support tab is open, and the same list is
        // both checked and printed when a check fails.
        val list = phone.texts()
        assertTrue(list, list.indexOf("The QR scanner sometimes needs two tries.") < list.indexOf("The new transaction log is very handy."))
        assertFalse(list, "Could we export the log?" in list)
        assertTrue(bold("Report an issue"))
        assertFalse(bold("Feedback"))
    }
}

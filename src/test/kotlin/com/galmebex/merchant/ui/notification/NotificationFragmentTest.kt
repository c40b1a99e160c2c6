/*
 * Opens the drawer's notifications and checks their order, which entries are missing, and bold
 * titles for unread items. Opening one shows its formatted time and HTML body and marks it "Read"
 * on the server. Going back and pulling to refresh must then show that title as no longer bold.
 */
package com.galmebex.merchant.ui.notification

import android.webkit.WebView
import android.graphics.Typeface
import android.widget.TextView
import com.galmebex.merchant.Phone
import com.galmebex.merchant.R
import com.galmebex.merchant.ui.notification.detail.NotificationDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J17: the drawer's notifications, a notification's detail, marked read. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NotificationFragmentTest {
    private val phone = Phone()

    /**
     * Null typeface counts as style 0, that is, not bold. The infix and binds tighter than !=, so
     * the style is masked first: BOLD_ITALIC (3) and BOLD (1) gives 1, which counts as bold.
     */
    private fun bold(title: String) = ((phone.view(title) as TextView).typeface?.style ?: 0) and Typeface.BOLD != 0

    @Test
    fun theListOpensADetailThatMarksItRead() {
        phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123").tap("btn_login")
            .tap(phone.app.getString(R.string.app_name)).tap("Notifications")
        val list = phone.texts()
        // "New offer approved" must come before "Monthly report", "Welcome aboard" must be listed,
        // and "Stock check" must not.
        assertTrue(list, list.indexOf("New offer approved") < list.indexOf("Monthly report") && "Welcome aboard" in list && "Stock check" !in list)
        assertTrue(bold("New offer approved"))
        assertFalse(bold("Welcome aboard"))

        phone.tap("New offer approved")
        assertTrue(phone.activity is NotificationDetailActivity)
        // The time must look like a two-digit day, a three-letter month, a four-digit year, then
        // hh:mm with AM or PM.
        assertTrue(phone.texts(), phone.texts().contains(Regex("\\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d [AP]M")))
        // The HTML body goes to the WebView through loadDataWithBaseURL, and its data must mention
        // the offer.
        assertTrue(shadowOf(phone.activity.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data.contains("Grand opening special"))
        assertEquals("Read", phone.api.notifications.first { it.id == 2 }.status)

        phone.back().pull("swipe_refresh_layout")
        // The pull reloads the list, so the read status from the server clears the bold.
        assertFalse(bold("New offer approved"))
    }
}

/*
 * Creates support tickets from the notifications screen's Support tab: one with a camera photo,
 * one whose later capture is cancelled, and the denied-permission path. phone.api records each
 * ticket and stores the uploaded bytes keyed by the ticket's attachment. The photo file name shown
 * must match IMG_ followed by twelve digits and .jpg.
 */
package com.galmebex.merchant.ui.support.add

import android.app.Activity
import android.provider.Settings
import com.galmebex.merchant.Phone
import com.galmebex.merchant.R
import com.galmebex.merchant.ui.ns.NotificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J20: a new support ticket, with a photo and without; the permission paths. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AddSupportActivityTest {
    private val phone = Phone()

    private fun openNewTicket() = phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123")
        .tap("btn_login").tap(phone.app.getString(R.string.app_name)).tap("Notifications").tap("Support").tap("fab_add")

    @Test
    fun aTicketIsSentWithAPhotoAndWithoutAndTheListShowsIt() {
        // With the Feedback type chosen and no message, save shows the missing-message text
        // instead of sending.
        openNewTicket().tap("Feedback").tap("btn_save")
        assertTrue(phone.texts(), "Please fill in the support message." in phone.texts())

        // The camera permission is granted here and holds for the rest of the test, so the later
        // captures need no allow().
        phone.type("edit_message", "The photo shows the error").tap("btn_upload").tap("Camera").allow().photo()
        assertTrue(phone.texts(), Regex("IMG_\\d{12}\\.jpg").containsMatchIn(phone.texts()))
        phone.tap("btn_save")
        assertTrue(phone.texts(), phone.app.getString(R.string.msg_support_sent_success) in phone.texts())
        // OK leaves the form and returns to the list, where the new ticket's message is shown.
        phone.tap("OK")
        assertTrue(phone.activity is NotificationActivity)
        assertTrue(phone.texts(), "The photo shows the error" in phone.texts())
        val withPhoto = phone.api.tickets.last()
        // The subject is set from the chosen type: Feedback gives "Feedback has been submitted".
        assertEquals(listOf("Feedback", "Feedback has been submitted"), listOf(withPhoto.type, withPhoto.subject))
        // More than 100 stored bytes shows that real image data was uploaded, not an empty part.
        assertTrue(phone.api.uploads[withPhoto.attachment]!!.size > 100)

        // A photo, then a capture that is cancelled: no attachment is shown or sent.
        phone.tap("fab_add").tap("Report an issue").type("edit_message", "No photo this time").tap("btn_upload").tap("Camera").photo()
        // The last outgoing intent, the camera request, is answered with RESULT_CANCELED and no
        // data. settle lets the resulting work finish before the check.
        phone.tap("btn_upload").tap("Camera").also { shadowOf(it.activity).receiveResult(it.outside.last(), Activity.RESULT_CANCELED, null) }.settle()
        // The cancelled capture also clears the earlier photo, so no file name is left on screen.
        assertFalse(phone.texts(), "IMG_" in phone.texts())
        phone.tap("btn_save").tap("OK")
        assertTrue(phone.texts(), "No photo this time" in phone.texts())
        assertEquals("Issue has been reported", phone.api.tickets.last().subject)
        assertNull(phone.api.tickets.last().attachment)
    }

    @Test
    fun aDeniedCameraIsNamedAndNextTimeLeadsToTheSettings() {
        // A denied camera first shows a "Permission denied" toast.
        openNewTicket().tap("btn_upload").tap("Camera").deny()
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast())
        // The next attempt offers go_to_setting, which sends the app details settings intent.
        phone.tap("btn_upload").tap("Camera").tap(phone.app.getString(R.string.go_to_setting))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, phone.outside.last().action)
    }
}

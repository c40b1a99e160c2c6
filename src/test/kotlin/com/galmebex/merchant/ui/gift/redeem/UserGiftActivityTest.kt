/*
 * redeem logs in and taps btn_redeem_2. allow and deny then answer the camera permission request,
 * and scan hands a QR value to the scanner. A scanned customer id leads to UserGiftActivity, which
 * shows that customer's score, gifts and points balance. Denying leads to the rationale and then
 * to an intent for the system's app details settings.
 */
package com.galmebex.merchant.ui.gift.redeem

import android.provider.Settings
import com.galmebex.merchant.Phone
import com.galmebex.merchant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J10: "Redeem" on the home screen scans a customer's QR and shows their score and gifts. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class UserGiftActivityTest {
    private val phone = Phone()

    private fun redeem() = phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123")
        .tap("btn_login").tap("btn_redeem_2")

    @Test
    fun aScannedCustomerShowsTheirScoreAndGifts() {
        // The permission is granted before the scan; otherwise the scanner is not reached.
        redeem().allow().scan("CUST-0001")
        assertTrue(phone.activity is UserGiftActivity)
        val screen = phone.texts()
        // Each newline means the label and its value must appear as adjacent texts.
        for (text in listOf("Customer score\n4.5", "Free coffee", "20% off breakfast", "Cedar rewards\nPoints Balance: AED 40.00"))
            assertTrue(screen, text in screen)
        // Another customer's gift is not listed.
        assertFalse(screen, "Free pastry" in screen)
    }

    @Test
    fun aDeniedCameraShowsTheRationaleThenTheWayToTheSettings() {
        redeem().deny()
        assertTrue(phone.texts(), phone.app.getString(R.string.permission_rationale) in phone.texts())
        // After the rationale dialog is cancelled, btn_turn_on sends the app details settings
        // intent.
        phone.tap("Cancel").tap("btn_turn_on")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, phone.outside.last().action)
    }
}

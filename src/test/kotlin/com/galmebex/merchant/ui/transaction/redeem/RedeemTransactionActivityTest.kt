/*
 * Scans customer CUST-0001 from the redeem button on the home screen. One test redeems some of the
 * customer's points and then a gift; the other asks for more points than the customer has. The
 * results are checked both on the screen and on phone.api's stored gifts.
 */
package com.galmebex.merchant.ui.transaction.redeem

import android.Manifest
import com.galmebex.merchant.Phone
import com.galmebex.merchant.R
import com.galmebex.merchant.ui.gift.redeem.UserGiftActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J11: redeem a scanned customer's gift, or some of their points. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RedeemTransactionActivityTest {
    private val phone = Phone()

    /**
     * The camera permission is granted before launch, so the scan goes ahead with no permission
     * prompt. The amount to redeem is typed into the edit_bill_amount field.
     */
    private fun redeemPoints(points: String): Phone {
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA)
        phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123")
            .tap("btn_login").tap("btn_redeem_2").scan("CUST-0001")
        return phone.tap("Cedar rewards").type("edit_bill_amount", points).tap("btn_done")
    }

    @Test
    fun redeemsPointsThenAGiftAndTheListShowsIt() {
        assertTrue(redeemPoints("15").texts().contains(phone.app.getString(R.string.redeemed_successfully)))
        phone.tap("btn_done")
        // Gift 2 keeps 40.0 points when a redeem is refused (see the second test). Redeeming 15
        // leaves 40 − 15 = 25, which is shown as 25.00 on UserGiftActivity.
        assertTrue(phone.texts(), phone.activity is UserGiftActivity && "Points Balance: AED 25.00" in phone.texts())

        // The form is filled after rotate(), so the chosen gift must still be there after the
        // activity is recreated. Two btn_done taps follow before the list is read.
        phone.tap("Free coffee").rotate().type("edit_tr_num", "POS-555").tap("btn_done").tap("btn_done")
        assertFalse(phone.texts(), "Free coffee" in phone.texts())
        phone.api.bgGifts.first { it.id == 1 }.let { assertEquals("Redeemed" to "POS-555", it.giftStatus to it.posDiscountCode) }
    }

    @Test
    fun tooManyPointsShowTheServersMessage() {
        val screen = redeemPoints("100").texts()
        assertTrue(screen, "toast: The customer does not have enough points" in screen)
        assertTrue(phone.activity is RedeemTransactionActivity)
        // The refused request leaves the balance at 40.0, and the redeem screen stays open.
        assertEquals(40.0, phone.api.stdGifts.first { it.id == 2 }.pointsBalance)
    }
}

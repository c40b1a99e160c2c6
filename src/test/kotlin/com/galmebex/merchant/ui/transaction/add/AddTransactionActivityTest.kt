package com.galmebex.merchant.ui.transaction.add

import com.galmebex.merchant.Phone
import com.galmebex.merchant.R
import com.galmebex.merchant.ui.home.HomePageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J9: scan a customer's QR from an offer on the home screen and assign a heart, a discount gift or points. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AddTransactionActivityTest {
    private val phone = Phone()

    private fun logIn() = phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123").tap("btn_login")

    /** Done on the result dialog, which must show the new [id], goes back home. */
    private fun saved(id: Int) {
        assertTrue(phone.texts(), "ID: $id" in phone.texts())
        phone.tap("btn_done")
        assertTrue(phone.activity is HomePageActivity)
    }

    @Test
    fun assignsAHeartADiscountGiftAndPointsToScannedCustomers() {
        // Turning the phone keeps the scanned customer and the offer.
        logIn().tapIn("Buy 5 coffees, get 1 free", "btn_scan_qr_code").allow().scan("CUST-0001").rotate()
        phone.type("edit_tr_num", "TR-900").type("edit_notes", "Two lattes").tap("btn_done")
        val heart = phone.api.hearts.last()
        assertEquals(listOf(1, 1, 1, "TR-900", "Two lattes"),
            listOf(heart.appUserId, heart.createdByBranchId, heart.bgOfferId, heart.transactionNo, heart.branchNote))
        saved(heart.id)

        phone.tapIn("20% off breakfast", "btn_scan_qr_code").scan("CUST-0002").type("edit_tr_num", "POS-77").tap("btn_done")
        val gift = phone.api.stdGifts.last()
        assertEquals(listOf(2, 1, 10, "POS-77"), listOf(gift.appUserId, gift.issuedBranchId, gift.offerId, gift.posDiscountCode))
        saved(gift.id)

        phone.tapIn("Cedar rewards", "btn_scan_qr_code").scan("CUST-0003").type("edit_bill_amount", "120.50").tap("btn_done")
        val points = phone.api.points.last()
        assertEquals(listOf(3, 1, 11, 120.5), listOf(points.appUserId, points.createdByBranch, points.standardOfferId, points.billAmount))
        saved(points.id)
    }

    @Test
    fun deniedCameraUnknownQrAndAMissingBillAmountEachSaySo() {
        logIn().tapIn("Pastry lover", "btn_scan_qr_code")
        val asked = shadowOf(phone.activity).lastRequestedPermission
        phone.deny()
        assertTrue(phone.texts(), phone.app.getString(R.string.permission_rationale) in phone.texts())
        // The resume after the prompt asks no more: the rationale's Retry does.
        assertSame(asked, shadowOf(phone.activity).lastRequestedPermission)
        phone.tap("Retry").allow().scan("NOBODY-9")
        assertTrue(phone.texts(), "Invalid QR Code" in phone.texts() && phone.activity is HomePageActivity)

        val before = phone.api.points.size
        phone.tap("OK").tapIn("Cedar rewards", "btn_scan_qr_code").scan("CUST-0003").tap("btn_done")
        assertTrue(phone.texts(), "Please enter a value" in phone.texts())
        // A third decimal is refused as it is typed, so the amount stays missing.
        phone.type("edit_bill_amount", "12.345").tap("btn_done")
        assertTrue(phone.texts(), "(Bill Amount)" in phone.texts() && phone.activity is AddTransactionActivity)
        assertEquals(before, phone.api.points.size)
    }
}

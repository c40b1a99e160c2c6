/*
 * Edits three kinds of transaction from the row menus of the transaction log: a points record, a
 * standard gift and a heart. It checks the saved records on phone.api and what the tabs show after
 * each edit. A second test changes the server's data while the edit form is open, so that saving
 * fails.
 */
package com.galmebex.merchant.ui.transaction.edit

import android.view.inputmethod.EditorInfo
import com.galmebex.merchant.Phone
import com.galmebex.merchant.R
import com.galmebex.merchant.custom.FormEditText
import com.galmebex.merchant.ui.transaction.TransactionLogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J13: editing points, a gift and a heart from the transaction log's row menus, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class EditTransactionActivityTest {
    private val phone = Phone()

    @Test
    fun editsPointsAGiftAndAHeartAndTheTabShowsIt() {
        phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123")
            .tap("btn_login").tap("Galmebex Merchant").tap("Transaction Log")
        // The form opens filled with the record's saved POS code and remarks, and the test checks
        // both before it edits.
        phone.tapIn("AED 25.00", "img_options").tap("Edit Transaction")
        assertTrue(phone.texts(), "POS-3002" in phone.texts() && "Family lunch" in phone.texts())
        phone.type("edit_notes", "Family dinner").tap("btn_done")
        // A points edit ends on a success dialog, which has to be closed with OK before the next
        // row's menu can be reached.
        assertTrue(phone.texts(), phone.app.getString(R.string.msg_ts_updated_success) in phone.texts())
        phone.tap("OK")
        assertEquals("Family dinner", phone.api.points.first { it.id == 2 }.companyRemarks)

        phone.tapIn("20% off breakfast", "img_options").tap("Edit Transaction")
        // A field whose layout names no IME action gets Done.
        assertEquals(EditorInfo.IME_ACTION_DONE, (phone.view("edit_status") as FormEditText).editText!!.imeOptions)
        // Tapping the current status opens a choice of statuses. Picking "Cancel" saves gift 3 as
        // "Cancelled", and the promotions tab then shows it that way.
        phone.tap("Redeemed").tap("Cancel").tap("btn_done")
        assertEquals("Cancelled", phone.api.stdGifts.first { it.id == 3 }.giftStatus)
        assertTrue(phone.textsIn("rv_promotion"), "Cancelled" in phone.textsIn("rv_promotion"))

        // A heart's status is picked from the heart statuses the server takes.
        phone.tap("Assigned Hearts").tapIn("Amira Haddad", "img_options").tap("Edit Transaction")
        // Unlike the points edit, saving a heart goes straight back to TransactionLogActivity,
        // with no dialog between.
        phone.tap("Active").tap("Cancelled").type("edit_tr_num", "TR-602").tap("btn_done")
        assertTrue(phone.activity is TransactionLogActivity)
        phone.api.hearts.first { it.id == 2 }.let { assertEquals("Cancelled" to "TR-602", it.heartStatus to it.transactionNo) }
        // The heart row shows its status, a newline, and then the customer's name.
        assertTrue(phone.textsIn("rv_heart"), "Cancelled\nAmira Haddad" in phone.textsIn("rv_heart"))
    }

    @Test
    fun aHeartEditTheServerRefusesSaysWhyAndStaysOpen() {
        phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123")
            .tap("btn_login").tap("Galmebex Merchant").tap("Transaction Log").tap("Assigned Hearts")
            .tapIn("Amira Haddad", "img_options").tap("Edit Transaction")
        // Heart 2 is deleted on the server while its edit form is open, and the API's lock is held
        // while its list changes. The save that follows then finds no such heart.
        synchronized(phone.api) { phone.api.hearts.removeIf { it.id == 2 } }
        phone.type("edit_tr_num", "TR-603").tap("btn_done")
        val screen = phone.texts()
        // After the refusal the form stays open, and the server's message is shown in a toast.
        assertTrue(screen, phone.activity is EditTransactionActivity && "toast: Heart not found" in screen)
    }
}

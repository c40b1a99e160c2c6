/*
 * Logs in as a branch, opens the transaction log, and checks what each of its three tabs lists and
 * what reverting a row does. Each test starts from a fresh Phone and launches the app again. Every
 * check is made twice: on the screen, and on the records that phone.api holds after the app has
 * saved.
 */
package com.galmebex.merchant.ui.transaction

import com.galmebex.merchant.Phone
import com.galmebex.merchant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J12 the transaction log's three tabs and J14 reverting from them, from the launcher, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TransactionLogActivityTest {
    private val phone = Phone()

    /**
     * Returns the Phone, so a test can keep chaining taps onto the log screen it opens.
     */
    private fun openLog() = phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123")
        .tap("btn_login").tap("Galmebex Merchant").tap("Transaction Log")

    /**
     * Reads the texts of one list only once; each wanted text must be in it and each text in not
     * must be missing, and that list is printed when a check fails.
     */
    private fun has(list: String, vararg texts: String, not: List<String> = emptyList()) = phone.textsIn(list).let { shown ->
        texts.forEach { assertTrue(shown, it in shown) }
        not.forEach { assertFalse(shown, it in shown) }
    }

    @Test
    fun tabsListTheBranchsRecentPromotionsHeartsAndRedeemedGiftsAndSearch() {
        openLog()
        has("rv_promotion", "AED 25.00", "AED 15.00", "20% off breakfast", "Omar Saleh", "Redeemed")
        phone.tap("Assigned Hearts")
        // Heart 3 was assigned by another branch.
        has("rv_heart", "Pastry lover", "Cancelled", "Active", "Gift IDs:", "Omar Saleh", not = listOf("Heart ID:\n3\n"))
        phone.tap("Redeemed Gifts")
        // Only the gifts redeemed at this branch: not Amira's or Lina's valid ones.
        has("rv_gifts", "Omar Saleh", "Buy 5 coffees, get 1 free", "Redeemed", not = listOf("Amira Haddad", "Pastry lover"))

        // The query is lower case, yet Omar Saleh's rows stay while the Cedar rewards row goes, so
        // the search must match without regard to case.
        phone.tap("Promotions").tap("app_bar_search").type("search_src_text", "omar")
        has("rv_promotion", "Omar Saleh", not = listOf("Cedar rewards"))
    }

    @Test
    fun revertAsksFirstThenRevertsAGiftPointsAndAHeart() {
        // The row is found by its offer title and its options icon is tapped; Revert must ask
        // before it changes anything.
        openLog().tapIn("20% off breakfast", "img_options").tap("Revert Transaction")
        assertTrue(phone.texts(), phone.app.getString(R.string.msg_revert_transaction) in phone.texts())
        phone.tap("Cancel")
        // Cancelling the prompt has to leave gift 3 Redeemed, so the request is sent only on
        // Confirm.
        assertEquals("Redeemed", phone.api.stdGifts.first { it.id == 3 }.giftStatus)
        phone.tapIn("20% off breakfast", "img_options").tap("Revert Transaction").tap("Confirm")
        assertEquals("Valid", phone.api.stdGifts.first { it.id == 3 }.giftStatus)
        has("rv_promotion", "Valid", not = listOf("Redeemed"))

        // Points the customer has spent since can't be reverted: the server's reason is shown.
        synchronized(phone.api) { phone.api.stdGifts.first { it.id == 2 }.pointsBalance = 20.0 }
        // Gift 2's balance was lowered to 20 just before this, under the API's lock; the revert of
        // the 25.00 row is refused, and the server's message is shown in a dialog that OK closes.
        phone.tapIn("AED 25.00", "img_options").tap("Revert Transaction").tap("Confirm")
        assertTrue(phone.texts(), "The customer has already used these points" in phone.texts())
        phone.tap("OK").tapIn("AED 15.00", "img_options").tap("Revert Transaction").tap("Confirm")
        // The order follows phone.api.points, not the order of the taps: the first record is the
        // 15.00 row, which was reverted, and the second is the refused 25.00 row, which stays
        // Active.
        assertEquals(listOf("Reverted", "Active"), phone.api.points.map { it.status })

        // Heart 9 was listed as Cancelled; after the revert it is Active on the API, and the tab
        // no longer shows Cancelled.
        phone.tap("Assigned Hearts").tapIn("Pastry lover", "img_options").tap("Revert Transaction").tap("Confirm")
        assertEquals("Active", phone.api.hearts.first { it.id == 9 }.heartStatus)
        has("rv_heart", "Pastry lover", not = listOf("Cancelled"))

        phone.tap("Redeemed Gifts").tapIn("Omar Saleh", "img_options").tap("Revert Transaction").tap("Confirm")
        assertEquals("Valid", phone.api.bgGifts.first { it.id == 2 }.giftStatus)
        has("rv_gifts", "Valid", not = listOf("Redeemed"))
    }
}

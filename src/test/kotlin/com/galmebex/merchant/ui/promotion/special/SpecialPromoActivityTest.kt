/*
 * Opens the special promotions from the drawer and checks that only special offers are listed. The
 * standard offers from the home list must be absent. Tapping the listed offer must open
 * OfferDetailActivity with its eligibility text.
 */
package com.galmebex.merchant.ui.promotion.special

import com.galmebex.merchant.Phone
import com.galmebex.merchant.ui.detail.OfferDetailActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J15: the drawer's special promotions, and a tap on one opens its detail. */
@RunWith(RobolectricTestRunner::class)
class SpecialPromoActivityTest {
    private val phone = Phone()

    @Test
    fun listsOnlySpecialOffersAndOneOpensItsDetail() {
        phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123").tap("btn_login")
            .tap("Galmebex Merchant").tap("Special Promotions")
        assertTrue(phone.activity is SpecialPromoActivity)
        val screen = phone.texts()
        assertTrue(screen, "Grand opening special" in screen)
        for (offer in listOf("Buy 5 coffees, get 1 free", "20% off breakfast", "Cedar rewards")) assertFalse(screen, offer in screen)

        phone.tap("Grand opening special")
        assertTrue(phone.activity is OfferDetailActivity)
        assertTrue(phone.texts(), "Offer Eligibility: Special Use" in phone.texts())
    }
}

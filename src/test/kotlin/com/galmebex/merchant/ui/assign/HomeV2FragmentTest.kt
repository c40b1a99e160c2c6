/*
 * Checks the home list shown after login against the server's bgOffers and standardOffers lists.
 * The tests change these lists before login or between refreshes. A pull on swipe_refresh_layout
 * reloads the list, and a shadowed network state turns the same pull into the no-connection
 * message.
 */
package com.galmebex.merchant.ui.assign

import android.net.ConnectivityManager
import com.galmebex.merchant.Phone
import com.galmebex.merchant.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J6: the home screen's list of the offers this branch assigns, from the launcher, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeV2FragmentTest {
    private val phone = Phone()

    private fun logIn() = phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123").tap("btn_login")

    @Test
    fun listsTheBranchsHeartDiscountAndPointsOffersAndPullingReloads() {
        logIn()
        val screen = phone.texts()
        for (offer in listOf("Buy 5 coffees, get 1 free", "Pastry lover", "20% off breakfast", "Cedar rewards", "A heart with every coffee"))
            // The screen text is passed as the message, so a failure prints everything that was
            // shown.
            assertTrue(screen, offer in screen)
        // Offline, special and other companies' offers are not listed.
        for (offer in listOf("Winter tea club", "Grand opening special", "10% off novels")) assertFalse(screen, offer in screen)
        // Expects at least one validity date as a two-digit day, a three-letter month and a
        // four-digit year.
        assertTrue(screen, Regex("""Valid Until \d\d \w{3} \d{4}""").containsMatchIn(screen))

        // Changing the status on the server and then pulling must drop the row. This shows the
        // list is fetched again rather than kept from the first load.
        synchronized(phone.api) { phone.api.bgOffers.first { it.offerTitle == "Pastry lover" }.status = "Offline" }
        phone.pull("swipe_refresh_layout")
        assertFalse(phone.texts(), "Pastry lover" in phone.texts())
    }

    @Test
    fun noOffersShowTheEmptyStateAndOfflineTheSnackbarSaysSo() {
        // Both lists are cleared before login, so the first load already comes back empty.
        phone.api.bgOffers.clear()
        phone.api.standardOffers.clear()
        logIn()
        assertNotNull(phone.view("empty_layout"))
        // The empty layout is shown and the offer list view is not.
        assertNull(phone.view("rv_offer_pro"))

        // With no active network, the app treats the pull as offline and shows no_connection in
        // place of a reload.
        shadowOf(phone.activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val screen = phone.pull("swipe_refresh_layout").texts()
        assertTrue(screen, phone.app.getString(R.string.no_connection) in screen)
    }
}

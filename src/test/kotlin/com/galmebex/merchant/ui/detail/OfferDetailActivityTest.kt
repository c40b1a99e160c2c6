/*
 * Follows an offer from the home list into its detail: photo gallery, T&C, tags, branch rows, and
 * the map and dial intents. A points offer opens PointDetailActivity instead, though the row's
 * info menu still reaches the detail. An offer removed on the server after the list loaded shows
 * the not-found message. installs registers a handler for the map and dial intents, so the
 * detail's taps resolve to an outside intent that phone.outside can record.
 */
package com.galmebex.merchant.ui.detail

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.galmebex.merchant.Phone
import com.galmebex.merchant.ui.home.HomePageActivity
import com.galmebex.merchant.ui.point.PointDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J7: an offer's detail from the home list: photos and gallery, T&C, tags, branches (map, dial); a points offer's. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OfferDetailActivityTest {
    private val phone = Phone()

    /** Installs an app that takes [action] intents for [scheme] data. */
    private fun installs(pkg: String, action: String, scheme: String) = ComponentName(pkg, "$pkg.Main").let {
        shadowOf(phone.app.packageManager).addActivityIfNotPresent(it)
        shadowOf(phone.app.packageManager).addIntentFilterForActivity(it,
            IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
    }

    private fun logIn() = phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123").tap("btn_login")

    @Test
    fun offerRowsOpenTheirDetailWithGalleryTermsAndBranches() {
        // The handlers are installed before login, so they exist when the detail screen checks for
        // them.
        installs("com.google.android.apps.maps", Intent.ACTION_VIEW, "geo")
        installs("com.android.dialer", Intent.ACTION_DIAL, "tel")
        logIn()

        phone.tap("Buy 5 coffees, get 1 free")
        assertTrue(phone.activity is OfferDetailActivity)
        val screen = phone.texts()
        for (part in listOf("Food & Drink", "Five hearts give a free coffee of any size. See T&C", "Coffee", "Valid until",
                "Facebook Share Limit: 2", "Cedar Downtown", "Cedar Marina")) assertTrue(screen, part in screen)
        // Tapping the photo card opens the gallery, which has its own toolbar.
        phone.tap("card_item_view")
        assertNotNull(phone.view("gallery_toolbar"))
        // Back leaves the gallery; the T&C link then shows the full terms text.
        phone.back().tapLink("T&C")
        assertTrue(phone.texts(), "One heart per visit. Gift valid for 30 days." in phone.texts())
        phone.tap("btn_close").tap("img_branch_logo").tap("img_call")
        // The map intent carries coordinates and the branch address as a URL-encoded query (%20
        // for a space, %2C for a comma). The dial intent carries the branch number. They are
        // checked in tap order.
        assertEquals(listOf("geo:25.2048,55.2708?q=12%20Market%20Street%2C%20Dubai", "tel:+97140000001"), phone.outside.map { it.dataString })

        phone.back().tap("Cedar rewards")
        assertTrue(phone.activity is PointDetailActivity)
        assertTrue(phone.texts(), "Offer Eligibility: Members" in phone.texts())
        // The row's info button offers the detail too.
        phone.back().tap("img_info").tap("View Detail")
        assertTrue(phone.texts(), phone.activity is OfferDetailActivity && "Facebook Share Limit: 2" in phone.texts())
    }

    @Test
    fun anOfferGoneFromTheServerShowsItsMessageAndOkClosesTheDetail() {
        logIn()
        // The offer is removed after the home list loaded, so its row is still there. Only the
        // detail request fails.
        synchronized(phone.api) { phone.api.bgOffers.removeIf { it.offerTitle == "Pastry lover" } }
        phone.tap("Pastry lover")
        assertTrue(phone.texts(), "Offer details not found" in phone.texts())
        phone.tap("OK")
        // OK closes the detail and leaves the home screen on top.
        assertTrue(phone.activity is HomePageActivity)
    }
}

/*
 * Covers the home screen's drawer, sign-out and the handling of expired, refused and blocked
 * sessions. Each case is driven through the Phone helper and then checked against phone.api, the
 * stored preferences and the app database. menu is the text that opens the drawer. signIn expects
 * the login screen to be showing already, so it can be reused after a forced log-out.
 */
package com.galmebex.merchant.ui.home

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.galmebex.merchant.Phone
import com.galmebex.merchant.R
import com.galmebex.merchant.application.MyApplication
import com.galmebex.merchant.dao.preferences.SharedPreferenceManager
import com.galmebex.merchant.ui.AboutActivity
import com.galmebex.merchant.ui.login.LoginActivity
import com.galmebex.merchant.ui.ns.NotificationActivity
import com.galmebex.merchant.ui.promotion.special.SpecialPromoActivity
import com.galmebex.merchant.ui.transaction.TransactionLogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

/** J4 home and drawer, J5 sign-out, forced log-out and token refresh: from the launcher, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomePageActivityTest {
    private val phone = Phone()
    /**
     * The getter reads the string again on each use. Tapping this text opens the drawer.
     */
    private val menu get() = phone.app.getString(R.string.app_name)
    /**
     * A new manager on each read, so each check sees the values stored at that moment.
     */
    private val prefs get() = SharedPreferenceManager(phone.app)

    /** Logs in on the login screen and opens the drawer. */
    private fun signIn() = phone.type("edit_username", "cedar.downtown").type("edit_password", "secret123")
        .tap("btn_login").tap(menu)

    private fun logIn() = phone.launch().let { signIn() }

    @Test
    fun drawerShowsTheBranchAndEachRowOpensItsScreen() {
        logIn()
        // The branch name appears in the drawer's text_username view.
        assertEquals(R.id.text_username, phone.view("Cedar Downtown")?.id)
        mapOf(
            "Special Promotions" to SpecialPromoActivity::class.java, "Transaction Log" to TransactionLogActivity::class.java,
            "Notifications" to NotificationActivity::class.java, "About" to AboutActivity::class.java
        ).forEach { (row, screen) ->
            phone.tap(row)
            // The row name is the failure message, so a wrong target names the row.
            assertEquals(row, screen, phone.activity.javaClass)
            // Back returns home, and the drawer is opened again before the next row.
            phone.back().tap(menu)
        }
        // the brand logo, from the stand-in (a failed load would show the plain error shape)
        assertTrue(phone.activity.findViewById<ImageView>(R.id.img_user).drawable is BitmapDrawable)
        // The vendor link must send a VIEW intent whose data is q_website_url.
        phone.tapLink("www.vendor.example")
        assertEquals(Intent.ACTION_VIEW, phone.outside.last().action)
        assertEquals(phone.app.getString(R.string.q_website_url), phone.outside.last().dataString)
    }

    @Test
    fun signOutAsksFirstThenClearsTheSessionAndTheBackStack() {
        logIn().tap("Sign Out")
        // Sign Out first shows the confirmation text; Cancel leaves the home screen in place.
        assertTrue(phone.texts().contains(phone.app.getString(R.string.msg_sign_out)))
        phone.tap("Cancel")
        assertTrue(phone.activity is HomePageActivity)

        // Yes clears the logged-in flag and the stored branch detail.
        phone.tap(menu).tap("Sign Out").tap("Yes")
        assertTrue(phone.activity is LoginActivity)
        assertFalse(prefs.isUserLoggedIn)
        val db = (phone.app as MyApplication).appDatabase
        // The query runs on a separate executor thread, and get() waits for its result.
        assertNull(Executors.newSingleThreadExecutor().submit<Any?> { db.userDao().getBranchDetail() }.get())
        phone.back()
        // Back from login closes the app, so no home screen is left beneath it.
        assertTrue(phone.closed)
    }

    @Test
    fun anExpiredTokenIsRefreshedWhileARefusedRefreshOr403LogsOut() {
        logIn()
        val token = prefs.token
        // Setting issuedAt to 0 makes every token old. The next call must refresh it, the screen
        // still loads, and the stored token changes.
        synchronized(phone.api) { phone.api.tokens.values.forEach { it.issuedAt = 0 } }
        phone.tap("Special Promotions")
        assertTrue(phone.texts().contains("Grand opening special"))
        assertNotEquals(token, prefs.token)

        phone.back().tap(menu)
        // With every token gone, the refresh is refused and the app returns to login.
        synchronized(phone.api) { phone.api.tokens.clear() }
        phone.tap("Special Promotions")
        assertTrue(phone.activity is LoginActivity)

        signIn()
        // A blocked branch is refused on its next call, and the app logs out again.
        phone.api.branches.first { it.username == "cedar.downtown" }.status = "Blocked"
        phone.tap("Special Promotions")
        assertTrue(phone.activity is LoginActivity)
    }
}

/*
 * Covers launch routing, login validation, the server's failure message and the notice shown when
 * the app is inactive. logIn assumes the login screen is already up and defaults to the right
 * password. The second launch in the first test uses a new Phone that shares the same server
 * state, to check where a fresh launch lands once a session has been saved.
 */
package com.galmebex.merchant.ui.login

import com.galmebex.merchant.Phone
import com.galmebex.merchant.R
import com.galmebex.merchant.ui.OfflineActivity
import com.galmebex.merchant.ui.home.HomePageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J1 launch routing, J2 log in, J3 the offline notice: from the launcher, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val phone = Phone()

    private fun logIn(password: String = "secret123") = phone.type("edit_username", "cedar.downtown")
        .type("edit_password", password).tap("btn_login")

    @Test
    fun launchGoesToLoginThenStraightHomeOnceLoggedIn() {
        phone.launch()
        assertTrue(phone.activity is LoginActivity)
        logIn()
        assertTrue(phone.activity is HomePageActivity)

        // A new Phone on the same server launches straight into home, which shows the saved
        // session is honoured at launch.
        val again = Phone(phone.api).launch()
        assertTrue(again.activity is HomePageActivity)
    }

    @Test
    fun emptyFieldsToastAndWrongPasswordShowsTheServersMessage() {
        // The username is checked first. With both fields empty the toast is err_username, and
        // only once a username is typed does err_password appear.
        phone.launch().tap("btn_login")
        assertEquals(phone.app.getString(R.string.err_username), ShadowToast.getTextOfLatestToast())
        phone.type("edit_username", "cedar.downtown").tap("btn_login")
        assertEquals(phone.app.getString(R.string.err_password), ShadowToast.getTextOfLatestToast())

        logIn("wrong")
        val screen = phone.texts()
        // The failure dialog shows err_title_login_failed with the server's own message, and the
        // login screen stays on top.
        assertTrue(screen, screen.contains(phone.app.getString(R.string.err_title_login_failed)))
        assertTrue(screen, screen.contains("Invalid username or password"))
        assertTrue(phone.activity is LoginActivity)
    }

    @Test
    fun inActiveAppShowsTheOfflineNoticeWhoseButtonClosesIt() {
        // Set before launch, so the login request itself gets the inactive reply.
        phone.api.appActive = false
        phone.launch()
        logIn()
        assertTrue(phone.activity is OfflineActivity)
        assertTrue(phone.texts().contains(phone.api.inactiveMessage))
        phone.tap("btn_ok")
        // btn_ok closes the app rather than going back to login.
        assertTrue(phone.closed)
    }
}

/*
 * Simulates tapping a push in the system tray while the app is in the background. A new Phone on
 * the same server launches the launcher intent with the push's data as extras. After one normal
 * login, a notification push must open its detail over the notifications list. A support push must
 * open its chat, and back must land on the support tab.
 */
package com.galmebex.merchant.ui.splash

import com.galmebex.merchant.Phone
import com.galmebex.merchant.R
import com.galmebex.merchant.ui.notification.detail.NotificationDetailActivity
import com.galmebex.merchant.ui.ns.NotificationActivity
import com.galmebex.merchant.ui.support.chat.SupportChatActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J1's notification routes: the system tray's tap on a push (app in the background) opens the launcher with the push's data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SplashActivityTest {
    private val phone = Phone()

    /**
     * Copies each pair into a string extra on the package's launch intent. The !! fails the test
     * if no launch intent is found.
     */
    private fun trayTap(vararg data: Pair<String, String>) = Phone(phone.api).launch(
        phone.app.packageManager.getLaunchIntentForPackage(phone.app.packageName)!!.apply { data.forEach { putExtra(it.first, it.second) } })

    @Test
    fun aTappedPushOpensItsDetailOrChatOverTheList() {
        // The login saves a session, so the tray launches go past the login screen.
        phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123").tap("btn_login")

        val detail = trayTap("nav_to" to "notification", "notification_id" to "3")
        assertTrue(detail.activity is NotificationDetailActivity)
        assertTrue(detail.texts(), "Monthly report" in detail.texts())
        // Back from the detail lands on the list, so the list was opened beneath it.
        assertTrue(detail.back().activity is NotificationActivity)

        val chat = trayTap("nav_to" to "support", "subject_id" to "1")
        assertTrue(chat.activity is SupportChatActivity)
        assertTrue(chat.texts(), "The QR scanner sometimes needs two tries." in chat.texts())
        chat.back()
        // Back from the chat lands on the screen whose tab layout has the second tab (index 1)
        // selected.
        assertEquals(1, chat.activity.findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition)
    }
}

/*
 * Drives the app through the Phone helper: it logs in on the login screen, then checks what
 * phone.api recorded and what the system notification manager holds. logIn chains launch, typing
 * and the login tap. shown counts posted notifications through Robolectric's shadow. phone.push
 * delivers a data map. Its nav_to value picks the notification or support route, and
 * notification_id or subject_id names the item.
 */
package com.galmebex.merchant.service

import com.galmebex.merchant.Phone
import com.galmebex.merchant.ui.notification.detail.NotificationDetailActivity
import com.galmebex.merchant.ui.support.chat.SupportChatActivity
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.api.Notification
import stubs.api.TicketMessage
import stubs.api.now

/** J16 registering the device for push, J18 a push's system notification and the refresh of an open list or chat. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MyMessagingServiceTest {
    private val phone = Phone()

    private fun logIn() = phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123").tap("btn_login")

    /**
     * Counts the notifications currently posted, read through the Robolectric shadow of
     * NotificationManager.
     */
    private fun shown() = shadowOf(phone.app.getSystemService(android.app.NotificationManager::class.java)).size()

    @Test
    fun logInRegistersTheDeviceAndANewPushTokenRegistersItAgain() {
        logIn()
        // single() fails on zero or on two records. So login must register the device exactly
        // once.
        val registered = phone.api.registrations.single()
        // The registered token must be the one the push library reports for this instance.
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result.token, registered.fcmToken)
        // Registration must send branch and app user ids of 1 with user type "Branch" and device
        // type "Android", in this order.
        assertEquals(listOf(1, 1, "Branch", "Android"), listOf(registered.branchId, registered.appUserId, registered.userType, registered.deviceType))

        // The push service hands over a new token on a worker thread.
        val service = Robolectric.buildService(MyMessagingService::class.java).create().get()
        // join() makes the assertion wait until onNewToken has returned on the worker thread. The
        // following single() shows that the new token replaced the record rather than adding a
        // second one.
        Thread { service.onNewToken("rotated-token") }.apply { start(); join() }
        assertEquals("rotated-token", phone.api.registrations.single().fcmToken)
    }

    @Test
    fun eachPushShowsANotificationThatOpensItsOwnItem() {
        logIn()
        // Two pushes, for notification ids 3 and 2, in that order.
        phone.push(mapOf("nav_to" to "notification", "notification_id" to "3", "title" to "Monthly report"))
            .push(mapOf("nav_to" to "notification", "notification_id" to "2", "title" to "New offer approved"))
        // Both stay posted, so the second push did not replace the first.
        assertEquals(2, shown())
        // The older one opens its own notification, not the newest.
        phone.notification(0)
        assertTrue(phone.activity is NotificationDetailActivity)
        assertTrue(phone.texts(), "Monthly report" in phone.texts())

        // Two backs return from the detail toward home. A support push for subject 2 is then
        // opened and must show that ticket's chat and message.
        phone.back().back().push(mapOf("nav_to" to "support", "subject_id" to "2")).notification(0)
        assertTrue(phone.activity is SupportChatActivity)
        assertTrue(phone.texts(), "The new transaction log is very handy." in phone.texts())
    }

    @Test
    fun aPushReloadsTheOpenListAndTheOpenChatInsteadOfNotifying() {
        logIn()
        phone.tap(phone.app.getString(com.galmebex.merchant.R.string.app_name)).tap("Notifications")
        // The lock on phone.api guards against requests the server handles on other threads while
        // notification 5 is added directly.
        synchronized(phone.api) { phone.api.notifications += Notification(5, 1, "Flash sale", "<p>Today only</p>", createdAt = now(), updatedAt = now()) }
        phone.push(mapOf("nav_to" to "notification", "notification_id" to "5"))
        // With the list open, the push makes it reload from the server, so the new title appears
        // without a tap.
        assertTrue(phone.texts(), "Flash sale" in phone.texts())

        phone.tap("Support").tap("Report an issue")
        // Message 9 is added to ticket 1, whose chat is open at this point.
        synchronized(phone.api) { phone.api.tickets.first { it.id == 1 }.messages += TicketMessage(9, "A fix is on its way.", null, 1, now(), now()) }
        val before = shown()
        phone.push(mapOf("nav_to" to "support", "subject_id" to "1"))
        assertTrue(phone.texts(), "A fix is on its way." in phone.texts())
        // The count has not changed, so a push for the open chat reloads it and posts no
        // notification.
        assertEquals(before, shown())
    }
}

/*
 * Receives Firebase Cloud Messaging events and turns them into local broadcasts and system
 * notifications. A new token is saved to shared preferences, marked unregistered, and sent to the
 * server through NotificationRepository. Data messages are routed by their nav_to value to the
 * notification path or the support path. Each path needs a logged-in user, first broadcasts a list
 * refresh, and posts a system notification only when notifications are enabled. The support path
 * first offers the message to an open conversation through a per-subject broadcast and posts a
 * notification only when no receiver took it. When messages were deleted, a broadcast asks the
 * chat to resync everything.
 */
package com.galmebex.merchant.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.local.NotificationRepository
import com.galmebex.merchant.exception.WebServiceException
import com.galmebex.merchant.helper.mvp.DataManager
import com.galmebex.merchant.receiver.ChatReceiver.Companion.CHAT_INTENT
import com.galmebex.merchant.receiver.ChatReceiver.Companion.MESSAGE_ID
import com.galmebex.merchant.receiver.ChatReceiver.Companion.SYNC_ALL
import com.galmebex.merchant.ui.notification.detail.NotificationDetailActivity
import com.galmebex.merchant.ui.ns.NotificationActivity
import com.galmebex.merchant.ui.support.chat.SupportChatActivity
import com.galmebex.merchant.utils.Constants
import java.util.Random

class MyMessagingService : FirebaseMessagingService() {

    override fun onNewToken(fcmToken: String) {
        super.onNewToken(fcmToken)

        // An empty token returns before anything is written, so the stored token is never replaced
        // by an empty one.
        if (fcmToken.isEmpty()) {
            return
        }

        Log.i(TAG, "####fcmToken = $fcmToken")

        val dataManager = DataManager(applicationContext)
        val sharedPref = dataManager.sharedPreferenceManager
        // The registered flag is cleared before the server call, so a failed update leaves the
        // token marked unregistered.
        sharedPref.notificationRegistered = false
        sharedPref.fcmToken = fcmToken

        try {
            val notificationRepository = NotificationRepository(dataManager)
            notificationRepository.updateNewFCMToken(fcmToken)
        } catch (e: WebServiceException) {
            e.printStackTrace()
            if (e.statusCode == Constants.INVALID_FCM_TOKEN) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "####From: " + remoteMessage.from)

        val data = remoteMessage.data
        // A data message whose nav_to matches neither tag, or that has no nav_to, is dropped. A
        // message with no data at all goes down the notification path.
        if (data.isNotEmpty()) {
            val navTo = data[NAV_FLAG]
            when(navTo) {
                TAG_NOTIFICATION -> {
                    onNotificationReceived(remoteMessage)
                }
                TAG_SUPPORT -> {
                    onSupportReceived(remoteMessage)
                }
            }
        } else {
            onNotificationReceived(remoteMessage)
        }

    }

    /**
     * FCM calls this when pending messages were dropped, so single-message updates can't be
     * trusted. ChatReceiver reacts to SYNC_ALL with a full refresh and ignores any message id.
     */
    override fun onDeletedMessages() {
        super.onDeletedMessages()

        Log.d(TAG, "####onMessageReceived.onDeletedMessages ")
        val intent = Intent(CHAT_INTENT)
        intent.putExtra(SYNC_ALL, true)

        //Local Broadcast Manager
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun onNotificationReceived(remoteMessage: RemoteMessage) {
        try {
            val sharedPref = DataManager(applicationContext).sharedPreferenceManager
            // Logged-out users get neither the broadcast nor a notification.
            if (!sharedPref.isUserLoggedIn) {
                return
            }

            val data = remoteMessage.data
            // A missing id becomes 0. A non-numeric id throws NumberFormatException, which the
            // catch below records, and nothing further happens.
            val notificationId = data[DATA_NOTIFICATION_ID]?.toInt() ?: 0

            //update view list
            val intent = Intent("com.galmebex.merchant.notification")
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent)

            // The list refresh above is sent even when notifications are disabled. This check only
            // suppresses the system notification.
            if (!sharedPref.isNotificationEnabled) {
                return
            }
            //open detail
            val intentNotificationDetail = Intent(this, NotificationDetailActivity::class.java)
            intentNotificationDetail.putExtra(DATA_NOTIFICATION_ID, notificationId)

            // The notification id is both the PendingIntent request code and the notify id. A
            // second push with the same id therefore updates the extras (FLAG_UPDATE_CURRENT) and
            // replaces the shown notification instead of adding one. The back stack is built from
            // the detail activity's declared parent.
            val pendingIntent =
                TaskStackBuilder.create(this).addNextIntentWithParentStack(intentNotificationDetail).getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            if (pendingIntent != null) {
                sendNotification(notificationId, remoteMessage, pendingIntent, TAG_NOTIFICATION)
            }

        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    private fun onSupportReceived(remoteMessage: RemoteMessage) {
        try {
            val sharedPref = DataManager(applicationContext).sharedPreferenceManager
            if (!sharedPref.isUserLoggedIn) {
                return
            }

            val data = remoteMessage.data
            val supportId = data[DATA_SUBJECT_ID]?.toInt() ?: 0

            //update view list
            val intent = Intent("com.galmebex.merchant.support")
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent)


            //Update conversation View if it exists
            val chatIntent = Intent(CHAT_INTENT + "_" + supportId)
            chatIntent.putExtra(MESSAGE_ID, supportId)
            // LocalBroadcastManager returns true only when at least one registered receiver
            // matched. Here that result is taken as the sign that the conversation is on screen.
            val messageSent = LocalBroadcastManager.getInstance(this).sendBroadcast(chatIntent)

            // When an open conversation took the message, no system notification is posted, and
            // the enabled check below only applies in the other case.
            if (!messageSent) {
                //open detail
                if (!sharedPref.isNotificationEnabled) {
                    return
                }
                val intentSupport = Intent(this, SupportChatActivity::class.java)
                intentSupport.putExtra("support_id", supportId)

                val pendingIntent =
                    TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(intentSupport)
                        .getPendingIntent(supportId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                if (pendingIntent != null) {
                    sendNotification(supportId, remoteMessage, pendingIntent, TAG_SUPPORT)
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    /**
     * Posts the notification for both routed paths. The text comes from the notification payload
     * when one is present, otherwise from the data keys body and title, and a missing data title
     * falls back to a fixed title.
     */
    private fun sendNotification(
        requestCode: Int = 0,
        remoteMessage: RemoteMessage,
        pendingIntent: PendingIntent?,
        tag: String? = null
    ) {
        if (pendingIntent == null) {
            return
        }
        Log.d(TAG, "####sendNotification $pendingIntent")
        try {


            val body: String
            val title: String

            val notification = remoteMessage.notification
            if (notification != null) {
                body = notification.body ?: ""
                title = notification.title ?: ""
            } else {
                val map = remoteMessage.data
                body = map["body"] ?: ""
                title = map["title"] ?: "Galmebex"
            }

            // The builder and the channel created below use the same resource id, so on Android O
            // and later the notification lands in this channel. Creating a channel that already
            // exists does not reset settings the user changed.
            val channelId = resources.getString(R.string.default_notification_channel_id)
            val channelName = resources.getString(R.string.default_notification_channel_name)

            val largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
            val notificationBuilder =
                NotificationCompat.Builder(
                    this,
                    channelId
                )
                    .setColor(Color.RED)
                    .setSmallIcon(R.mipmap.ic_launcher) //a resource for your custom small icon
                    .setContentTitle(title) //the "title" value you sent in your notification
                    .setContentText(body) //ditto
                    .setAutoCancel(true) //dismisses the notification on click
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .setContentInfo(title)
                    .setLargeIcon(largeIcon)
                    .setLights(Color.GREEN, 1000, 300)
                    .setDefaults(Notification.DEFAULT_VIBRATE)

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.description = "Receive announcement"
                channel.setShowBadge(true)
                channel.enableLights(true)
                channel.lightColor = Color.RED
                channel.enableVibration(true)
                channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500)
                notificationManager.createNotificationChannel(channel)
            }
            // With a tag, the system keys a notification by tag and id together. Notification id 5
            // and support id 5 therefore show as two entries instead of replacing each other.
            if (tag.isNullOrEmpty()) {
                notificationManager.notify(requestCode, notificationBuilder.build())
            } else {
                notificationManager.notify(tag, requestCode, notificationBuilder.build())
            }
        } catch (e: Exception) {
            // Failures are recorded and not rethrown, so a problem building or posting the
            // notification does not reach the caller.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notification FCM message notification received.
     */
    fun sendNotification(notification: RemoteMessage.Notification) {
        val body = notification.body
        val title = notification.title

        Log.d(TAG, "####sendNotification body = $body - title = $title")
        val context: Context = this
        val intent = Intent(
            context,
            NotificationActivity::class.java
        )
        // With CLEAR_TOP, activities above an existing NotificationActivity in the task are
        // removed rather than stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            context,
            0 /* Request code */,
            intent,
            PendingIntent.FLAG_ONE_SHOT
        )
        val largeIcon =
            BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder =
            NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setContentInfo(title)
                .setLargeIcon(largeIcon)
                .setColor(Color.RED)
                .setLights(Color.RED, 1000, 300)
                .setDefaults(Notification.DEFAULT_VIBRATE)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance =
                NotificationManager.IMPORTANCE_DEFAULT
            val channel =
                NotificationChannel("channel_id", "channel_name", importance)
            channel.description = "channel description"
            channel.setShowBadge(true)
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500)
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(getRequestCode(), notificationBuilder.build())
    }

    companion object {
        private const val TAG = "MyMessagingService"

        /**
         * nextInt(900000) returns 0 to 899999, and adding 100 gives ids from 100 to 900099. Two
         * ids are equal only by chance.
         */
        private fun getRequestCode(): Int {
            return Random().nextInt(900000) + 100
        }

        /**
         * These keys must match the data payload the server sends. nav_to selects the path, and
         * the id keys supply the notification or support subject.
         */
        const val NAV_FLAG = "nav_to"
        const val TAG_NOTIFICATION = "notification"
        const val TAG_SUPPORT = "support"

        const val DATA_NOTIFICATION_ID = "notification_id"
        const val DATA_SUBJECT_ID = "subject_id"
    }
}

package com.galmebex.merchant.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives inbox broadcasts and hands them to the listener. With a null listener, every broadcast
 * is ignored.
 */
class InboxReceiver(private val iNotificationRefreshListener: INotificationRefreshListener?) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        iNotificationRefreshListener?.refreshInbox(intent)
    }

    interface INotificationRefreshListener {
        fun refreshInbox(intent: Intent)
    }
}

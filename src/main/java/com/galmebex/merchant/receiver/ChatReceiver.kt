/*
 * Turns chat broadcasts into listener callbacks: a true SYNC_ALL extra passes the whole intent to
 * notifyAllMessages and skips any message id, while otherwise a positive MESSAGE_ID is passed to
 * notifyMessage.
 */
package com.galmebex.merchant.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ChatReceiver(private val iChatRefreshListener: IChatRefreshListener?) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.getBoolean(SYNC_ALL, false)) {
                iChatRefreshListener?.run {
                    notifyAllMessages(intent)
                }
                return
            }
            val appMessageId = bundle.getInt(MESSAGE_ID, 0)
            // MESSAGE_ID defaults to 0 when absent, so only ids above zero reach the listener, and
            // intents without extras do nothing.
            if (appMessageId > 0) {
                iChatRefreshListener?.run {
                    notifyMessage(appMessageId)
                }
            }
        }
    }

    interface IChatRefreshListener {
        fun notifyAllMessages(intent: Intent)
        fun notifyMessage(appMessageId: Int)
    }

    companion object {
        const val CHAT_INTENT = "com.galmebex.merchant.CHAT_INTENT"
        const val MESSAGE_ID = "MESSAGE_ID"
        const val SYNC_ALL = "SYNC_ALL"
    }
}

/*
 * Loads a notification detail and updates its read status through NotificationRepository. Each
 * result comes back as a Message to a Handler on the main looper, wrapping a MyHandlerCallback. On
 * success, the fetch passes the detail to the view; on failure, it shows the message and closes
 * the screen. Read-status results are only logged.
 */
package com.galmebex.merchant.ui.notification.detail

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.galmebex.merchant.dao.local.NotificationRepository
import com.galmebex.merchant.dao.model.notification.NotificationDetail
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter

class NotififcationDetailPresenter(view: NotificationDetailContract.View)
    : BasePresenter<NotificationDetailContract.View>(view), NotificationDetailContract.Presenter {

    companion object {
        private const val TAG = "NotificationDetail"
    }

    private val repository = NotificationRepository(view)

    override fun fetchInboxDetail(inboxId: Int) {
        repository.getNotificationDetail(inboxId, Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {

            override fun receiveMessage(msg: Message) {
                // Results that arrive after the view detaches are dropped, so a late reply cannot
                // touch a destroyed screen.
                if (!isViewAttached) return
                if (isSuccess) {
                    // On success, msg.obj is cast straight to NotificationDetail; any other object
                    // there would throw.
                    view?.onBindInboxDetail(msg.obj as NotificationDetail)
                } else {
                    view?.showToastMessage(message)
                    view?.closeActivity()
                }
            }
        }))
    }

    override fun updateReadStatus(inboxId: Int) {
        repository.updateReadStatus(inboxId, Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {

            override fun receiveMessage(msg: Message) {
                // Runs the base callback's own handling first, then logs the outcome.
                super.receiveMessage(msg)
                Log.d(TAG, "####readStatus  - ${isSuccess}")
                Log.d(TAG, "####message  - ${message}")
            }
        }))
    }
}

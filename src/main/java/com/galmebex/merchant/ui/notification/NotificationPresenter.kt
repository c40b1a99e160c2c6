/*
 * Loads notifications through NotificationRepository and reports the outcome to the view. Without
 * a view or a connection, it shows the no-connection message, stops refreshing and requests an
 * empty-state update with 500. Replies arrive on a main-looper Handler and are ignored once the
 * view is detached. Otherwise a success binds the list, and every reply updates the empty state
 * and stops the spinner.
 */
package com.galmebex.merchant.ui.notification

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.merchant.R
import com.galmebex.merchant.dao.local.NotificationRepository
import com.galmebex.merchant.dao.model.notification.NotificationDetail
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter
import java.net.HttpURLConnection

class NotificationPresenter(view: NotificationContract.View) : BasePresenter<NotificationContract.View>(view), NotificationContract.Presenter {

	private val repository: NotificationRepository

	init {
		repository = NotificationRepository(view)
	}

	override fun fetchNotifications() {
		// A local copy lets the null and connectivity checks smart-cast.
		val view = view
		if (view != null && view.isNetworkConnected) {
			this.view?.swipeRefreshing(true)
			repository.getNotificationList(Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {

				override fun receiveMessage(msg: Message) {
					super.receiveMessage(msg)
					if (!isViewAttached) {
						return
					}
					if (isSuccess) {
						val notificationDetailList = msg.obj as MutableList<NotificationDetail>

						this@NotificationPresenter.view?.onBindData(notificationDetailList)
					}
					this@NotificationPresenter.view?.emptyStateVisibility(responseCode)
					this@NotificationPresenter.view?.swipeRefreshing(false)
				}
			}))
		}
		else {
			this.view?.showSnackBarMessage(view?.getStringRes(R.string.no_connection) ?: "")
			this.view?.swipeRefreshing(false)
			this.view?.emptyStateVisibility(HttpURLConnection.HTTP_INTERNAL_ERROR)
		}
	}
}

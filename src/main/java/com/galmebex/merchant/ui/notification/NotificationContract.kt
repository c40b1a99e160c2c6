/*
 * Defines the contract between the notification screen and its presenter: the presenter fetches,
 * and the view receives the list, messages, refresh state and empty-state updates.
 */
package com.galmebex.merchant.ui.notification

import com.galmebex.merchant.dao.model.notification.NotificationDetail
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView

interface NotificationContract {

	interface View : IBaseView {
		fun onBindData(list: List<NotificationDetail>)
		fun showSnackBarMessage(message: String)
		fun swipeRefreshing(refreshing: Boolean)
		fun setLoading(loading: Boolean)
		fun emptyStateVisibility(responseCode: Int)
	}

	interface Presenter : IBasePresenter<View> {
		fun fetchNotifications()
	}
}

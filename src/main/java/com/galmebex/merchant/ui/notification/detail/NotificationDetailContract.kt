/*
 * Defines the view and presenter pair for the detail screen. The view shows a loaded
 * NotificationDetail, and the presenter fetches a detail and marks it read, both by id.
 */
package com.galmebex.merchant.ui.notification.detail

import com.galmebex.merchant.dao.model.notification.NotificationDetail
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView

interface NotificationDetailContract {

    interface View : IBaseView {
        fun onBindInboxDetail(inboxDetail: NotificationDetail)
    }

    interface Presenter : IBasePresenter<View> {

        fun fetchInboxDetail(inboxId: Int)
        fun updateReadStatus(inboxId: Int)
    }
}

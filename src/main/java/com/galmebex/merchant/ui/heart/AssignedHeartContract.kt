/*
 * Pairs the heart list screen's view callbacks with a presenter whose fetchHearts loads assigned
 * hearts and reports back through onBindHearts, refresh and empty-state calls.
 */
package com.galmebex.merchant.ui.heart

import com.galmebex.merchant.dao.model.heart.HeartDetail
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView

interface AssignedHeartContract {
    interface View : IBaseView {
        fun showSnackBarMessage(msg: String)
        fun swipeRefreshing(refreshing: Boolean)
        fun emptyStateVisibility()
        fun onBindHearts(assignedHeartList: List<HeartDetail>)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchHearts()
    }
}

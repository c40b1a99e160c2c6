/*
 * Pairs the support-ticket list screen with its presenter: one fetch call goes in, and callbacks
 * come out for tickets, refresh and loading state, messages and the empty state.
 */
package com.galmebex.merchant.ui.support.list

import com.galmebex.merchant.dao.model.support.SupportDetail
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView

interface SupportContract {
    interface Presenter: IBasePresenter<View> {
        fun fetchSupportList()
    }

    interface View : IBaseView {

        fun onBindData(list: List<SupportDetail>)

        fun swipeRefreshing(refreshing: Boolean)

        fun showSnackBarMessage(message: String)

        fun emptyStateVisibility(responseCode: Int)

        fun setLoading(loading: Boolean)
    }
}

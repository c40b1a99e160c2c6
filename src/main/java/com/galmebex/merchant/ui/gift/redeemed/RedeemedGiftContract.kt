/*
 * Defines both sides of the gift list screen: the presenter fetches gifts, and the view shows them
 * along with the refresh spinner, the empty state and snackbar messages.
 */
package com.galmebex.merchant.ui.gift.redeemed

import com.galmebex.merchant.dao.model.bg.gift.BgGiftDetail
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView

interface RedeemedGiftContract {

    interface View : IBaseView {
        fun onBindGifts(gifts: List<BgGiftDetail>)

        fun showSnackBarMessage(msg: String)

        fun swipeRefreshing(refreshing: Boolean)

        fun emptyStateVisibility()
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchGifts()
    }
}

/*
 * Declares both sides of the gift screen: the presenter loads gifts for a QR code and redeems one,
 * while the view receives the user, the gift list, refresh and empty-state updates, the redeem
 * result and snackbar messages.
 */
package com.galmebex.merchant.ui.gift.redeem

import com.galmebex.merchant.dao.model.UpdateGiftRequest
import com.galmebex.merchant.dao.model.user.AppUser
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView

interface UserGiftContract {
    interface View: IBaseView {
        fun onBindUserDetails(appUser: AppUser)
        fun onBindGifts(list: List<Any>)
        fun swipeRefreshing(refreshing: Boolean)
        fun emptyStateVisibility()
        fun redeemedSuccess(offerType: Int, request: UpdateGiftRequest)
        fun showSnackBarMessage(msg: String)
    }

    interface Presenter: IBasePresenter<View> {
        fun fetchGifts(qrCode: String)
        fun redeemGift(offerType: Int, request: UpdateGiftRequest)
    }
}

/*
 * Defines what the special-promotion presenter may call on its view, and the single fetch entry
 * point the view can trigger.
 */
package com.galmebex.merchant.ui.promotion.special

import com.galmebex.merchant.dao.model.standard.StdOfferDetail
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView

interface SpecialPromoContract {

    interface View : IBaseView {

        fun onBindSpecialPromotions(list: List<StdOfferDetail>)
        fun swipeRefreshing(refreshing: Boolean)
        fun showSnackBarMessage(msg: String)
        fun emptyStateVisibility()
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchSpecialPromotions()
    }
}

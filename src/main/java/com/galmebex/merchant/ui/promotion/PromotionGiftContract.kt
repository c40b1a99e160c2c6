/*
 * Defines the calls between the promotion gifts screen and its presenter: the presenter fetches
 * gifts and reverts points, and the view shows the results, the refresh state, an empty state and
 * messages.
 */
package com.galmebex.merchant.ui.promotion

import com.galmebex.merchant.dao.model.GenericResponse
import com.galmebex.merchant.dao.model.standard.point.RevertPointRequest
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView

interface PromotionGiftContract {
    interface View : IBaseView {
        fun showSnackBarMessage(msg: String)
        fun swipeRefreshing(refreshing: Boolean)

        /**
         * Receives gifts and points in one mixed list, matching the Any items the adapter handles.
         */
        fun onBindPromotionGifts(list: List<Any>)
        fun emptyStateVisibility()
        fun onRevertSuccess(response: GenericResponse)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchPromotionGifts()
        fun revertPoints(request: RevertPointRequest)
    }

}

/*
 * Defines the MVP pair for the redeem screen: the view asks the presenter to redeemGift or
 * redeemPoint, and the presenter answers through the matching success callback or, on failure,
 * onSaveEnabled so the user can try again.
 */
package com.galmebex.merchant.ui.transaction.redeem

import com.galmebex.merchant.dao.model.GenericResponse
import com.galmebex.merchant.dao.model.UpdateGiftRequest
import com.galmebex.merchant.dao.model.standard.point.RedeemPointRequest
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView

interface RedeemTransactionContract {

    interface View : IBaseView {
        fun onRedeemGiftSuccess(response: GenericResponse)
        fun onRedeemPointSuccess(response: GenericResponse)
        fun onSaveEnabled(enabled: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun redeemGift(request: UpdateGiftRequest)
        fun redeemPoint(request: RedeemPointRequest)
    }
}

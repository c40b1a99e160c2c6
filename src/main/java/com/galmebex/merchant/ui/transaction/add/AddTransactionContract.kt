/*
 * Defines what the add-transaction screen and its presenter offer each other. The presenter takes
 * one request for each of three kinds of assignment: standard gift, heart and point. The view gets
 * the matching typed response on success, plus a switch for its save control.
 */
package com.galmebex.merchant.ui.transaction.add

import com.galmebex.merchant.dao.model.assign.AssignHeartRequest
import com.galmebex.merchant.dao.model.assign.AssignHeartResponse
import com.galmebex.merchant.dao.model.assign.AssignPointRequest
import com.galmebex.merchant.dao.model.assign.AssignPointResponse
import com.galmebex.merchant.dao.model.assign.AssignStdGiftRequest
import com.galmebex.merchant.dao.model.assign.AssignStdGiftResponse
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView

interface AddTransactionContract {

    interface Presenter : IBasePresenter<View> {
        fun assignGift(request: AssignStdGiftRequest)
        fun assignHeart(request: AssignHeartRequest)
        fun assignPoint(request: AssignPointRequest)
    }

    interface View : IBaseView {
        /**
         * AddTransactionPresenter calls this only with true, after a failed request, so the user
         * can try saving again.
         */
        fun onSaveEnabled(enabled: Boolean)
        fun onAssignGiftSuccess(response: AssignStdGiftResponse)
        fun onAssignHeartSuccess(response: AssignHeartResponse)
        fun onAssignPointSuccess(response: AssignPointResponse)
    }

}

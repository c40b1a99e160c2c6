/*
 * Defines the contract for editing a transaction's points: the presenter takes an
 * UpdatePointRequest, and the view gets a GenericResponse when the update succeeds.
 */
package com.galmebex.merchant.ui.transaction.edit

import com.galmebex.merchant.dao.model.GenericResponse
import com.galmebex.merchant.dao.model.standard.point.UpdatePointRequest
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView

interface EditTransactionContract {

    interface Presenter : IBasePresenter<View> {
        fun updatePoints(request: UpdatePointRequest)
    }

    interface View : IBaseView {
        fun onUpdatePointSuccess(response: GenericResponse)
    }

}

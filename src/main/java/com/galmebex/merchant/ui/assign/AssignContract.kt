/*
 * Sets the MVP contract for the assign screen. The presenter loads the list, assigns an offer to a
 * scanned QR code or validates a QR code before transaction entry. It reports every result through
 * the View callbacks.
 */
package com.galmebex.merchant.ui.assign

import com.galmebex.merchant.dao.model.assign.AssignHeartResponse
import com.galmebex.merchant.dao.model.assign.AssignStdGiftResponse
import com.galmebex.merchant.dao.model.standard.StdOfferDetail
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView
import com.galmebex.merchant.ui.transaction.add.TransactionDetail

interface AssignContract {
    interface View : IBaseView {
        fun swipeRefreshing(refreshing: Boolean)
        fun emptyStateVisibility()
        fun onBindList(list: List<Any>)
        fun onBindPromotions(list: List<StdOfferDetail>)
        fun showSnackBarMessage(msg: String)
        fun onAssignedGiftSuccess(response: AssignStdGiftResponse)
        fun onAssignedHeartSuccess(response: AssignHeartResponse)
        fun navigateToAddTransaction(transactionDetail: TransactionDetail)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchData()
        /**
         * offerType is a view id. AssignPresenter acts only on R.id.deal_bg_type_id and
         * R.id.deal_std_type_id.
         */
        fun assignToUser(id: Int, qrCode: String, offerType: Int)
        fun validateQRCode(transactionDetail: TransactionDetail)
    }
}

/*
 * Turns assign-screen actions into BranchRepository calls and returns the results to the attached
 * view. fetchData and assignToUser give the repository a Handler on the main looper that wraps a
 * MyHandlerCallback, so receiveMessage runs on the UI thread and first drops the reply if the view
 * has detached. The refresh or progress indicator is shown before each request and cleared in the
 * reply after the success or error callback. validateQRCode instead passes a lambda that receives
 * a success flag and a message.
 */
package com.galmebex.merchant.ui.assign

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.local.BranchRepository
import com.galmebex.merchant.dao.model.assign.AssignHeartRequest
import com.galmebex.merchant.dao.model.assign.AssignHeartResponse
import com.galmebex.merchant.dao.model.assign.AssignStdGiftRequest
import com.galmebex.merchant.dao.model.assign.AssignStdGiftResponse
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter
import com.galmebex.merchant.ui.transaction.add.TransactionDetail

class AssignPresenter(view: AssignContract.View) :
    BasePresenter<AssignContract.View>(view), AssignContract.Presenter {

    private val branchRepo: BranchRepository = BranchRepository(view)

    override fun fetchData() {
        view?.swipeRefreshing(true)

        branchRepo.getBgStdList(Handler(Looper.getMainLooper(), object :
            MyHandlerCallback(view) {
            override fun receiveMessage(msg: Message) {
                // A detached view gets no callbacks at all, including the refresh reset below.
                if (!isViewAttached) return

                // Only a reply with what == 1 and a successful result carries a list in obj. Any
                // other reply still stops refreshing and re-checks the empty state.
                if (msg.what == 1 && isSuccess) {
                    view?.onBindList(msg.obj as MutableList<Any>)
                }

                view?.swipeRefreshing(false)
                view?.emptyStateVisibility()

                //Snack message
                if (view?.isNetworkConnected == false) {
                    // getStringRes is called through the nullable view, so the message falls back
                    // to an empty string.
                    view?.showSnackBarMessage(view?.getStringRes(R.string.no_connection) ?: "")
                }
            }
        }))
    }

    override fun assignToUser(id: Int, qrCode: String, offerType: Int) {
        // For any offerType other than the two ids below, no dialog is shown and no request is
        // sent.
        when (offerType) {
            R.id.deal_bg_type_id -> {
                view?.showProgressDialog("Processing...")
                val request = AssignHeartRequest().apply {
                    bgOfferId = id
                    qr = qrCode
                }

                // This heart path differs from the standard-gift path only in the request type,
                // the repository method and the success callback. Both paths hide the progress
                // dialog after either outcome.
                branchRepo.assignHeart(request, Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {
                    override fun receiveMessage(msg: Message) {
                        if (!isViewAttached) return

                        if (isSuccess) {
                            view?.onAssignedHeartSuccess(msg.obj as AssignHeartResponse)
                        } else {
                            view?.showInfoDialog(message)
                        }
                        view?.hideProgressDialog()
                    }
                }))
            }

            R.id.deal_std_type_id -> {
                view?.showProgressDialog("Processing...")
                val request = AssignStdGiftRequest().apply {
                    stdOfferId = id
                    qr = qrCode
                }

                branchRepo.assignStandardGift(request, Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {
                    override fun receiveMessage(msg: Message) {
                        if (!isViewAttached) return

                        if (isSuccess) {
                            view?.onAssignedGiftSuccess(msg.obj as AssignStdGiftResponse)
                        } else {
                            view?.showInfoDialog(message)
                        }
                        view?.hideProgressDialog()
                    }
                }))
            }
        }
    }

    override fun validateQRCode(transactionDetail: TransactionDetail) {
        view?.showProgressDialog(R.string.validating)
        val qrCode = transactionDetail.qrCode
        // A null qrCode is sent as an empty string rather than skipping validation. The lambda
        // hides the dialog before it navigates or shows the error, and it relies only on null-safe
        // view calls, with no isViewAttached check.
        branchRepo.validateProfile(qrCode ?: "") { isSuccessful, message ->
            view?.hideProgressDialog()
            if (isSuccessful) {
                view?.navigateToAddTransaction(transactionDetail)
            } else {
                view?.showInfoDialog(message)
            }
        }
    }

}

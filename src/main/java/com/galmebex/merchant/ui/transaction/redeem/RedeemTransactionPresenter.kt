/*
 * Sends redeem requests for gifts and points to BranchRepository and reports each result back to
 * the view on the main thread. Each call passes a Handler bound to the main looper, so
 * receiveMessage can touch the UI. Both methods then follow the same path: the base callback
 * handles the message first, a success hands the GenericResponse to the matching view callback,
 * and a failure re-enables saving and shows the message. The progress dialog is hidden on both
 * paths.
 */
package com.galmebex.merchant.ui.transaction.redeem

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.merchant.dao.local.BranchRepository
import com.galmebex.merchant.dao.model.GenericResponse
import com.galmebex.merchant.dao.model.UpdateGiftRequest
import com.galmebex.merchant.dao.model.standard.point.RedeemPointRequest
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter

class RedeemTransactionPresenter(view: RedeemTransactionContract.View) :
    BasePresenter<RedeemTransactionContract.View>(view), RedeemTransactionContract.Presenter {

    private val repository: BranchRepository = BranchRepository(view)

    override fun redeemGift(request: UpdateGiftRequest) {
        // super.receiveMessage runs before isSuccess and message are read. msg.obj is cast
        // straight to GenericResponse, so any other payload on success throws ClassCastException.
        repository.let {
            it.updateGift(request, Handler(Looper.getMainLooper(), object :
                    MyHandlerCallback(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (isSuccess) {
                            // On success the result dialog's Done closes the screen.
                            view?.onRedeemGiftSuccess(msg.obj as GenericResponse)
                        } else {
                            // Re-enabling save lets the user submit the same request again after a
                            // failed attempt.
                            view?.onSaveEnabled(true)
                            view?.showToastMessage(message)
                        }

                        // This runs after both branches, so the progress dialog never stays open
                        // after a reply.
                        view?.hideProgressDialog()
                    }
                }
            ))
        }
    }

    /**
     * Mirrors redeemGift. Only the repository call, the request type and the success callback
     * differ.
     */
    override fun redeemPoint(request: RedeemPointRequest) {
        repository.let {
            it.redeemPoint(request, Handler(Looper.getMainLooper(), object :
                    MyHandlerCallback(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (isSuccess) {
                            view?.onRedeemPointSuccess(msg.obj as GenericResponse)
                        } else {
                            view?.onSaveEnabled(true)
                            view?.showToastMessage(message)
                        }

                        view?.hideProgressDialog()
                    }
                }
            ))
        }
    }

}

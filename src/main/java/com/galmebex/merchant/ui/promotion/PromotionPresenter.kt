/*
 * Fetches redeemed promotion gifts and reverts points through a BranchRepository, with each result
 * delivered to a Handler on the main looper so the view is only touched on the UI thread. Each
 * callback returns at once if the view is no longer attached. Otherwise it passes data or an error
 * message to the view and then clears the loading indicator.
 */
package com.galmebex.merchant.ui.promotion

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.local.BranchRepository
import com.galmebex.merchant.dao.model.GenericResponse
import com.galmebex.merchant.dao.model.standard.point.RevertPointRequest
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter

class PromotionPresenter(view: PromotionGiftContract.View) :
        BasePresenter<PromotionGiftContract.View>(view), PromotionGiftContract.Presenter {

    private val branchRepo = BranchRepository(view)

    override fun fetchPromotionGifts() {
        view?.swipeRefreshing(true)
        branchRepo.getRedeemedPromotionGifts(Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {
            override fun receiveMessage(msg: Message) {
                if (!isViewAttached) {
                    return
                }

                if (isSuccess) {
                    view?.onBindPromotionGifts((msg.obj as MutableList<Any>))
                }

                // Refreshing stops and the empty state is rechecked on both success and failure.
                view?.swipeRefreshing(false)
                view?.emptyStateVisibility()

                // The no-connection snackbar can also appear after a successful fetch, whenever
                // the view does not report a connection.
                if (view?.isNetworkConnected != true) {
                    view?.showSnackBarMessage(view?.getStringRes(R.string.no_connection) ?: "")
                }
            }
        }))
    }

    override fun revertPoints(request: RevertPointRequest) {
        branchRepo.revertPoint(request, Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {
            override fun receiveMessage(msg: Message) {
                if (!isViewAttached) {
                    return
                }

                if (isSuccess) {
                    view?.onRevertSuccess((msg.obj as GenericResponse))
                } else {
                    // On failure, the callback's message is shown in a dialog instead of binding a
                    // response.
                    view?.showInfoDialog(message)
                }

                // The progress dialog is hidden on both outcomes, although revertPoints never
                // shows it itself.
                view?.hideProgressDialog()
            }
        }))
    }
}

/*
 * Loads a point offer's detail for a PointDetailContract.View. fetchPointDetail shows the progress
 * bar, then hands BranchRepository a main-looper Handler and reacts when a result message arrives
 * on it.
 */
package com.galmebex.merchant.ui.point

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.merchant.dao.local.BranchRepository
import com.galmebex.merchant.dao.model.standard.detail.StandardDetailResponse
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter

class PointDetailPresenter(view: PointDetailContract.View) : BasePresenter<PointDetailContract.View>(view),
    PointDetailContract.Presenter {

    var branchRepo: BranchRepository = BranchRepository(view)

    override fun fetchPointDetail(offerId: Int) {

        view?.showProgressBar()

        // Bound to the main looper, so the view calls below run on the UI thread whichever thread
        // sends the message.
        val handler = Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)

                if (isSuccess) {
                    // A success whose obj is not a StandardDetailResponse, including a null obj,
                    // ends in a toast instead of a bind.
                    if (msg.obj is StandardDetailResponse) {
                        view?.onBindPointDetail(msg.obj as StandardDetailResponse)
                    } else {
                        view?.showToastMessage("Details not found")
                    }
                } else {
                    view?.showDialogMessage(message)
                }

                // Runs on every outcome, so the progress bar shown before the request is hidden
                // once a message is handled.
                view?.hideProgressBar()
            }
        })

        branchRepo.getStandardOfferDetail(offerId, handler)
    }
}

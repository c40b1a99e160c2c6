/*
 * Loads special promotions from a BranchRepository and delivers them to the view on a main-looper
 * Handler. The callback returns early if the view has detached. Otherwise it binds the list on
 * success, stops the refresh spinner, rechecks the empty state and warns about a missing
 * connection.
 */
package com.galmebex.merchant.ui.promotion.special

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.local.BranchRepository
import com.galmebex.merchant.dao.model.standard.StdOfferDetail
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter

class SpecialPromoPresenter(view: SpecialPromoContract.View) : BasePresenter<SpecialPromoContract.View>(view), SpecialPromoContract.Presenter {

    private val branchRepo = BranchRepository(view)

    override fun fetchSpecialPromotions() {
        view?.swipeRefreshing(true)

        branchRepo.getSpecialPromotions(Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {
            override fun receiveMessage(msg: Message) {
                if (!isViewAttached) {
                    return
                }

                if (isSuccess) {
                    view?.onBindSpecialPromotions((msg.obj as MutableList<StdOfferDetail>))
                }

                // The spinner stops and the empty state is re-evaluated even when the fetch
                // failed, so a failed first load can leave the empty layout showing.
                view?.swipeRefreshing(false)

                view?.emptyStateVisibility()

                // The warning is shown whenever the view does not report a connection, even after
                // success. A null string lookup falls back to an empty message.
                if (view?.isNetworkConnected != true) {
                    view?.showSnackBarMessage(view?.getStringRes(R.string.no_connection) ?: "")
                }
            }
        }))
    }
}

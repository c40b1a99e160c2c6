/*
 * Loads gifts for the view and manages its loading state. fetchGifts turns on the refresh
 * indicator and asks the branch repository for gifts. It handles the reply on the main thread,
 * where it binds the result, clears the indicator, updates the empty state and warns when the
 * device is offline.
 */
package com.galmebex.merchant.ui.gift.redeemed

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.local.BranchRepository
import com.galmebex.merchant.dao.model.GiftStatus
import com.galmebex.merchant.dao.model.bg.gift.BgGiftDetail
import com.galmebex.merchant.dao.model.bg.gift.BgGiftRequest
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter
import java.util.Collections

class RedeemedGiftPresenter(view: RedeemedGiftContract.View) :
    BasePresenter<RedeemedGiftContract.View>(view), RedeemedGiftContract.Presenter {

    private val branchRepo: BranchRepository = BranchRepository(view)

    override fun fetchGifts() {
        view?.swipeRefreshing(true)
        val giftRequest = BgGiftRequest()
        giftRequest.orderBy = "updated_at"
        giftRequest.fromDays = 2
        giftRequest.order = "DESC"
        // Asks for valid, redeemed and cancelled gifts as one comma-joined status value, sorted by
        // updated_at in descending order, with fromDays set to 2.
        giftRequest.giftStatus = GiftStatus.VALID.status + "," + GiftStatus.REDEEMED.status + "," + GiftStatus.CANCELLED.status
        // The Handler uses the main looper, so receiveMessage runs on the UI thread.
        branchRepo.getRedeemedBgGifts(giftRequest, Handler(Looper.getMainLooper(),
            object : MyHandlerCallback(view) {
                override fun receiveMessage(msg: Message) {
                    // A reply that arrives after the view has detached is ignored.
                    if (!isViewAttached) return
                    if (this.isSuccess) {
                        view?.onBindGifts(msg.obj as MutableList<BgGiftDetail>)
                    } else {
                        // On failure an empty list is bound, so earlier rows are replaced and the
                        // empty state can show.
                        view?.onBindGifts(Collections.emptyList())
                    }
                    view?.swipeRefreshing(false)
                    view?.emptyStateVisibility()
                    // The offline snackbar is shown whether or not the load succeeded.
                    if (view?.isNetworkConnected != true) {
                        view?.showSnackBarMessage(view?.getStringRes(R.string.no_connection) ?: "")
                    }
                }
            }
        ))
    }
}

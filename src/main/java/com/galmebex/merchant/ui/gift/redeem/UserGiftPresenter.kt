/*
 * Loads a customer's available gifts and submits gift updates through BranchRepository, relaying
 * each reply to the view. Both calls pass a Handler bound to the main looper, so replies are
 * handled on the UI thread, and a reply is dropped when the view is no longer attached. Loading
 * turns the refresh spinner on before the request, then off with an empty-state check after the
 * reply. Redeeming shows and hides a progress dialog the same way.
 */
package com.galmebex.merchant.ui.gift.redeem

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.merchant.R
import com.galmebex.merchant.dao.local.BranchRepository
import com.galmebex.merchant.dao.model.UpdateGiftRequest
import com.galmebex.merchant.dao.model.user.AppUser
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter

import java.util.Collections

class UserGiftPresenter(view: UserGiftContract.View): BasePresenter<UserGiftContract.View>(view), UserGiftContract.Presenter {

    private val branchRepo = BranchRepository(view)

    override fun fetchGifts(qrCode: String) {
        view?.swipeRefreshing(true)
        branchRepo.getAvailableGifts(qrCode, Handler(
            Looper.getMainLooper(),
            object : MyHandlerCallback(view) {
                override fun receiveMessage(msg: Message) {
                    if (!isViewAttached) {
                        return
                    }
                    if (isSuccess) {
                        msg.data?.getParcelable<AppUser>("app_user_details")?.let {
                            view?.onBindUserDetails(it)
                        }
                        // On success msg.obj must hold the gift list and the bundle may carry the
                        // user; a failure binds an empty list so the empty state can show.
                        view?.onBindGifts(msg.obj as MutableList<Any>)
                    } else {
                        view?.onBindGifts(Collections.emptyList())
                    }
                    view?.swipeRefreshing(false)
                    view?.emptyStateVisibility()

                    //Check network connection
                    if (view?.isNetworkConnected != true) {
                        view?.showSnackBarMessage(view?.getStringRes(R.string.no_connection) ?: "")
                    }
                }
            }
        ))
    }

    override fun redeemGift(offerType: Int, request: UpdateGiftRequest) {
        view?.showProgressDialog(R.string.redeeming)
        branchRepo.updateGift(request, Handler(
            Looper.getMainLooper(),
            object : MyHandlerCallback(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached) {
                        return
                    }

                    if (isSuccess) {
                        // Success hands back the UpdateGiftRequest carried in msg.obj; failure
                        // shows the callback's message as a toast.
                        view?.redeemedSuccess(offerType, msg.obj as UpdateGiftRequest)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            }))
    }
}

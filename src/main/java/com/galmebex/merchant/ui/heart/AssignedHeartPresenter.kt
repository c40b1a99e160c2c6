/*
 * Loads the assigned hearts from BranchRepository and pushes them to the view. The result arrives
 * as a Message on a main-looper Handler, so every view call in receiveMessage runs on the UI
 * thread.
 */
package com.galmebex.merchant.ui.heart

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.local.BranchRepository
import com.galmebex.merchant.dao.model.heart.HeartDetail
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter
import java.util.Collections

class AssignedHeartPresenter(view: AssignedHeartContract.View) :
    BasePresenter<AssignedHeartContract.View>(view),
    AssignedHeartContract.Presenter {

    private val branchRepo: BranchRepository = BranchRepository(view)

    override fun fetchHearts() {
        view?.swipeRefreshing(true)
        branchRepo.getAssignedHeart(Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {
            override fun receiveMessage(msg: Message) {
                // A view that was detached while the request ran gets no calls.
                if (!isViewAttached) return
                if (isSuccess) {
                    view?.onBindHearts(msg.obj as MutableList<HeartDetail>)
                } else {
                    // On failure an empty list is bound so old rows are cleared; the spinner is
                    // stopped and the empty state updated only after binding.
                    view?.onBindHearts(Collections.emptyList())
                }
                view?.swipeRefreshing(false)
                view?.emptyStateVisibility()
                if (view?.isNetworkConnected != true) {
                    view?.showSnackBarMessage(view?.getStringRes(R.string.no_connection).orEmpty())
                }
            }
        }))
    }
}

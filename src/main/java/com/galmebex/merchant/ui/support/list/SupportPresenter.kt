/*
 * Loads the support message list for the view and handles the offline case without making a
 * request. Results come back on the main thread through a Handler. Its callback binds the data,
 * sets the empty state from the response code and stops the refresh spinner.
 */
package com.galmebex.merchant.ui.support.list

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.merchant.R
import com.galmebex.merchant.dao.local.NotificationRepository
import com.galmebex.merchant.dao.model.support.SupportDetail
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter
import java.net.HttpURLConnection

class SupportPresenter(view : SupportContract.View) : BasePresenter<SupportContract.View>(view), SupportContract.Presenter {

    private val repository: NotificationRepository = NotificationRepository(view)

    override fun fetchSupportList() {
        // When offline, HTTP 500 is passed to emptyStateVisibility, so the view shows its error
        // state.
        if (view?.isNetworkConnected != true) {
            view?.showSnackBarMessage(view?.getStringRes(R.string.no_connection) ?: "")
            view?.swipeRefreshing(false)
            view?.emptyStateVisibility(HttpURLConnection.HTTP_INTERNAL_ERROR)
            return
        }

        val handler = Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {
            override fun receiveMessage(msg: Message) {
                // The super call runs before isViewAttached, isSuccess and responseCode are read
                // below.
                super.receiveMessage(msg)
                if (!isViewAttached) {
                    return
                }

                if (isSuccess) {
                    view?.onBindData(msg.obj as MutableList<SupportDetail>)
                }

                // The empty state and spinner are updated on both success and failure.
                view?.emptyStateVisibility(responseCode)
                view?.swipeRefreshing(false)
            }
        })

        repository.getSupportList(handler)
    }


}

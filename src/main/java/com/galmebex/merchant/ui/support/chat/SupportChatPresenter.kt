/*
 * Connects a support-chat view to NotificationRepository. Each method starts one repository
 * request and passes it a main-looper Handler, so the MyHandlerCallback result reaches the view on
 * the UI thread. Every callback calls the superclass handler before it reads isSuccess and
 * message. It then returns early if the view has detached, so a response that arrives after the
 * screen is gone changes nothing. Sending a message and changing the status first check
 * connectivity, then open a progress dialog that the callback closes on both success and failure.
 * The two fetches skip that check and show no dialog.
 */
package com.galmebex.merchant.ui.support.chat

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.merchant.R
import com.galmebex.merchant.dao.local.NotificationRepository
import com.galmebex.merchant.dao.model.support.MessageDetail
import com.galmebex.merchant.dao.model.support.SendSupportRequest
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter

/**
 * Presenter for one support conversation.
 */
class SupportChatPresenter(view: SupportChatContract.View) : BasePresenter<SupportChatContract.View>(view), SupportChatContract.Presenter {

    /**
     * Built once for each presenter from the view, and shared by every request below.
     */
    private val repository: NotificationRepository = NotificationRepository(view)

    override fun fetchMessageDetails(subjectId: Int, offset: Int) {
        repository.getSupportDetails(subjectId, Handler(
            Looper.getMainLooper(),
            object : MyHandlerCallback(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    // A request can outlive the screen, so the result is dropped once the view has
                    // detached.
                    if (!isViewAttached) return
                    if (isSuccess) {
                        // The success payload is read as the whole conversation list.
                        val details = msg.obj as MutableList<MessageDetail>
                        // Element 0 also fills the header binding, so an empty list binds neither
                        // the header nor the list.
                        if (details.isNotEmpty()) {
                            view?.onBindSupportDetail(details[0])
                            view?.onBindSupportDetails(details)
                        }
                    } else {
                        // A failure both marks the conversation as not found and shows the same
                        // server message as a toast.
                        view?.messageNotFound(message)
                        view?.showToastMessage(message)
                    }
                }
            })
        )
    }

    override fun sendMessage(request: SendSupportRequest) {
        if (view?.isNetworkConnected == true) {
            view?.showProgressDialog(null)

            repository.sendMessage(request, Handler(
                Looper.getMainLooper(),
                object : MyHandlerCallback(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (!isViewAttached) return
                        if (isSuccess) {
                            // On success the returned message is appended and the input is
                            // cleared; on failure the typed text stays in place.
                            view?.addMessage(msg.obj as MessageDetail)
                            view?.clearMessage()
                        } else {
                            view?.showToastMessage(message)
                        }
                        // These run after both outcomes, so once a reply reaches an attached view
                        // the send button is usable again and the dialog is gone.
                        view?.btnSendEnabled(true)
                        view?.hideProgressDialog()
                    }
                })
            )
        } else {
            // When offline, no request is made and no progress dialog is opened; only the alert
            // appears.
            view?.showAlertMessage(view?.getStringRes(R.string.no_connection))
        }
    }

    override fun updateStatus(subjectId: Int, status: String) {
        if (view?.isNetworkConnected == true) {
            view?.showProgressDialog(null)
            repository.updateMessageStatus(subjectId, status, Handler(
                Looper.getMainLooper(),
                object : MyHandlerCallback(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (!isViewAttached) return
                        if (isSuccess) {
                            // On success the view gets the server message together with the status
                            // that was requested.
                            view?.updateStatus(message, status)
                        } else {
                            view?.showToastMessage(message)
                        }
                        view?.hideProgressDialog()
                    }
                })
            )
        } else {
            view?.showAlertMessage(view?.getStringRes(R.string.no_connection))
        }
    }

    override fun fetchMessage(messageId: Int) {
        repository.getMessageDetail(messageId, Handler(
            Looper.getMainLooper(),
            object : MyHandlerCallback(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached) return
                    if (isSuccess) {
                        // A failed single-message fetch is ignored, with no toast or error state.
                        view?.addMessage(msg.obj as MessageDetail)
                    }
                }
            })
        )
    }
}

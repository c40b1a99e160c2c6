/*
 * Defines the MVP contract for the support chat screen. The view shows message details, status
 * changes, errors and the send button state. The presenter loads a message or a page of a thread,
 * updates status and sends new messages.
 */
package com.galmebex.merchant.ui.support.chat

import com.galmebex.merchant.dao.model.support.MessageDetail
import com.galmebex.merchant.dao.model.support.SendSupportRequest
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView

interface SupportChatContract {

    interface View : IBaseView {
        fun onBindSupportDetail(detail: MessageDetail?)
        fun onBindSupportDetails(list: List<MessageDetail>)
        fun updateStatus(message: String, status: String)
        fun clearMessage()
        fun addMessage(detail: MessageDetail)
        fun messageNotFound(message: String)
        fun btnSendEnabled(enabled: Boolean)
        fun showAlertMessage(message: String?)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchMessage(messageId: Int)
        fun updateStatus(subjectId: Int, status: String)
        /**
         * The offset selects which page of the subject's messages to load.
         */
        fun fetchMessageDetails(subjectId: Int, offset: Int)
        fun sendMessage(request: SendSupportRequest)
    }
}

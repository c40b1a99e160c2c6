/*
 * Acts as the View of an MVP pair. onCreate builds the views and a SupportChatPresenter, checks
 * the ticket id and asks for the messages; the presenter answers through the onBind, addMessage,
 * updateStatus, messageNotFound and showAlertMessage callbacks. The presenter is attached on each
 * resume and released in onDestroy, while the chat receiver is registered only between onResume
 * and onPause. Each reload, added message and status change sets RESULT_OK.
 */
package com.galmebex.merchant.ui.support.chat

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.api.WebApiService
import com.galmebex.merchant.dao.model.support.MessageDetail
import com.galmebex.merchant.dao.model.support.SendSupportRequest
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.receiver.ChatReceiver
import com.galmebex.merchant.service.MyMessagingService
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.utils.Constants
import com.galmebex.merchant.utils.NetworkUtil

/**
 * One support ticket: its messages, a reply box and a button that closes the ticket. Reads the
 * ticket id from the Int extra "support_id" and reloads when a ChatReceiver broadcast arrives.
 * Finishes with RESULT_OK once something changed, so the ticket list reloads.
 */
class SupportChatActivity : BaseActivity(), SupportChatContract.View {

    companion object {
        const val SUPPORT_ID = "support_id"
    }

    private var presenter: SupportChatContract.Presenter? = null
    private var supportId = 0
    /**
     * Created on the first resume and reused on later ones, so register and unregister always act
     * on the same object.
     */
    private var chatReceiver: ChatReceiver? = null

    private lateinit var rvChat: RecyclerView
    private lateinit var chatAdapter: SupportChatAdapter
    private lateinit var textStatus: TextView
    private lateinit var btnCloseTicket: View
    private lateinit var layoutComposer: View
    private lateinit var editMessage: EditText
    private lateinit var btnSend: View

    // The broadcast id is the ticket id, so both cases reload the whole conversation.
    private val chatRefreshListener = object : ChatReceiver.IChatRefreshListener {
        override fun notifyAllMessages(intent: Intent) {
            refreshMessages()
        }

        override fun notifyMessage(appMessageId: Int) {
            refreshMessages()
        }
    }

    // The adapter reports only "See Attachment" taps.
    private val attachmentClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            // Anything but a MessageDetail is ignored, and nothing opens when makeUrl returns
            // null.
            if (obj is MessageDetail) {
                WebApiService.makeUrl(obj.attachment)?.also { url ->
                    NetworkUtil.openChromeBrowser(this@SupportChatActivity, url)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_chat)
        setStatusLightMode()
        setUpToolbar(findViewById<Toolbar>(R.id.app_toolbar))

        textStatus = findViewById(R.id.text_status)
        btnCloseTicket = findViewById<View>(R.id.btn_close_ticket).apply {
            setOnClickListener { onClickCloseTicket() }
        }
        layoutComposer = findViewById(R.id.layout_composer)
        editMessage = findViewById(R.id.edit_message)
        btnSend = findViewById<View>(R.id.btn_send).apply {
            setOnClickListener { onClickSend() }
        }

        chatAdapter = SupportChatAdapter(this, attachmentClickListener)
        rvChat = findViewById<RecyclerView>(R.id.rv_chat).apply {
            // stackFromEnd pins the rows to the bottom, so a short conversation sits just above
            // the reply box, as in a chat.
            layoutManager = LinearLayoutManager(this@SupportChatActivity).apply { stackFromEnd = true }
            adapter = chatAdapter
        }

        presenter = SupportChatPresenter(this)
        // A missing extras bundle and a missing key both give 0.
        supportId = intent.extras?.getInt(SUPPORT_ID, 0) ?: 0
        // Zero or negative ids count as missing; the return keeps the rest of onCreate from
        // fetching for a bad id.
        if (supportId <= 0) {
            showToastMessage("Support ticket not found")
            finish()
            return
        }
        // A null entry is the loading row; binding the list replaces it.
        chatAdapter.addItem(null)
        presenter?.fetchMessageDetails(supportId, 0)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
        // Clears any notification posted with tag TAG_SUPPORT and this ticket's id; cancel matches
        // only that exact tag and id pair.
        NotificationManagerCompat.from(this).cancel(MyMessagingService.TAG_SUPPORT, supportId)
        // Registered only while resumed: a registered receiver keeps the push service from posting
        // a system notification for this ticket.
        if (chatReceiver == null) {
            chatReceiver = ChatReceiver(chatRefreshListener)
        }
        // Listens on the ticket-specific action, which is CHAT_INTENT plus an underscore and the
        // id (id 42 gives CHAT_INTENT + "_42"), and on the plain CHAT_INTENT action.
        val filter = IntentFilter(ChatReceiver.CHAT_INTENT + "_" + supportId)
        filter.addAction(ChatReceiver.CHAT_INTENT)
        // LocalBroadcastManager delivers only broadcasts sent within this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver!!, filter)
    }

    override fun onPause() {
        super.onPause()
        chatReceiver?.also {
            // Paired with onResume so each resume registers afresh and broadcasts reach the screen
            // only while it is resumed.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    private fun refreshMessages() {
        // Set before the fetch, so the caller reloads its list even if this fetch fails.
        setResult(Activity.RESULT_OK)
        presenter?.fetchMessageDetails(supportId, 0)
    }

    private fun onClickSend() {
        // Whitespace-only input is trimmed to empty and sends nothing.
        val text = editMessage.text.toString().trim()
        if (text.isEmpty()) return
        // Disabled to block double sends. showAlertMessage turns it back on; otherwise the
        // presenter has to call btnSendEnabled(true).
        btnSendEnabled(false)
        presenter?.sendMessage(SendSupportRequest().apply {
            subjectId = supportId
            message = text
        })
    }

    private fun onClickCloseTicket() {
        // Asks first: only Yes sends STATUS_CLOSED to the presenter, and Cancel just dismisses.
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(R.string.close_ticket)
            .setMessage(R.string.msg_close_ticket)
            .setPositiveButton(R.string.yes) { _, _ ->
                presenter?.updateStatus(supportId, Constants.STATUS_CLOSED)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show()
    }

    /**
     * A closed ticket takes no more replies, so the reply box and the close button are hidden.
     */
    private fun onBindStatus(status: String?) {
        // A null status is shown as an empty string in the format.
        textStatus.text = getString(R.string.support_status, status ?: "")
        // Matched ignoring case, so any casing of STATUS_CLOSED counts as closed.
        val closed = Constants.STATUS_CLOSED.equals(status, true)
        layoutComposer.visibility = if (closed) View.GONE else View.VISIBLE
        btnCloseTicket.visibility = if (closed) View.GONE else View.VISIBLE
    }

    override fun onBindSupportDetail(detail: MessageDetail?) {
        supportActionBar?.title = detail?.messageType
        onBindStatus(detail?.status)
    }

    override fun onBindSupportDetails(list: List<MessageDetail>) {
        chatAdapter.addItems(list)
        // Jumps to the last index so the newest message is visible.
        rvChat.scrollToPosition(chatAdapter.itemCount - 1)
    }

    override fun updateStatus(message: String, status: String) {
        // Updates the views from the given status without refetching the conversation.
        setResult(Activity.RESULT_OK)
        showToastMessage(message)
        onBindStatus(status)
    }

    override fun clearMessage() {
        editMessage.setText("")
    }

    override fun addMessage(detail: MessageDetail) {
        setResult(Activity.RESULT_OK)
        // Appended locally without a refetch, then scrolled into view.
        chatAdapter.addItem(detail)
        rvChat.scrollToPosition(chatAdapter.itemCount - 1)
    }

    override fun messageNotFound(message: String) {
        // indexOf(null) finds the loading row, or returns -1 once it is gone, so the removal
        // happens at most once.
        val index = chatAdapter.list.indexOf(null)
        if (index >= 0) {
            chatAdapter.removeAt(index)
            chatAdapter.notifyItemRemoved(index)
        }
    }

    override fun btnSendEnabled(enabled: Boolean) {
        btnSend.isEnabled = enabled
    }

    override fun showAlertMessage(message: String?) {
        // Turns send back on first, so the user can retry after closing the dialog.
        btnSendEnabled(true)
        showInfoDialog(message)
    }
}

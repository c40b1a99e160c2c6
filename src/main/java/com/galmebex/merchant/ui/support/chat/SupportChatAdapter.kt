/*
 * Renders a support chat thread in a RecyclerView, choosing one of three row layouts per list
 * entry: user messages, admin messages, and a loading row that is stored as a null entry.
 * getItemViewType picks the layout from the entry, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder fills it from that same entry. Taps on a row's attachment label go
 * from the holder back to the adapter's onViewClick, which looks up the message and forwards it to
 * the optional external listener. The add methods change the single backing list and tell
 * RecyclerView what changed.
 */
package com.galmebex.merchant.ui.support.chat

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.text.util.LinkifyCompat
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.model.support.MessageDetail
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.helper.recyclerview.OnViewClickListener

/**
 * Acts as its own OnViewClickListener, so holders can report attachment taps without holding the
 * external listener. When that listener is null, taps do nothing.
 */
class SupportChatAdapter(
        private val context: Context,
        private val recyclerViewClickListener: OnRecyclerViewClickListener?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnViewClickListener {


    /**
     * Tint handed to each ProgressViewHolder when it is created.
     */
    private var primaryColor: Int = -1
    // A null entry stands for the loading indicator row
    val list: MutableList<MessageDetail?> = ArrayList()

    /**
     * Only attachment labels call this, and only admin and user rows have them, so the position
     * holds a non-null message and the !! relies on that.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        if (recyclerViewClickListener != null) {
            val item = getItem(position)!!
            recyclerViewClickListener.onItemViewClick(item, parent, view, position)
        }
    }

    fun getItem(position: Int): MessageDetail? {
        return list[position]
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Example: sentByAdmin 0 gives MSG_USER, while 1 or null both give MSG_ADMIN. A null entry
     * gives MSG_PROGRESS.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        if (item != null) {
            val sentByAdmin = item.sentByAdmin
            return if (sentByAdmin != null && sentByAdmin == 0) {
                MSG_USER
            } else {
                MSG_ADMIN
            }
        }
        return MSG_PROGRESS
    }

    /**
     * The view type values must match those returned by getItemViewType. Any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            MSG_ADMIN -> {
                AdminViewHolder(LayoutInflater.from(parent.context).inflate(
                        R.layout.admin_item_view, parent, false), this)
            }
            MSG_USER -> {
                UserViewHolder(LayoutInflater.from(parent.context).inflate(
                        R.layout.user_item_view, parent, false), this)
            }
            MSG_PROGRESS -> {
                ProgressViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.chat_progress_item_view,
                        parent, false), primaryColor)
            }
            else -> throw IllegalArgumentException("View Type not found")
        }
    }

    /**
     * Admin and user rows can use !! because getItemViewType chose those types only for non-null
     * entries.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is UserViewHolder -> {
                val item = getItem(position)!!
                holder.onBindView(item)
            }
            is AdminViewHolder -> {
                val item = getItem(position)!!
                holder.onBindView(item)
            }
            is ProgressViewHolder -> {
                holder.onBindView(getItem(position))
            }
            else -> {

            }
        }

    }

    companion object {
        const val MSG_ADMIN: Int = 0
        const val MSG_USER: Int = 1
        const val MSG_PROGRESS: Int = 2
        const val EXHIBITOR = "Exhibitor"
        const val VISITOR = "Visitor"
    }

    /**
     * Appends after the existing entries and redraws the whole list instead of animating the new
     * rows.
     */
    fun addAllItem(list: List<MessageDetail>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Replaces every entry, including any loading row, with the given messages.
     */
    fun addItems(list: List<MessageDetail>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Passing null appends the loading row. After the add, itemCount - 1 is the new index: with 3
     * entries, the item lands at index 3 and is reported there.
     */
    fun addItem(item: MessageDetail?) {
        list.add(item)
        notifyItemInserted(itemCount - 1)
    }

    /**
     * The position must be within 0 to the current size, or list.add throws.
     */
    fun addItemAt(position: Int, item: MessageDetail) {
        list.add(position, item)
        notifyItemInserted(position)
    }

    fun removeAt(position: Int) {
        list.removeAt(position)
    }

    /**
     * Row for admin-side messages, with a fixed sender label and an underlined attachment link
     * that shows only when the message has an attachment.
     */
    inner class AdminViewHolder(view: View, onViewClickListener: OnViewClickListener) : RecyclerView.ViewHolder(view) {
        private val textName: TextView = view.findViewById(R.id.text_receiver_name)
        private val textDate: TextView = view.findViewById(R.id.text_receiver_date)
        private val textMessage: TextView = view.findViewById(R.id.text_msg_content)
        /**
         * The listener is attached once per holder, not on each bind, so it reads the current
         * adapterPosition at tap time.
         */
        private val textAttachment: TextView = view.findViewById<TextView>(R.id.text_attachment).also {
            it.setOnClickListener {
                val position = adapterPosition
                // adapterPosition is NO_POSITION while the holder is not tied to an entry, for
                // example during removal, and a tap is then ignored.
                if (position != RecyclerView.NO_POSITION) {
                    onViewClickListener.onViewClick((itemView as ViewGroup), it, position)
                }
            }
        }

        init {
            val content = SpannableString("See Attachment")
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            textAttachment.setText(content, TextView.BufferType.SPANNABLE)
            // Spannable.Factory normally copies text into a new SpannableString. This one returns
            // text that is already Spannable as-is, so setText with SPANNABLE avoids that copy.
            textMessage.setSpannableFactory(object : Spannable.Factory() {
                override fun newSpannable(text: CharSequence?): Spannable {
                    return text as? Spannable ?: super.newSpannable(text)
                }
            })
        }

        fun onBindView(item: MessageDetail) {
            // Every admin message shows the same fixed sender label.
            textName.text = "Acme Team"
            textMessage.setText(item.message, TextView.BufferType.SPANNABLE)
            val attachment = item.attachment
            textAttachment.visibility = if (attachment.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Runs after setText so the link spans are added to the text the view now holds.
            LinkifyCompat.addLinks(textMessage, Linkify.ALL)
            textDate.text = item.createdDateTime
        }
    }

    /**
     * Row for user-side messages. It matches the admin row except that the sender label comes from
     * the message's branch or brand.
     */
    inner class UserViewHolder(view: View, onViewClickListener: OnViewClickListener) : RecyclerView.ViewHolder(view) {
        private val textName: TextView = view.findViewById(R.id.text_sender_name)
        private val textDate: TextView = view.findViewById(R.id.text_sender_date)
        private val textMessage: TextView = view.findViewById(R.id.text_msg_content)
        private val textAttachment: TextView = view.findViewById<TextView>(R.id.text_attachment).also {
            it.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onViewClickListener.onViewClick((itemView as ViewGroup), it, position)
                }
            }
        }

        init {
            val content = SpannableString("See Attachment")
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            textAttachment.setText(content, TextView.BufferType.SPANNABLE)
            textMessage.setSpannableFactory(object : Spannable.Factory() {
                override fun newSpannable(text: CharSequence?): Spannable {
                    return text as? Spannable ?: super.newSpannable(text)
                }
            })
        }

        fun onBindView(item: MessageDetail) {
            // A null branchId counts as 0. Example: branchId 5 shows branchName, while 0 or null
            // shows brandName.
            val branchId = item.branchId ?: 0
            textName.text = if (branchId > 0) item.branchName else item.brandName
            textMessage.setText(item.message, TextView.BufferType.SPANNABLE)
            LinkifyCompat.addLinks(textMessage, Linkify.ALL)
            val attachment = item.attachment
            textAttachment.visibility = if (attachment.isNullOrEmpty()) View.GONE else View.VISIBLE
            textDate.text = item.createdDateTime
        }
    }

    /**
     * Loading row. Its only setup is tinting the spinner, so binding has nothing to fill.
     */
    inner class ProgressViewHolder(view: View, private val primaryColor: Int) : RecyclerView.ViewHolder(view) {
        private val progressBar = view.findViewById<ProgressBar>(R.id.progressBar1).also {
            val drawable: Drawable? = it.indeterminateDrawable
            // SRC_ATOP paints the tint over the drawable's opaque pixels and keeps its shape. The
            // !! requires the layout's progress bar to have an indeterminate drawable.
            drawable!!.colorFilter = PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP)

        }

        fun onBindView(item: MessageDetail?) {

        }
    }
}

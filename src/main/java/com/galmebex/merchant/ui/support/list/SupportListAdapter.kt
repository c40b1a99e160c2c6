/*
 * Displays SupportDetail records as rows showing title, message and date, with unread entries
 * titled in bold. Each row tap goes from the holder's click listener back through the adapter. The
 * adapter turns the position into its item and hands it to the outer RecyclerView click listener.
 */
package com.galmebex.merchant.ui.support.list

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.galmebex.merchant.R
import com.galmebex.merchant.dao.model.support.SupportDetail
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.helper.recyclerview.OnViewClickListener

/**
 * The adapter is its own OnViewClickListener, so row clicks from every holder arrive at
 * onViewClick below.
 */
class SupportListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) :
    BaseRecyclerViewAdapter<SupportDetail,
        BaseRecyclerViewHolder<SupportDetail>>(context, onRecyclerViewClickListener), OnViewClickListener {

    /**
     * Looks up the SupportDetail at the tapped position before forwarding it. Nothing is forwarded
     * when no outer listener was supplied.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<SupportDetail> {
        val rowView = inflater.inflate(R.layout.support_item_view, parent, false)
        // Every row uses the same layout, so viewType is ignored. Passing this makes the adapter
        // the holder's click listener.
        return NotificationViewHolder(rowView, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<SupportDetail>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    inner class NotificationViewHolder(view: View, onViewClickListener: OnViewClickListener) :
        BaseRecyclerViewHolder<SupportDetail>(view, onViewClickListener) {

        private var textTitle: TextView
        private var textDescription: TextView
        private var textDate: TextView


        init {
            textTitle = view.findViewById(R.id.text_title)
            textDescription = view.findViewById(R.id.text_description)
            textDate = view.findViewById(R.id.text_date)

            val itemView = view.findViewById<View>(R.id.item_view)
            // Only the item_view child is wired for taps, not the whole row root.
            itemView.setOnClickListener {
                onItemClick(it)
            }
        }

        private fun onItemClick(view: View) {
            val position = adapterPosition
            // The adapter position is NO_POSITION when the row was removed or a layout is pending,
            // so there is no item to look up.
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            // The row root is passed as the parent, and view is the tapped item_view.
            onViewClickListener?.onViewClick(itemView as ViewGroup, view, position)
        }

        override fun onBindViewHolder(item: SupportDetail, position: Int) {
            textTitle.text = item.messageType
            textDescription.text = item.message
            textDate.text = item.createdDateTime

            // Holders are recycled, so the typeface is set in both cases. Setting only BOLD would
            // leave a reused read row still bold.
            textTitle.setTypeface(null, if (item.isRead) Typeface.NORMAL else Typeface.BOLD)

        }
    }

}

/*
 * Adapts NotificationDetail items to rows showing title, HTML-formatted message and date, with
 * unread titles in bold. Clicks travel from each row's item_view to the view holder, which passes
 * its adapter position to the adapter acting as OnViewClickListener. The adapter looks up the item
 * and forwards it to the listener it was built with.
 */
package com.galmebex.merchant.ui.notification

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galmebex.merchant.R
import com.galmebex.merchant.dao.model.notification.NotificationDetail
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.helper.recyclerview.OnViewClickListener

class NotificationListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) : BaseRecyclerViewAdapter<NotificationDetail, BaseRecyclerViewHolder<NotificationDetail>>(context, onRecyclerViewClickListener), OnViewClickListener {

	override fun onViewClick(parent: ViewGroup?, view: android.view.View, position: Int) {
		// The position comes from a holder already checked against NO_POSITION, so getItem is
		// called with a live position.
		onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<NotificationDetail> {
		// The adapter passes itself as each holder's click listener.
		return NotificationViewHolder(inflater.inflate(R.layout.notification_item_view, parent, false), this)
	}

	override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<NotificationDetail>, position: Int) {
		viewHolder.onBindViewHolder(getItem(position), position)
	}

	inner class NotificationViewHolder(view: android.view.View, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<NotificationDetail>(view, onViewClickListener) {

		private var textTitle: TextView
		private var textDescription: TextView
		private var textDate: TextView

		init {
			textTitle = view.findViewById(R.id.text_title)
			textDescription = view.findViewById(R.id.text_description)
			textDate = view.findViewById(R.id.text_date)

			val itemView = view.findViewById<android.view.View>(R.id.item_view)
			itemView.setOnClickListener { v -> onItemClick(v) }
		}

		private fun onItemClick(v: android.view.View) {
			val adapterPosition = adapterPosition
			// NO_POSITION means the holder is no longer tied to an item, for example while it is
			// being removed, so the click is dropped.
			if (adapterPosition == RecyclerView.NO_POSITION) {
				return
			}
			// The root itemView is cast to ViewGroup, so the item layout's root must be a
			// ViewGroup.
			onViewClickListener?.onViewClick(itemView as ViewGroup, v, adapterPosition)
		}

		override fun onBindViewHolder(item: NotificationDetail, position: Int) {
			textTitle.text = item.title
			val description: Spanned?
			description = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Html.fromHtml(item.message, Html.FROM_HTML_MODE_LEGACY)
			}
			else {
				@Suppress("DEPRECATION")
				Html.fromHtml(item.message)
			}
			textDescription.setText(description, TextView.BufferType.SPANNABLE)
			textDate.text = item.createdDateTime
			textTitle.setTypeface(null, if (item.isRead) Typeface.NORMAL else Typeface.BOLD)
		}
	}
}

/*
 * Shows gift records in a RecyclerView and filters them by a search keyword. Each gift's status
 * string becomes a view type, and that type is passed to the view holder when it is created, so
 * the status icon and its colored circle are set once per holder. Binding fills the text fields
 * and thumbnail from the item at each position. Clicks on a row's options icon reach the adapter,
 * which is the holders' click listener and forwards the gift at that position to the optional
 * outer listener. searchData rebuilds the shown list from the backup list and redraws everything.
 */
package com.galmebex.merchant.ui.gift.redeemed

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.model.GiftStatus
import com.galmebex.merchant.dao.model.bg.gift.BgGiftDetail
import com.galmebex.merchant.extension.inflateView
import com.galmebex.merchant.extension.onBindThumbnailImage
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.helper.recyclerview.OnViewClickListener
import com.galmebex.merchant.utils.DrawableUtil
import java.util.Locale

class RedeemedGiftAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener?
) : BaseRecyclerViewAdapter<BgGiftDetail, BaseRecyclerViewHolder<BgGiftDetail>>(
    context, onRecyclerViewClickListener
),
    OnViewClickListener {

    /**
     * Maps the gift's status string to one of the companion constants; an unknown or null status
     * gives type 0, which the holder draws as a plain white circle.
     */
    override fun getItemViewType(position: Int): Int {
        val gift = items[position]
        return when (gift.giftStatus) {
            GiftStatus.VALID.status -> ACTIVE_STATUS
            GiftStatus.CANCELLED.status -> CANCELLED_STATUS
            GiftStatus.REDEEMED.status -> REDEEMED_STATUS
            else -> 0
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<BgGiftDetail> {
        // The view type goes to the holder so its status icon matches the item; RecyclerView
        // reuses a holder only for items of the same view type, so the icon does not need to be
        // set again on bind.
        return RedeemedGiftViewHolder(
            parent.inflateView(inflater, R.layout.redeemed_bg_gift_item_view),
            viewType,
            this
        )
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<BgGiftDetail>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // Reached from a holder's options icon; if the outer listener is null, the click is
        // dropped.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    fun searchData(keyword: String) {
        // The keyword is lowercased with the default locale and stripped of spaces and control
        // characters at both ends, then stored in the filter field.
        val filter = keyword.lowercase(Locale.getDefault()).trim { it <= ' ' }
        this.filter = filter
        list.clear()
        // An empty filter brings back every backed-up gift.
        if (filter.isEmpty()) {
            list.addAll(backupList)
        } else {
            for (gift in backupList) {
                var include = false
                // A gift is kept if its full name, ID or offer title matches, checked in that
                // order. The name joins first and last name with a space, so a filter can span
                // both, and "n l" matches Ann Lee. The name and title tests ignore case. The ID
                // must start with the filter, so "12" matches 1234 but not 5123.
                val name = (gift.appUser?.firstName ?: "") + " " + (gift.appUser?.lastName ?: "")
                if (name.contains(filter, ignoreCase = true)) {
                    include = true
                } else if (gift.id != null && gift.id!!.toString().startsWith(filter)) {
                    include = true
                } else if (gift.bgOffer?.offerTitle?.contains(
                        filter,
                        ignoreCase = true
                    ) == true
                ) {
                    include = true
                }
                if (include) list.add(gift)
            }
        }
        // The whole list is redrawn because filtering can change items at any position.
        notifyDataSetChanged()
    }

    class RedeemedGiftViewHolder(
        view: View, viewType: Int,
        onViewClickListener: OnViewClickListener?
    ) :
        BaseRecyclerViewHolder<BgGiftDetail>(view, onViewClickListener) {

        private val imgOffer: ImageView = view.findViewById(R.id.img_offer)
        private val textUsername: TextView = view.findViewById(R.id.text_user_name)
        private val textOfferTitle: TextView = view.findViewById(R.id.text_offer_title)
        private val textIssueDate: TextView = view.findViewById(R.id.text_issue_date)
        private val textStatus: TextView = view.findViewById(R.id.text_status)
        private val imgStatus: ImageView = view.findViewById<ImageView>(R.id.img_status).apply {
            bindStatus(viewType, this)
        }
        private val textGiftId: TextView = view.findViewById(R.id.text_gift_id)
        private val imgOption: ImageView = view.findViewById<ImageView>(R.id.img_options).apply {
            this.setOnClickListener { onClickPerform(it) }
        }

        /**
         * Sets the icon and oval background color for the three known statuses; type 0 only sets a
         * white oval background and leaves the image unchanged.
         */
        private fun bindStatus(viewType: Int, view: ImageView) {
            when (viewType) {
                ACTIVE_STATUS -> {
                    view.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_done_white))
                    val background = DrawableUtil.getOvalShapeDrawable(ContextCompat.getColor(view.context, R.color.heart_active))
                    view.background = background
                }
                REDEEMED_STATUS -> {
                    view.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_gift))
                    val background = DrawableUtil.getOvalShapeDrawable(ContextCompat.getColor(view.context, R.color.heart_redeemed))
                    view.background = background
                }
                CANCELLED_STATUS -> {
                    view.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_close_24dp))
                    val background = DrawableUtil.getOvalShapeDrawable(ContextCompat.getColor(view.context, R.color.heart_cancelled))
                    view.background = background
                }
                else -> {
                    view.background = DrawableUtil.getOvalShapeDrawable(Color.WHITE)
                }
            }
        }

        override fun onBindViewHolder(item: BgGiftDetail, position: Int) {
            textGiftId.text = item.id.toString()
            // A missing name part becomes an empty string, so a user with no last name shows as
            // the first name followed by a trailing space.
            textUsername.text = String.format("%s %s", item.appUser?.firstName ?: "", item.appUser?.lastName ?: "")
            textOfferTitle.text = item.bgOffer?.offerTitle
            textIssueDate.text = item.updatedDateTime
            textStatus.text = item.giftStatus
            imgOffer.onBindThumbnailImage(item.giftImage)
        }

    }

    /**
     * Type 0, which getItemViewType returns for unknown statuses, matches none of these and falls
     * to the else branch of bindStatus.
     */
    companion object {
        const val ACTIVE_STATUS = 1
        const val CANCELLED_STATUS = 2
        const val REDEEMED_STATUS = 3
    }
}

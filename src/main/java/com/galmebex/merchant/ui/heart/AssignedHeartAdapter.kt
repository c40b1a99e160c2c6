/*
 * Shows assigned hearts in a list, one row layout per heart, with the status badge chosen by view
 * type. getItemViewType turns the heart's status string into a view type, and onCreateViewHolder
 * passes that type to a new HeartViewHolder, which paints the badge once. onBindViewHolder then
 * fills the text fields for each position. searchData rebuilds the shown list from backupList, and
 * clicks on a row's options icon come back through onViewClick to the outer listener.
 */
package com.galmebex.merchant.ui.heart

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.model.HeartStatus
import com.galmebex.merchant.dao.model.heart.HeartDetail
import com.galmebex.merchant.extension.inflateView
import com.galmebex.merchant.extension.onBindThumbnailImage
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.helper.recyclerview.OnViewClickListener
import com.galmebex.merchant.utils.DrawableUtil
import java.util.Locale

class AssignedHeartAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
    BaseRecyclerViewAdapter<HeartDetail, BaseRecyclerViewHolder<HeartDetail>>(context, onRecyclerViewClickListener),
    OnViewClickListener {

    /**
     * View type ids, one per status; 0 is used for any status string that matches none of them and
     * gets a plain white badge.
     */
    companion object {
        const val ACTIVE_STATUS = 1
        const val REDEEMED_STATUS = 3
        const val CANCELLED_STATUS = 2
    }

    /**
     * The badge is set when the holder is created, so each status needs its own view type for
     * RecyclerView to reuse a holder only for rows of the same status. Example: a status equal to
     * HeartStatus.CANCELLED.status gives 2, which selects the close icon on the heart_cancelled
     * oval.
     */
    override fun getItemViewType(position: Int): Int {
        val heartDetail = items.get(position)
        return when {
            heartDetail.heartStatus == HeartStatus.ACTIVE.status  -> ACTIVE_STATUS
            heartDetail.heartStatus == HeartStatus.CANCELLED.status -> CANCELLED_STATUS
            heartDetail.heartStatus == HeartStatus.REDEEMED.status -> REDEEMED_STATUS
            else                                             -> 0
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<HeartDetail> {
        return HeartViewHolder(
            parent.inflateView(inflater, R.layout.assigned_heart_item_view),
            viewType,
            this
        )
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<HeartDetail>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    /**
     * Forwards the clicked view with the item at that position; when no outer listener was given,
     * the click is dropped.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    /**
     * Filters in place: list is cleared and refilled from backupList, and filter keeps the
     * normalized keyword. Trimming removes every leading and trailing char up to the space char,
     * so an all-blank keyword counts as empty and restores every heart.
     */
    fun searchData(keyword: String) {
        val searchKeyword = keyword.lowercase(Locale.getDefault()).trim { it <= ' ' }
        filter = searchKeyword
        list.clear()
        if (searchKeyword.isEmpty()) {
            list.addAll(backupList)
        } else {
            // Matches on full user name, heart id prefix or offer title
            for (i in backupList.indices) {
                val heart = backupList[i]
                // Name and title match anywhere, ignoring case, but the id must start with the
                // keyword: with keyword "12", id 1234 matches and id 3412 does not. A heart with
                // no user is matched against a lone space, and a null id or title never matches.
                if ((heart.appUser?.firstName.orEmpty() + " " + heart.appUser?.lastName.orEmpty())
                        .contains(searchKeyword, true)
                    || (heart.id?.toString()?.startsWith(searchKeyword) == true)
                    || ((heart.bgOffer?.offerTitle?.contains(searchKeyword, true)) == true)
                ) {
                    list.add(heart)
                }
            }
        }
        // The whole list can change, so every row is rebound.
        notifyDataSetChanged()
    }

    /**
     * Holds one row's views; viewType is used only while constructing, to set the status badge,
     * and is not kept.
     */
    class HeartViewHolder(
        view: View,
        viewType: Int,
        onViewClickListener: OnViewClickListener?
    ) : BaseRecyclerViewHolder<HeartDetail>(view, onViewClickListener) {

        private val imgOffer: ImageView = view.findViewById(R.id.img_offer)
        private val textHeartId: TextView = view.findViewById(R.id.text_heart_id)
        private val textUsername: TextView = view.findViewById(R.id.text_user_name)
        private val textOfferTitle: TextView = view.findViewById(R.id.text_offer_title)
        private val textIssueDate: TextView = view.findViewById(R.id.text_issue_date)
        private val textStatus: TextView = view.findViewById(R.id.text_status)
        private val giftContainer: ViewGroup = view.findViewById(R.id.gift_container)
        private val textGiftId: TextView = view.findViewById(R.id.text_gift_id)
        /**
         * The badge is drawn here, once per holder, so onBindViewHolder never touches it.
         */
        private val imgStatus: ImageView = view.findViewById<ImageView>(R.id.img_status)
            .also { bindStatus(viewType, it) }
        /**
         * Options clicks pass the icon to the base holder's onClickPerform; the adapter is given
         * as this holder's OnViewClickListener.
         */
        private val imgOption: ImageView = view.findViewById<ImageView>(R.id.img_options)
            .apply {
                setOnClickListener {
                    onClickPerform(this)
                }
            }

        private fun bindStatus(viewType: Int, view: ImageView) {
            with(view) {
                when (viewType) {
                    ACTIVE_STATUS    -> {
                        setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_done_white
                            )
                        )
                        background = DrawableUtil.getOvalShapeDrawable(
                            ContextCompat.getColor(
                                context,
                                R.color.heart_active
                            )
                        )
                    }
                    CANCELLED_STATUS -> {
                        setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_close_24dp
                            )
                        )
                        background = DrawableUtil.getOvalShapeDrawable(
                            ContextCompat.getColor(
                                context,
                                R.color.heart_cancelled
                            )
                        )
                    }
                    REDEEMED_STATUS  -> {
                        setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_gift
                            )
                        )
                        background = DrawableUtil.getOvalShapeDrawable(
                            ContextCompat.getColor(
                                context,
                                R.color.heart_redeemed
                            )
                        )
                    }
                    else             -> {
                        // Unknown status: no icon is set, only a white oval.
                        background = DrawableUtil.getOvalShapeDrawable(Color.WHITE)
                    }
                }
            }
        }

        /**
         * Fills the text for each row; a missing user name part becomes an empty string, so a
         * heart with no user shows a single space.
         */
        override fun onBindViewHolder(item: HeartDetail, position: Int) {
            textHeartId.text = item.id.toString()
            textUsername.text = String.format(
                "%s %s",
                item.appUser?.firstName.orEmpty(), item.appUser?.lastName.orEmpty()
            )
            textOfferTitle.text = item.bgOffer?.offerTitle
            textIssueDate.text = item.updatedDateTime
            textStatus.text = item.heartStatus
            imgOffer.onBindThumbnailImage(item.bgOffer?.offerImage)
            // The gift row appears only when giftIds holds text.
            giftContainer.visibility = if (item.giftIds.isNullOrEmpty()) View.GONE else View.VISIBLE
            textGiftId.text = item.giftIds
        }
    }
}

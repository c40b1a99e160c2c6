/*
 * Shows a mixed list of gift records and point records in a RecyclerView, with a separate row
 * layout and holder for each kind. getItemViewType maps each item to a status code,
 * onCreateViewHolder picks the holder from that code, and onBindViewHolder hands the item to the
 * holder, which casts it back to its own type. searchData rebuilds the visible list from
 * backupList, both held by the base adapter, and stores the keyword in filter. Clicks on a row's
 * options icon reach onViewClick, which forwards the item at that position to the outer listener.
 */
package com.galmebex.merchant.ui.promotion

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.model.standard.gift.StdGiftDetail
import com.galmebex.merchant.dao.model.standard.point.StandardPoint
import com.galmebex.merchant.extension.inflateView
import com.galmebex.merchant.extension.onBindThumbnailImage
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.helper.recyclerview.OnViewClickListener
import com.galmebex.merchant.utils.DrawableUtil
import java.util.Locale

/**
 * Promotion List adapter
 */
class PromotionGiftAdapter(context: Context, listener: OnRecyclerViewClickListener?) :
    BaseRecyclerViewAdapter<Any, BaseRecyclerViewHolder<Any>>(context, listener), OnViewClickListener {

    /**
     * View type codes; 0 is left for gift statuses not listed here and for items of any other
     * type.
     */
    companion object {
        const val ACTIVE_STATUS = 1
        const val CANCELLED_STATUS = 2
        const val REDEEMED_STATUS = 3
        const val POINTS_STATUS = 4
    }

    /**
     * For example, a StdGiftDetail with giftStatus "Cancelled" gives 2, and a StandardPoint gives
     * 4. The status strings match case-sensitively, so "valid" falls through to 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = getItems()[position]) {
            is StdGiftDetail -> {
                when (item.giftStatus) {
                    "Valid" -> ACTIVE_STATUS
                    "Cancelled" -> CANCELLED_STATUS
                    "Redeemed" -> REDEEMED_STATUS
                    else -> 0
                }
            }
            is StandardPoint -> POINTS_STATUS
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Any> {
        // Every code other than POINTS_STATUS, including 0, gets the gift layout; viewType is
        // passed in so the holder sets its status icon once, when it is built.
        val holder = if (viewType != POINTS_STATUS) {
            PromotionViewHolder(parent.inflateView(inflater, R.layout.promotion_item_view), viewType, this)
        } else {
            StandardPointViewHolder(parent.inflateView(inflater, R.layout.point_item_view), this)
        }
        return holder
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<Any>, position: Int) {
        val item = getItem(position)
        viewHolder.onBindViewHolder(item, position)
    }

    /**
     * The adapter serves as the holders' OnViewClickListener, so it turns a position back into an
     * item before notifying the screen's listener, which may be null.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    /**
     * An item is kept if the keyword appears anywhere in the user's full name or the offer title,
     * ignoring case, or if the id starts with it. For example, " 12 " becomes "12" and keeps ids
     * 12 and 120 but not 312.
     */
    fun searchData(keyword: String) {
        val searchKeyword = keyword.lowercase(Locale.getDefault()).trim()
        filter = searchKeyword
        // The list is cleared before it is refilled, so items already shown never repeat, and a
        // blank keyword restores backupList in full.
        list.clear()
        if (searchKeyword.isEmpty()) {
            list.addAll(backupList)
        } else {
            // Items that are neither of the two types are dropped whenever a keyword is set.
            for (eachItem in backupList) {
                if (eachItem is StdGiftDetail) {
                    // With no appUser the name reads " ", so only the id and the title can match.
                    if ("${eachItem.appUser?.firstName ?: ""} ${eachItem.appUser?.lastName ?: ""}".contains(
                            searchKeyword,
                            true
                        ) ||
                        eachItem.id?.toString()?.startsWith(searchKeyword) == true ||
                        eachItem.standardOffer?.offerTitle?.contains(searchKeyword, true) == true
                    ) {
                        list.add(eachItem)
                    }
                } else if (eachItem is StandardPoint) {
                    if ("${eachItem.appUser?.firstName ?: ""} ${eachItem.appUser?.lastName ?: ""}".contains(
                            searchKeyword,
                            true
                        ) ||
                        eachItem.id?.toString()?.startsWith(searchKeyword) == true ||
                        eachItem.standardOffer?.offerTitle?.contains(searchKeyword, true) == true
                    ) {
                        list.add(eachItem)
                    }
                }
            }
        }
        // The whole list is refreshed, since any number of rows may have been added or removed.
        notifyDataSetChanged()
    }

    /**
     * Row for a StandardPoint, which has no status icon.
     */
    class StandardPointViewHolder(view: View, listener: OnViewClickListener) :
        BaseRecyclerViewHolder<Any>(view, listener) {
        private val imgOffer: ImageView = view.findViewById(R.id.img_offer)
        private val textUsername: TextView = view.findViewById(R.id.text_user_name)
        private val textOfferTitle: TextView = view.findViewById(R.id.text_offer_title)
        private val textIssueDate: TextView = view.findViewById(R.id.text_issue_date)
        private val textPoints: TextView = view.findViewById(R.id.text_points)
        private val textGiftId: TextView = view.findViewById(R.id.text_tn_id)
        /**
         * Only the options icon is wired to a click; onClickPerform comes from the base holder.
         */
        private val imgOption: ImageView = view.findViewById<ImageView>(R.id.img_options).apply {
            setOnClickListener(this@StandardPointViewHolder::onClickPerform)
        }

        override fun onBindViewHolder(item: Any, position: Int) {
            item as StandardPoint
            textGiftId.text = "${item.id}"
            // For example, points of 50 shows "AED 50".
            textPoints.text = String.format("AED %s", item.points)
            // Falls back to black when the item carries no color.
            textPoints.setTextColor(item.pointColor ?: Color.BLACK)
            textUsername.text = String.format("%s %s", item.appUser?.firstName ?: "", item.appUser?.lastName ?: "")
            textOfferTitle.text = item.standardOffer?.offerTitle
            textIssueDate.text = item.updatedDateTime
            imgOffer.onBindThumbnailImage(item.standardOffer?.offerImage)
        }
    }

    /**
     * Row for a StdGiftDetail; the viewType fixes its status icon for the whole life of the
     * holder.
     */
    class PromotionViewHolder(view: View, viewType: Int, listener: OnViewClickListener) :
        BaseRecyclerViewHolder<Any>(view, listener) {
        private val imgOffer: ImageView = view.findViewById(R.id.img_offer)
        private val textUsername: TextView = view.findViewById(R.id.text_user_name)
        private val textOfferTitle: TextView = view.findViewById(R.id.text_offer_title)
        private val textIssueDate: TextView = view.findViewById(R.id.text_issue_date)
        private val textStatus: TextView = view.findViewById(R.id.text_status)
        private val textGiftId: TextView = view.findViewById(R.id.text_gift_id)
        /**
         * The icon is set once per holder, which is enough because RecyclerView only reuses a
         * holder for items of the same view type; bindStatus is not called again in
         * onBindViewHolder.
         */
        private val imgStatus: ImageView = view.findViewById<ImageView>(R.id.img_status).apply {
            bindStatus(viewType, this)
        }
        private val imgOption: ImageView = view.findViewById<ImageView>(R.id.img_options).apply {
            setOnClickListener(this@PromotionViewHolder::onClickPerform)
        }

        /**
         * Each known status sets an icon on a colored oval, and any other code gets a plain white
         * oval with no icon set.
         */
        private fun bindStatus(viewType: Int, view: ImageView) {
            when (viewType) {
                ACTIVE_STATUS -> {
                    view.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_done_white))
                    view.background = DrawableUtil.getOvalShapeDrawable(
                        ContextCompat.getColor(view.context, R.color.heart_active)
                    )
                }
                CANCELLED_STATUS -> {
                    view.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_close_24dp))
                    view.background = DrawableUtil.getOvalShapeDrawable(
                        ContextCompat.getColor(view.context, R.color.heart_cancelled)
                    )
                }
                REDEEMED_STATUS -> {
                    view.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_gift))
                    view.background = DrawableUtil.getOvalShapeDrawable(
                        ContextCompat.getColor(view.context, R.color.heart_redeemed)
                    )
                }
                else -> view.background = DrawableUtil.getOvalShapeDrawable(Color.WHITE)
            }
        }

        /**
         * The status text shows giftStatus as given, while the icon comes from the view type that
         * was mapped from that same string.
         */
        override fun onBindViewHolder(item: Any, position: Int) {
            item as StdGiftDetail
            textGiftId.text = "${item.id}"
            textUsername.text = String.format("%s %s", item.appUser?.firstName ?: "", item.appUser?.lastName ?: "")
            textOfferTitle.text = item.standardOffer?.offerTitle
            textIssueDate.text = item.updatedDateTime
            textStatus.text = item.giftStatus
            imgOffer.onBindThumbnailImage(item.standardOffer?.offerImage)
        }

    }
}

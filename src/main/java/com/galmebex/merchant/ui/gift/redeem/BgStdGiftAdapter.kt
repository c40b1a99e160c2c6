/*
 * Shows a mixed list of BgGiftDetail and StdGiftDetail items in a RecyclerView, choosing a row
 * layout for each item. getItemViewType turns each item into a resource id used as its view type.
 * onCreateViewHolder builds a PointViewHolder for the points type and a GiftViewHolder for any
 * other type, passing that type on so the gift row can pick its icon. Each holder sends clicks on
 * its lin_gift_data view to onViewClick, which looks up the item by position and hands it to the
 * optional listener.
 */
package com.galmebex.merchant.ui.gift.redeem

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.model.EStandardType
import com.galmebex.merchant.dao.model.bg.gift.BgGiftDetail
import com.galmebex.merchant.dao.model.standard.gift.StdGiftDetail
import com.galmebex.merchant.extension.inflateView
import com.galmebex.merchant.extension.onBindThumbnailImage
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.helper.recyclerview.OnViewClickListener
import com.galmebex.merchant.utils.DrawableUtil

class BgStdGiftAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
    BaseRecyclerViewAdapter<Any, BaseRecyclerViewHolder<Any>>(context, onRecyclerViewClickListener),
    OnViewClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Any> {
        // Only R.id.point_based_id gets the point layout. Every other type gets the gift layout
        // and keeps its viewType, including whatever super.getItemViewType returns for items of
        // neither class.
        return if (viewType != R.id.point_based_id) {
            GiftViewHolder(
                parent.inflateView(inflater, R.layout.redeem_gift_item_view),
                viewType,
                this
            )
        } else {
            PointViewHolder(
                parent.inflateView(inflater, R.layout.redeem_point_item_view),
                this
            )
        }
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<Any>, position: Int) {
        // Binding is left to the holder, which casts or type-checks the Any item itself.
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    /**
     * Resource ids serve as view type values. For example, a StdGiftDetail whose
     * standardOffer.standardType equals EStandardType.POINTS.type maps to point_based_id, a
     * StdGiftDetail with any other type maps to deal_std_type_id, and every BgGiftDetail maps to
     * deal_bg_type_id.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        if (item is BgGiftDetail) {
            return R.id.deal_bg_type_id
        } else if (item is StdGiftDetail) {
             return if (item.standardOffer?.standardType == EStandardType.POINTS.type) {
                R.id.point_based_id
            } else {
                R.id.deal_std_type_id
            }
        }
        return super.getItemViewType(position)
    }

    /**
     * Clicks from both holder kinds end here. Nothing happens when the adapter was built with a
     * null listener.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.run {
            onItemViewClick(getItem(position), parent, view, position)
        }
    }

    /**
     * Built only for point_based_id, which getItemViewType returns only for a StdGiftDetail, so
     * the cast in onBindViewHolder matches the items this holder receives.
     */
    class PointViewHolder(view: View, onViewClickListener: OnViewClickListener?) :
        BaseRecyclerViewHolder<Any>(view, onViewClickListener) {
        private var textId: TextView = view.findViewById(R.id.text_id)
        private var textPoints: TextView = view.findViewById(R.id.text_points)
        private var imgPromotion: ImageView = view.findViewById(R.id.img_promotion)
        private var textPromotion: TextView = view.findViewById(R.id.text_promotion_name)
        private var imgStatus: ImageView = view.findViewById(R.id.img_status)
        private var textExpiryDate: TextView = view.findViewById(R.id.text_date_time)
        private var textStatus: TextView = view.findViewById(R.id.text_status)

        init {
            view.findViewById<View>(R.id.lin_gift_data).setOnClickListener { onClickPerform(it) }
        }

        override fun onBindViewHolder(item: Any, position: Int) {
            item as StdGiftDetail
            textId.text = "${item.id}"
            imgPromotion.onBindThumbnailImage(item.standardOffer?.offerImage)
            textPromotion.text = item.standardOffer?.offerTitle

            // The balance goes through %s, so a null balance prints as the text null.
            textPoints.text = String.format("Points Balance: AED %s", item.pointBalance)

            // A null expiry date leaves the label with nothing after the colon.
            textExpiryDate.text = String.format("Valid Until: %s", item.expiredDateTime ?: "")
            textStatus.text = item.giftStatus
            // The status icon and its oval background are set in a runnable posted to the view, so
            // they apply after the current bind call returns.
            imgStatus.post {
                // A drawable is set only for a positive id. With a null or zero id, the image is
                // cleared, so a recycled row shows no earlier item's icon.
                if ((item.statusDrawable ?: 0) > 0) {
                    imgStatus.setImageDrawable(ContextCompat.getDrawable(itemView.context, item.statusDrawable ?: 0))
                } else imgStatus.setImageDrawable(null)
                // statusColor is passed to ContextCompat.getColor, so it must hold a color
                // resource id.
                imgStatus.background = DrawableUtil.getOvalShapeDrawable(ContextCompat.getColor(itemView.context, item.statusColor))
            }
        }
    }

    /**
     * Serves both BgGiftDetail and StdGiftDetail rows. The viewType given at creation fixes the
     * open_product icon for the holder's lifetime, and RecyclerView reuses a holder only for items
     * of that same view type.
     */
    class GiftViewHolder(view: View, private val viewType : Int, onViewClickListener: OnViewClickListener?) :
        BaseRecyclerViewHolder<Any>(view, onViewClickListener) {

        private var textId: TextView = view.findViewById(R.id.text_id)
        private var imgOffer: ImageView = view.findViewById(R.id.img_offer)
        private var imgStatus: ImageView = view.findViewById(R.id.img_status)
        private var textGiftName: TextView = view.findViewById(R.id.text_gift_name)
        private var textOfferTitle: TextView = view.findViewById(R.id.text_offer_title)
        private var textExpiryDate: TextView = view.findViewById(R.id.text_date_time)
        private var textStatus: TextView = view.findViewById(R.id.text_status)

        init {
            view.findViewById<View>(R.id.lin_gift_data).setOnClickListener { onClickPerform(it) }

            // deal_bg_type_id gets the favorite icon. deal_std_type_id and any fallback type get
            // the local offer icon.
            itemView.post {
                if (viewType != R.id.deal_bg_type_id) {
                    view.findViewById<AppCompatImageView>(R.id.open_product)
                        .setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_local_offer_black_24dp))
                } else {
                    view.findViewById<AppCompatImageView>(R.id.open_product)
                        .setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_favorite_black_24dp))

                }
            }
        }

        override fun onBindViewHolder(item: Any, position: Int) {
            // For an item of neither class, nothing is bound, and the row keeps whatever the
            // previous item set.
            if (item is BgGiftDetail) {
                onBindBgView(item)
            } else if (item is StdGiftDetail) {
                onBindStdView(item)
            }
        }

        private fun onBindBgView(item: BgGiftDetail) {
            textId.text = "${item.id}"
            textGiftName.text = item.giftName
            textOfferTitle.text = item.bgOffer?.offerTitle
            textExpiryDate.text = String.format("Valid Until: %s", item.expiredDateTime ?: "")
            imgOffer.onBindThumbnailImage(item.giftImage)
            textStatus.text = item.giftStatus
            // The id is read once at bind time, and the posted block uses that value. A null or
            // non-positive id clears the icon, as in the point row.
            val drawable = item.statusDrawable ?: 0
            imgStatus.post {
                if (drawable > 0) {
                    imgStatus.setImageDrawable(ContextCompat.getDrawable(itemView.context, drawable))
                } else imgStatus.setImageDrawable(null)
                imgStatus.background = DrawableUtil.getOvalShapeDrawable(ContextCompat.getColor(itemView.context, item.statusColor))
            }

        }

        private fun onBindStdView(item: StdGiftDetail) {
            textId.text = "${item.id}"
            imgOffer.onBindThumbnailImage(item.standardOffer?.offerImage)
            // For standard gifts, the offer title fills the gift-name line and the short
            // description fills the offer-title line.
            textGiftName.text = item.standardOffer?.offerTitle
            textOfferTitle.text = item.standardOffer?.offerShortDescription
            textExpiryDate.text = String.format("Valid Until: %s", item.expiredDateTime ?: "")
            textStatus.text = item.giftStatus
            // Same status handling as the Bg row, except that statusDrawable is read from the item
            // when the posted block runs.
            imgStatus.post {
                if ((item.statusDrawable ?: 0) > 0) {
                    imgStatus.setImageDrawable(ContextCompat.getDrawable(itemView.context, item.statusDrawable ?: 0))
                } else imgStatus.setImageDrawable(null)
                imgStatus.background = DrawableUtil.getOvalShapeDrawable(ContextCompat.getColor(itemView.context, item.statusColor))
            }
        }
    }
}

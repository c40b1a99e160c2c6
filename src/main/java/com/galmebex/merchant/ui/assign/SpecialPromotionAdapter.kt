/*
 * Lists StdOfferDetail items as special promotion rows, all using a single view type and layout.
 * The adapter creates SPViewHolder rows and delegates binding to them. Tapping a row goes through
 * onClickPerform to onViewClick, which looks up the item by position and forwards it to the
 * listener.
 */
package com.galmebex.merchant.ui.assign

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.model.standard.StdOfferDetail
import com.galmebex.merchant.extension.inflateView
import com.galmebex.merchant.extension.onBindThumbnailImage
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.helper.recyclerview.OnViewClickListener

class SpecialPromotionAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?): BaseRecyclerViewAdapter<StdOfferDetail, BaseRecyclerViewHolder<StdOfferDetail>>(context, onRecyclerViewClickListener), OnViewClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<StdOfferDetail> {
        // There is no getItemViewType override, so every row is built from this one layout.
        return SPViewHolder(parent.inflateView(inflater, R.layout.special_promotion_item_view), this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<StdOfferDetail>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The item is fetched with getItem using the position the holder reports for the click.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    class SPViewHolder(view: View, onViewClickListener: OnViewClickListener?): BaseRecyclerViewHolder<StdOfferDetail>(view, onViewClickListener) {

    private val imgOffer: ImageView = view.findViewById(R.id.img_offer)
    private val textShortDesc: TextView = view.findViewById(R.id.text_short_desc)
    private val textOfferTitle: TextView = view.findViewById(R.id.text_offer_title)
    private val textValidUntil: TextView = view.findViewById(R.id.text_valid_until)

        /**
         * Only the row container gets a click listener, so every tap reaches the listener with
         * that container as the view.
         */
        init {
            view.findViewById<ConstraintLayout>(R.id.pro_item_view).also {
               it.setOnClickListener { view ->
                   onClickPerform(view)
               }
            }
        }

        override fun onBindViewHolder(item: StdOfferDetail, position: Int) {
            textOfferTitle.text = item.offerTitle
            textShortDesc.text = item.offerShortDescription
            // This label includes a colon; a null expiryDate yields "Valid Until: " followed by
            // nothing.
            textValidUntil.text = String.format("Valid Until: %s", item.expiryDate ?: "")
            // Thumbnail loading is left to onBindThumbnailImage, which receives the offer's image
            // value and the target view.
            onBindThumbnailImage(imgOffer, item.offerImage)
        }
    }
}

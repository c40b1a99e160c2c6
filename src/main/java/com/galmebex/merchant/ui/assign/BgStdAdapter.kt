/*
 * Shows a mixed list of BgOfferDetail and StdOfferDetail items in one shared row layout.
 * getItemViewType maps each item's class to a view type id, and BgStdViewHolder uses that id once,
 * at creation, to choose the type badge icon. Binding then fills the title, description, expiry
 * text and thumbnail the same way for both classes. Clicks on the row, the info icon and the scan
 * button all pass through onClickPerform into this adapter's onViewClick, which hands the item,
 * parent, view and position to the listener.
 */
package com.galmebex.merchant.ui.assign

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.model.bg.BgOfferDetail
import com.galmebex.merchant.dao.model.standard.StdOfferDetail
import com.galmebex.merchant.extension.inflateView
import com.galmebex.merchant.extension.onBindThumbnailImage
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.helper.recyclerview.OnViewClickListener

class BgStdAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?): BaseRecyclerViewAdapter<Any, BaseRecyclerViewHolder<Any>>(context, onRecyclerViewClickListener), OnViewClickListener {

    /**
     * Resource ids serve as view types so they stay distinct. Any other item class gets 0: its
     * holder sets no badge, and binding leaves the row untouched.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is BgOfferDetail -> R.id.deal_bg_type_id
            is StdOfferDetail -> R.id.deal_std_type_id
            else -> 0
        }
    }

    /**
     * Every type inflates the same layout. RecyclerView reuses a holder only for items of the same
     * view type, so the badge chosen in init stays correct after recycling.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Any> {
        return BgStdViewHolder(parent.inflateView(inflater, R.layout.assign_bg_std_item_view_2), viewType, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<Any>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    /**
     * The row, the info icon and the scan button all end up here. Listeners tell them apart by view.id.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    /**
     * viewType is used only in init, to pick the badge, and is not stored.
     */
    class BgStdViewHolder(view: View, viewType: Int, onViewClickListener: OnViewClickListener?): BaseRecyclerViewHolder<Any>(view, onViewClickListener) {

    /**
     * The views are looked up once per holder and reused on every bind.
     */
    private val imgOffer: ImageView = view.findViewById(R.id.img_offer)
    private val textOfferTitle: TextView = view.findViewById(R.id.text_offer_title)
    private val textShortDesc: TextView = view.findViewById(R.id.text_short_desc)
    private val textExpiryDate: TextView = view.findViewById(R.id.text_expiry_date)

        /**
         * All three targets call onClickPerform with the clicked view, so listeners can tell which
         * one was tapped from its id.
         */
        init {
            view.findViewById<ConstraintLayout>(R.id.offer_item_view).also {
                it.setOnClickListener { view ->
                    onClickPerform(view)
                }
            }
            view.findViewById<AppCompatImageView>(R.id.img_info).also {
                it.setOnClickListener { view ->
                    onClickPerform(view)
                }
            }
            view.findViewById<View>(R.id.btn_scan_qr_code).setOnClickListener { onClickPerform(it) }

            // Other view types leave img_offer_type showing whatever the layout defines.
            when (viewType) {
                R.id.deal_bg_type_id -> view.findViewById<AppCompatImageView>(R.id.img_offer_type).also {
                    it.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_favorite_black_24dp))
                }
                R.id.deal_std_type_id -> view.findViewById<AppCompatImageView>(R.id.img_offer_type).also {
                    it.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_local_offer_black_24dp))
                }
            }
        }

        /**
         * The item arrives typed as Any and is dispatched by its class. Items of any other class
         * leave the row unchanged.
         */
        override fun onBindViewHolder(item: Any, position: Int) {
            if (item is BgOfferDetail) {
                onBindBgView(item)
            } else if (item is StdOfferDetail) {
                onBindStdView(item)
            }
        }

        private fun onBindBgView(item: BgOfferDetail) {
            textOfferTitle.text = item.offerTitle
            textShortDesc.text = item.offerShortDescription
            // A null expiryDate produces "Valid Until " with nothing after it.
            textExpiryDate.text = String.format("Valid Until %s", item.expiryDate ?: "")
            onBindThumbnailImage(imgOffer, item.offerImage)
        }

        /**
         * This does the same work as onBindBgView, but it is kept separate because the two item
         * classes are distinct types here.
         */
        private fun onBindStdView(item: StdOfferDetail) {
            textOfferTitle.text = item.offerTitle
            textShortDesc.text = item.offerShortDescription
            textExpiryDate.text = String.format("Valid Until %s", item.expiryDate ?: "")
            onBindThumbnailImage(imgOffer, item.offerImage)
        }
    }
}

/*
 * Binds photo details to RecyclerView cards, each showing a thumbnail and an optional title label.
 * Each view holder is created with the adapter as its OnViewClickListener. Clicks on the item or
 * its card go to the base holder's onClickPerform. onViewClick passes the item at the given
 * position, with its parent and view, to the listener given to the constructor.
 */
package com.galmebex.merchant.helper.gallery

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.request.RequestOptions
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.api.WebApiService
import com.galmebex.merchant.extension.inflateView
import com.galmebex.merchant.extension.onBindThumbnailImage
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.helper.recyclerview.OnViewClickListener

class PhotoAdapter(context: Context, listener: OnRecyclerViewClickListener)
    : BaseRecyclerViewAdapter<PhotoDetail, BaseRecyclerViewHolder<PhotoDetail>>(context, listener), OnViewClickListener {
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The safe call skips forwarding when onRecyclerViewClickListener is null.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<PhotoDetail> =
            PhotoViewHolder(inflateView(parent, inflater, R.layout.photo_item_view), this)


    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<PhotoDetail>, position: Int) =
            viewHolder.onBindViewHolder(getItem(position),position)


    inner class PhotoViewHolder : BaseRecyclerViewHolder<PhotoDetail> {
        private lateinit var imgBrand: ImageView
        private lateinit var textLabel: TextView

        constructor(itemView: View, onViewClickListener: OnViewClickListener) : super(itemView, onViewClickListener) {
            itemView.setOnClickListener { onClickPerform(it) }
            // Both itemView and the card send clicks to onClickPerform, so a tap on either one is
            // reported.
            itemView.findViewById<CardView>(R.id.card_item_view).setOnClickListener { onClickPerform(it) }
            imgBrand = itemView.findViewById(R.id.img_brand_pic)
            textLabel = itemView.findViewById(R.id.text_img_label)
        }

        override fun onBindViewHolder(item: PhotoDetail, position: Int) {
            // A null or empty title hides the label, so an untitled photo shows only its image.
            textLabel.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            textLabel.text = item.title
            // makeUrl builds the address that is loaded from the stored imageUrl. The one error
            // drawable covers a null model (fallback), the wait while loading (placeholder) and a
            // failed load (error).
            onBindThumbnailImage(imgBrand, WebApiService.makeUrl(item.imageUrl),
                    RequestOptions()
                            .fallback(R.drawable.img_error_drawable)
                            .placeholder(R.drawable.img_error_drawable)
                            .error(R.drawable.img_error_drawable))
        }
    }

}

/*
 * Shows a list of OfferTag items as rows of the offer_detail_tag_item_view layout, each displaying
 * the tag's name. The adapter passes itself to every view holder as the OnViewClickListener, so a
 * click that a holder reports with its position comes back to onViewClick. onViewClick looks up
 * the OfferTag at that position and forwards it to the listener given in the constructor.
 */
package com.galmebex.merchant.ui.offer.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galmebex.merchant.R
import com.galmebex.merchant.dao.model.category.OfferTag
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.helper.recyclerview.OnViewClickListener

class OfferTagAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) : BaseRecyclerViewAdapter<OfferTag, RecyclerView.ViewHolder>(context,onRecyclerViewClickListener),
    OnViewClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.offer_detail_tag_item_view, parent, false)
        // Passing this makes the holder route its clicks back through onViewClick below.
        return CategoryViewHolder(v,this)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only CategoryViewHolder instances,
        // whatever the viewType.
        val holder = viewHolder as CategoryViewHolder
        val item = getItem(position)
        holder.textCategory.text = item.name
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        if (onRecyclerViewClickListener != null) {
            onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
        }
    }

    inner class CategoryViewHolder(view: View, onViewClickListener: OnViewClickListener) :
        BaseRecyclerViewHolder<OfferTag>(view,onViewClickListener) {
        var textCategory: TextView = view.findViewById(R.id.text_tag)
        var imgCategory: ImageView = view.findViewById(R.id.img_label)
        override fun onBindViewHolder(item: OfferTag, position: Int) {}
    }
}

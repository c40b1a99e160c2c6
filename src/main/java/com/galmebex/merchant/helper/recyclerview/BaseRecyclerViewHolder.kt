package com.galmebex.merchant.helper.recyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Base view holder class
 * Use of this class is, extend it with your own ViewHolder class
 *
 * @param<T> Object type according to item view should contain data
 */

abstract class BaseRecyclerViewHolder<T>(view: View, protected val onViewClickListener: OnViewClickListener?) : RecyclerView.ViewHolder(view) {

  abstract fun onBindViewHolder(item: T, position: Int)

  fun onClickPerform(v: View) {
    val position = adapterPosition
    // NO_POSITION occurs while the holder is being removed or rebound; such clicks are dropped.
    if (position != RecyclerView.NO_POSITION) {
      if (onViewClickListener != null) {
        // Assumes the item's root view is a ViewGroup; otherwise the cast throws.
        onViewClickListener.onViewClick(itemView as ViewGroup, v, position)
      }
    }
  }
}

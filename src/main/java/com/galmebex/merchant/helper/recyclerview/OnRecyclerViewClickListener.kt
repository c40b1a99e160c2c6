package com.galmebex.merchant.helper.recyclerview

import android.view.View
import android.view.ViewGroup

/**
 * Basic interface to handle List view item click events.
 * <p>HOW TO USE: This interface might be passed from Activity within Adapter for List view item click events.
 */

interface OnRecyclerViewClickListener {
  /**
   * Click event when any item in the RecyclerViewList is been clicked
   *
   * @param item        pass object according to List Item
   * @param adapterView pass Recycler view list item view
   * @param view        pass Child View of the each item
   * @param pos         pass position of the item
   */
  fun onItemViewClick(item: Any, adapterView: ViewGroup?, view: View, pos: Int)
}

package com.galmebex.merchant.helper.recyclerview

import android.view.View
import android.view.ViewGroup

/**
 * Basic interface to handle View click for Recycler View Adapter.
 * <p>HOW TO USE: This interface might be passed from Recycler View Holder Adapter for any view click event.
 */

interface OnViewClickListener {
  /**
   * Click event when any view or item is been clicked within recycler view
   *
   * @param parent pass Recycler view list item view
   * @param clickedView        pass Child View of the each item
   * @param position         pass position of the item
   */
  fun onViewClick(parent: ViewGroup?, clickedView: View, position: Int)
}

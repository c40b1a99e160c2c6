package com.galmebex.merchant.helper.recyclerview

/**
 * Interface to provide methods to handle adapter dataset
 * <p> Pass object according to dataset
 */

interface AdapterDataHandler<T> {

  fun addItem(item: T)

  fun addItemAt(index: Int, item: T)

  /**
   * In BaseRecyclerViewAdapter, addItems replaces the data set while addAllItem appends to it.
   */
  fun addItems(tList: List<T>)

  fun addAllItem(tList: List<T>)

  fun getItem(index: Int): T

  fun getItems(): List<T>

  fun removeAll()

  fun removeItemAt(index: Int)

  fun removeItem(item: T)
}

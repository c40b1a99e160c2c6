package com.galmebex.merchant.helper.recyclerview

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView

/**
 * All recycler view adapter must extends from here
 *
 * @param<T> pass your object type according to recycler view list data set
 * @param<VH> pass your view holder class within adapter
 */

abstract class BaseRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>, AdapterDataHandler<T> {

  protected var context: Context
  protected val inflater: LayoutInflater
  protected var list: MutableList<T> = ArrayList()
  /**
   * Holds the unfiltered items; list is what is shown and may be a filtered subset of these.
   */
  protected val backupList:MutableList<T> = ArrayList()
  protected var onRecyclerViewClickListener: OnRecyclerViewClickListener? = null
  protected var filter: String? = null
  var sectionListener: Any?=null
  var filterType:Int = 0


  /**
   * Constructor
   *
   * @param context                    pass activity context object
   * @param onRecyclerViewClickListner set listener to handle click events
   */
  constructor(context: Context, onRecyclerViewClickListner: OnRecyclerViewClickListener?) : this(context) {
    this.onRecyclerViewClickListener = onRecyclerViewClickListner
  }

  constructor(context: Context) {
    this.context = context
    this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
  }


  override fun onBindViewHolder(viewHolder: VH, position: Int) {

  }

  override fun getItemCount(): Int {
    return list.size
  }



  override fun addItem(item: T) {
    list.add(item)
      backupList.add(item)
      // itemCount is list.size after the add, so this is the index of the new last item.
      notifyItemInserted(itemCount - 1)

  }


  /**
   * Inserts into the shown list only; backupList is left unchanged.
   */
  override fun addItemAt(position: Int, item: T) {
    list.add(position, item)
    notifyItemInserted(position)
  }

  override fun addItems(tList: List<T>) {
    backupList.clear()
    list.clear()

      addAllItem(tList)

  }

  override fun addAllItem(tList: List<T>) {
    backupList.addAll(tList)
    list.addAll(tList)
    notifyDataSetChanged()
  }

  override fun getItem(index: Int): T {
    return list[index]
  }

  override fun getItems(): List<T> {
    return list
  }

  val items: List<T>
    @JvmName("itemList") get() = list

  override fun removeAll() {
    list.clear()
    backupList.clear()
    notifyDataSetChanged()
  }

  override fun removeItemAt(index: Int) {
    // The index is a position in the shown list, which a filter or addItemAt can set apart from
    // backupList, so the removed item itself is looked up there.
    backupList.remove(list.removeAt(index))
    notifyItemRemoved(index)
  }

  override fun removeItem(item: T) {
    // Does nothing when the item is not in the shown list.
    val index = list.indexOf(item)
    if (index != -1) {
      list.remove(item)
        backupList.remove(item)
      // Reports the removal, then rebinds the rows from the removed index onward so that the
      // positions after it refresh.
      notifyItemRemoved(index)
      notifyItemRangeChanged(index, itemCount - index)
    }
  }

  fun setFilterKeyword(filterKeyword: String) {
    this.filter = filterKeyword
  }

  /**
   * Replaces the shown items with the given filtered items, keeping the backup list as is
   */
  fun addFilterItems(list: List<T>) {
    // The parameter shadows the field, so this.list is the shown list.
    this.list.clear()
    this.list.addAll(list)
    notifyDataSetChanged()
  }

    fun updateUI(){

    }

}

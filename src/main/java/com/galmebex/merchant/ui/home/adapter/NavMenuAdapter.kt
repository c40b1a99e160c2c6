/*
 * The adapter is its own OnViewClickListener: each holder sends its row click to onViewClick,
 * which looks up the item at that position and forwards it, with the view, to the screen's
 * listener.
 */
package com.galmebex.merchant.ui.home.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.model.NavMenuData
import com.galmebex.merchant.extension.inflateView
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.helper.recyclerview.OnViewClickListener

/**
 * Drawer menu rows. Each row's view takes its item's menuId as id, so the listener can switch on
 * the clicked view's id.
 */
class NavMenuAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
    BaseRecyclerViewAdapter<NavMenuData, BaseRecyclerViewHolder<NavMenuData>>(context, onRecyclerViewClickListener),
    OnViewClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<NavMenuData> {
        // Passes this adapter as the click listener, so every holder's clicks come back to
        // onViewClick.
        return NavMenuViewHolder(parent.inflateView(inflater, R.layout.nav_menu_item_view), this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<NavMenuData>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // With a null screen listener, a click does nothing.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    class NavMenuViewHolder(view: View, onViewClickListener: OnViewClickListener?) :
        BaseRecyclerViewHolder<NavMenuData>(view, onViewClickListener) {

        private val imgIcon: ImageView = view.findViewById(R.id.img_menu_icon)
        private val textTitle: TextView = view.findViewById(R.id.text_menu_title)

        init {
            // The whole row is the click target; onClickPerform in the base holder passes the
            // click on.
            view.setOnClickListener { onClickPerform(it) }
        }

        override fun onBindViewHolder(item: NavMenuData, position: Int) {
            // Set on every bind because holders are recycled: otherwise a reused row keeps the
            // previous item's id and the click is matched to the wrong menu entry.
            itemView.id = item.menuId
            imgIcon.setImageResource(item.menuIconDrawable)
            textTitle.text = item.menuTitle
        }
    }
}

/*
 * Lists OfferBranch items in a RecyclerView, one row per branch showing its name and an optional
 * call icon. The adapter passes itself to each BranchViewHolder as the OnViewClickListener, and
 * the call icon and logo both hand their clicks to the holder's onClickPerform. Clicks that reach
 * onViewClick are looked up by position and forwarded with the clicked view to the optional
 * OnRecyclerViewClickListener, so the receiver can tell the call icon from the logo.
 * callOptionEnabled is shared by every row and read each time a row is bound.
 */
package com.galmebex.merchant.ui.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.model.bg.detail.OfferBranch
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.helper.recyclerview.OnViewClickListener

class BranchListAdapter(context: Context,onRecyclerViewClickListener : OnRecyclerViewClickListener?)
    : BaseRecyclerViewAdapter<OfferBranch,BaseRecyclerViewHolder<OfferBranch>>(context,onRecyclerViewClickListener), OnViewClickListener  {



    /**
     * Rows read this only when they are bound, so changing it leaves rows already on screen
     * unchanged until they are bound again.
     */
    var callOptionEnabled : Boolean = true

    /**
     * Declared inner so binding can read the adapter's callOptionEnabled.
     */
    inner class BranchViewHolder(view: View,onViewClickListener: OnViewClickListener)
        : BaseRecyclerViewHolder<OfferBranch>(view,onViewClickListener){

        private val imgCall : ImageView = view.findViewById<ImageView>(R.id.img_call).apply {
            setOnClickListener {
                onClickPerform(it)
            }
        }
        private val textBranchName : TextView = view.findViewById(R.id.text_branch_name)
        private val imgBranchLogo : ImageView = view.findViewById<ImageView>(R.id.img_branch_logo).apply {
            setOnClickListener {
                onClickPerform(it)
            }
        }
        override fun onBindViewHolder(item: OfferBranch, position: Int) {
            textBranchName.text = item.branchName
            // The call option shows only where the offer enables it
            imgCall.visibility = if (callOptionEnabled) View.VISIBLE else View.GONE
        }
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // When no listener was given, the click is dropped and getItem is not called.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position),parent,view,position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<OfferBranch> {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.branch_item_view,parent,false)
        return BranchViewHolder(view,this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<OfferBranch>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position),position)

    }


}

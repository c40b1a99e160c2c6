/*
 * Shows a combined list of gift entries (StdGiftDetail) and point entries (StandardPoint) with
 * pull-to-refresh, a search filter and an empty state, and lets the user revert or edit each entry
 * from a popup menu. The presenter pushes data into onBindPromotionGifts, which hands it to the
 * adapter. onResume attaches the view and fetches again, and a swipe also fetches again. Reverting
 * a gift runs UpdateGiftTask directly from here, while reverting points is handed to
 * presenter.revertPoints; onRevertSuccess and the gift task's success callback both clear the
 * adapter and fetch again. The presenter is created in onViewCreated only if none was set,
 * attached in onResume and released in onDestroyView.
 */
package com.galmebex.merchant.ui.promotion

import android.graphics.Color
import android.os.AsyncTask
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.galmebex.merchant.R
import com.galmebex.merchant.custom.EmptyStateLayout
import com.galmebex.merchant.dao.model.EGiftAction
import com.galmebex.merchant.dao.model.ETransactionStatus
import com.galmebex.merchant.dao.model.EStandardType
import com.galmebex.merchant.dao.model.GenericResponse
import com.galmebex.merchant.dao.model.GiftStatus
import com.galmebex.merchant.dao.model.UpdateGiftRequest
import com.galmebex.merchant.dao.model.standard.gift.StdGiftDetail
import com.galmebex.merchant.dao.model.standard.point.RevertPointRequest
import com.galmebex.merchant.dao.model.standard.point.StandardPoint
import com.galmebex.merchant.extension.showErrorDialog
import com.galmebex.merchant.helper.mvp.ICredentialCallback
import com.galmebex.merchant.helper.mvp.IDataManager
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.ui.base.BaseDialogFragment
import com.galmebex.merchant.ui.base.BaseFragment
import com.galmebex.merchant.ui.dialog.PromptDialogFragment
import com.galmebex.merchant.ui.gift.redeemed.UpdateGiftTask
import com.galmebex.merchant.ui.transaction.add.TransactionDetail
import com.galmebex.merchant.ui.transaction.edit.EditTransactionActivity
import com.galmebex.merchant.utils.ColorUtil
import com.galmebex.merchant.utils.ServiceValidationUtil

/**
 * Implements the contract's View callbacks (bind, refresh spinner, empty state, snackbar, revert
 * success), which the presenter calls.
 */
class PromotionGiftFragment : BaseFragment(), PromotionGiftContract.View {

    /**
     * Public and nullable so it can be assigned from outside before onViewCreated, which builds a
     * PromotionPresenter only when it is still null.
     */
    var presenter: PromotionGiftContract.Presenter? = null

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rvPromotion: RecyclerView

    private lateinit var emptyStateLayout: EmptyStateLayout

    var giftAdapter: PromotionGiftAdapter? = null

    private var searchItem: MenuItem? = null

    /**
     * Holds the last list passed to onBindPromotionGifts; this fragment only writes it.
     */
    private var list: List<Any>? = null

    /**
     * Only clicks on the options icon are handled, and the menu is chosen by the runtime type of
     * the clicked item; other view ids and other item types do nothing.
     */
    private val onItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            when (view.id) {
                R.id.img_options -> {
                    if (obj is StdGiftDetail) {
                        popupGiftMenu(obj, view)
                    } else if (obj is StandardPoint) {
                        popupPointMenu(obj, view)
                    }
                }
            }
        }

        private fun popupGiftMenu(obj: StdGiftDetail, view: View) {
            val popup = PopupMenu(baseActivity!!, view)
            // Revert is offered only when the gift status equals the REDEEMED or CANCELLED status
            // value; edit is always added. Order values 1 and 2 put revert above edit.
            if (obj.giftStatus == GiftStatus.REDEEMED.status || obj.giftStatus == GiftStatus.CANCELLED.status) {
                popup.menu.add(
                    Menu.NONE,
                    R.id.revert_transaction,
                    1,
                    R.string.revert_transaction
                ).icon = AppCompatResources.getDrawable(baseActivity!!, R.drawable.ic_undo_svg)
            }
            popup.menu.add(
                Menu.NONE, R.id.edit_transaction, 2, R.string.edit_transaction
            ).icon = AppCompatResources.getDrawable(baseActivity!!, R.drawable.ic_edit_svg)
            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.revert_transaction -> {
                        revertTransaction(obj)
                    }
                    R.id.edit_transaction -> {
                        val intent = Intent(baseActivity!!, EditTransactionActivity::class.java)
                        // A null id is sent as 0, so the edit screen always receives an Int under
                        // "_id".
                        intent.putExtra("_id", obj.id ?: 0)
                        intent.putExtra("details", obj)
                        intent.putExtra("deal_type", R.id.deal_std_type_id)
                        intent.putExtra("collection_type", R.id.gift)
                        startActivity(intent)
                    }
                }
                // Returning true marks the click as consumed for every menu item.
                true
            }
            popup.show()
        }

        // Any BaseDialogFragment already shown under the same tag is dismissed first. revertPoints
        // uses the same tag, so at most one revert prompt from this fragment stays open.
        fun revertTransaction(detail: StdGiftDetail) {
            baseActivity?.supportFragmentManager?.let {
                val tag = "dialog-tag"
                val fragment = it.findFragmentByTag(tag)
                if (fragment != null && fragment is BaseDialogFragment) {
                    fragment.dismiss()
                }
                val bundle = Bundle()
                bundle.putString("title", getString(R.string.title_revert_transaction))
                bundle.putString("sub_title", getString(R.string.msg_revert_transaction))
                bundle.putInt("icon_drawable_id", R.drawable.ic_local_offer_black_24dp)
                bundle.putInt("id", detail.id ?: 0)
                val promptDialog = PromptDialogFragment.newInstance(bundle)
                promptDialog.setPositiveClickListener { dialog, _ ->
                    dialog.dismiss()
                    // When offline, an error dialog is shown on the activity and no request is
                    // sent; the prompt has already been dismissed.
                    if (!promptDialog.isNetworkConnected) {
                        baseActivity?.let { activity ->
                            activity.showErrorDialog(
                                message = promptDialog.getString(R.string.msg_no_connection)
                            )
                        }
                        return@setPositiveClickListener
                    }
                    promptDialog.showProgressDialog(R.string.updating)
                    // The request asks for the REVERT action on a "standard" gift. On error, the
                    // code goes to ServiceValidationUtil with the activity as ICredentialCallback,
                    // together with a lambda that toasts the server message.
                    val task = UpdateGiftTask(
                        baseActivity as IDataManager, UpdateGiftRequest().apply {
                            id = detail.id
                            type = "standard"
                            action = EGiftAction.REVERT.status
                        },
                        { _ ->
                            promptDialog.hideProgressDialog()
                            promptDialog.showToastMessage(
                                baseActivity?.getString(R.string.msg_ts_updated_success) ?: ""
                            )
                            // The adapter is cleared before the fetch because onBindPromotionGifts
                            // only calls addItems and never clears it itself.
                            giftAdapter?.removeAll()
                            presenter?.fetchPromotionGifts()
                        },
                        error = { errorCode, msg ->
                            promptDialog.hideProgressDialog()
                            ServiceValidationUtil.validateResponseCode(
                                errorCode,
                                baseActivity as ICredentialCallback
                            ) {
                                promptDialog.showToastMessage(msg)
                            }
                        })
                    // On API 21 and above the task runs on the shared thread pool, so it does not
                    // wait behind other AsyncTasks on the default serial executor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null)
                    } else {
                        task.execute()
                    }
                }
                // Shown under the tag that the next revert call looks up.
                promptDialog.show(it, tag)
            }
        }

        private fun popupPointMenu(obj: StandardPoint, view: View) {
            val popup = PopupMenu(baseActivity!!, view)
            // Points can be reverted unless their status already equals the REVERTED value.
            if (obj.status != ETransactionStatus.REVERTED.value) {
                popup.menu.add(
                    Menu.NONE,
                    R.id.revert_transaction,
                    1,
                    R.string.revert_transaction
                ).icon = AppCompatResources.getDrawable(baseActivity!!, R.drawable.ic_undo_svg)
            }
            popup.menu.add(
                Menu.NONE, R.id.edit_transaction, 2, R.string.edit_transaction
            ).icon = AppCompatResources.getDrawable(baseActivity!!, R.drawable.ic_edit_svg)
            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.revert_transaction -> {
                        revertPoints(obj)
                    }
                    R.id.edit_transaction -> {
                        // The edit screen receives a TransactionDetail built from the point entry:
                        // posDiscountCode becomes transactionNumber and companyRemarks becomes
                        // notes, and the deal type and POINTS standard type are set as well.
                        val detail = TransactionDetail()
                        detail.id = obj.id
                        detail.dealType = R.id.deal_std_type_id
                        detail.standardType = EStandardType.POINTS.type
                        detail.transactionNumber = obj.posDiscountCode
                        detail.notes = obj.companyRemarks

                        val intent = Intent(baseActivity!!, EditTransactionActivity::class.java)
                        intent.putExtra("_id", obj.id ?: 0)
                        intent.putExtra("details", detail)
                        intent.putExtra("standard_type", EStandardType.POINTS.type)
                        intent.putExtra("deal_type", R.id.deal_std_type_id)
                        intent.putExtra("collection_type", R.id.gift)
                        startActivity(intent)
                    }
                }
                true
            }
            popup.show()
        }

        // Uses the same prompt, tag and offline check as revertTransaction. The request itself
        // goes to the presenter, and the progress dialog shown on the prompt is not hidden by this
        // method.
        fun revertPoints(detail: StandardPoint) {
            baseActivity?.supportFragmentManager?.let {
                val tag = "dialog-tag"
                val fragment = it.findFragmentByTag(tag)
                if (fragment != null && fragment is BaseDialogFragment) {
                    fragment.dismiss()
                }
                val bundle = Bundle()
                bundle.putString("title", getString(R.string.title_revert_transaction))
                bundle.putString("sub_title", getString(R.string.msg_revert_transaction))
                bundle.putInt("icon_drawable_id", R.drawable.ic_local_offer_black_24dp)
                bundle.putInt("id", detail.id ?: 0)
                val promptDialog = PromptDialogFragment.newInstance(bundle)
                promptDialog.setPositiveClickListener { dialog, _ ->
                    dialog.dismiss()
                    if (!promptDialog.isNetworkConnected) {
                        baseActivity?.let { activity ->
                            activity.showErrorDialog(
                                message = promptDialog.getString(R.string.msg_no_connection)
                            )
                        }
                        return@setPositiveClickListener
                    }
                    promptDialog.showProgressDialog(R.string.updating)
                    presenter?.revertPoints(
                        RevertPointRequest().apply {
                            id = detail.id
                        }
                    )
                }
                promptDialog.show(it, tag)
            }
        }
    }

    /**
     * Inflated without attaching, since the fragment manager adds the returned view to the
     * container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.promotion_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed so that onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true)
        if (presenter == null) {
            presenter = PromotionPresenter(this)
        }

        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout)
        // Pull-to-refresh fetches again. The search expand listener disables this gesture while a
        // query is open.
        swipeRefreshLayout.setOnRefreshListener {
            presenter?.fetchPromotionGifts()
        }

        // The adapter shares the click listener above, and baseActivity must be non-null at this
        // point.
        giftAdapter = PromotionGiftAdapter(baseActivity!!, onItemClickListener)

        rvPromotion = requireView().findViewById(R.id.rv_promotion)
        // Declares that adapter changes do not change the RecyclerView's own size, so it can skip
        // relayout of itself.
        rvPromotion.setHasFixedSize(true)
        rvPromotion.layoutManager = LinearLayoutManager(baseActivity!!)
        rvPromotion.adapter = giftAdapter

        emptyStateLayout = requireView().findViewById(R.id.empty_layout)

    }

    /**
     * Attaches and fetches on every resume, including returns from EditTransactionActivity, so
     * edits made there are loaded again.
     */
    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
        presenter?.fetchPromotionGifts()
    }

    /**
     * Keeps a reference to the list and passes it to the adapter.
     */
    override fun onBindPromotionGifts(list: List<Any>) {
        this.list = list
        giftAdapter?.addItems(list)
    }

    /**
     * Mirrors the gift-revert success path: a toast, then the adapter is cleared and the data
     * fetched again.
     */
    override fun onRevertSuccess(response: GenericResponse) {
        showToastMessage(baseActivity?.getString(R.string.msg_ts_updated_success) ?: "")
        // Reload
        giftAdapter?.removeAll()
        presenter?.fetchPromotionGifts()
    }

    /**
     * Drives the swipe spinner; the presenter decides when it starts and stops.
     */
    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    /**
     * Waits 200 ms so the adapter's count reflects the latest bind. For example, itemCount 0 shows
     * the empty layout, while 5 or a null adapter (null != 0) hides it. The view != null check
     * skips the update if the view was destroyed during the delay.
     */
    override fun emptyStateVisibility() {
        emptyStateLayout.postDelayed({
            if (view != null) {
                emptyStateLayout.visibility = if (giftAdapter?.itemCount == 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }, 200)
    }

    /**
     * Anchors the snackbar to the coordinator layout and forces its text to white.
     */
    override fun showSnackBarMessage(msg: String) {
        val snackbar = Snackbar.make(
            requireView().findViewById<CoordinatorLayout>(R.id.layout_coordinator),
            msg,
            Snackbar.LENGTH_SHORT
        )
        snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * Lets the presenter drop its view reference once the view hierarchy is gone; it is attached
     * again in onResume.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }

    /**
     * Adds the search action from menu_search and wires its expand, collapse and text listeners.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search, menu)
        searchItem = menu.findItem(R.id.app_bar_search)
        // The cast throws if the item's action view is missing or is not an androidx SearchView.
        val searchView = searchItem?.actionView as SearchView
        searchView.queryHint = ""
        val et = searchView.findViewById<View>(R.id.search_src_text)
        if (et is EditText) {
            // The query text color comes from the theme attribute searchHintColor, applied only
            // when the inner text view is an EditText.
            et.setTextColor(ColorUtil.getAttributeColor(baseActivity!!, R.attr.searchHintColor))
        }
        // Swipe refresh is disabled while search is expanded and enabled again on collapse.
        // Returning true lets both actions proceed.
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // disable refresh
                swipeRefreshLayout.isEnabled = false
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // enable refresh
                swipeRefreshLayout.isEnabled = true
                return true
            }
        })
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Filters the adapter on every text change, including an empty string after clearing.
            // Returning false leaves default handling to SearchView.
            override fun onQueryTextChange(newText: String): Boolean {
                giftAdapter?.searchData(newText)
                return false
            }

            // Submit adds nothing beyond the live filtering; returning false leaves the default
            // behavior to SearchView.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

        })
    }

    companion object {
        /**
         * Takes no arguments; the fragment needs nothing from a Bundle.
         */
        fun newInstance(): PromotionGiftFragment {
            return PromotionGiftFragment()
        }
    }

}

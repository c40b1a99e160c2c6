/*
 * Shows the merchant's redeemed gifts in a list, with pull-to-refresh, a search bar that filters
 * the adapter, and a per-row popup for reverting or editing the transaction. The presenter is
 * created once, re-attached and asked to fetch on every resume, and notified when the view is
 * destroyed. It pushes results back through onBindGifts, swipeRefreshing and emptyStateVisibility.
 * A revert goes through a prompt dialog whose positive button runs an UpdateGiftTask; success
 * clears the list and fetches again, while failure goes through response-code validation before a
 * toast.
 */
package com.galmebex.merchant.ui.gift.redeemed

import android.os.Bundle
import android.os.Build
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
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
import com.galmebex.merchant.dao.model.GiftStatus
import com.galmebex.merchant.dao.model.UpdateGiftRequest
import com.galmebex.merchant.dao.model.bg.gift.BgGiftDetail
import com.galmebex.merchant.extension.showErrorDialog
import com.galmebex.merchant.helper.mvp.ICredentialCallback
import com.galmebex.merchant.helper.mvp.IDataManager
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.ui.base.BaseDialogFragment
import com.galmebex.merchant.ui.base.BaseFragment
import com.galmebex.merchant.ui.dialog.PromptDialogFragment
import com.galmebex.merchant.ui.transaction.edit.EditTransactionActivity
import com.galmebex.merchant.utils.ColorUtil
import com.galmebex.merchant.utils.ServiceValidationUtil

class RedeemedGiftFragment : BaseFragment(), RedeemedGiftContract.View {

    companion object {
        fun newInstance() = RedeemedGiftFragment()
    }

    /**
     * Built in onViewCreated; every caller uses a safe call, so calls made before the view exists
     * do nothing.
     */
    internal var giftAdapter: RedeemedGiftAdapter? = null
    private var rvGift: RecyclerView? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var searchItem: MenuItem? = null
    private lateinit var emptyStateLayout: EmptyStateLayout
    private var list: List<BgGiftDetail>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.redeemed_gift_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        // An existing presenter is kept, so recreating the view reuses it rather than building a
        // second one.
        if (presenter == null) {
            presenter = RedeemedGiftPresenter(this)
        }

        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            presenter?.fetchGifts()
        }

        // baseActivity!! throws if the fragment has no activity; the adapter reports row clicks to
        // onItemClickListener below.
        giftAdapter = RedeemedGiftAdapter(baseActivity!!, onItemClickListener)
        with(requireView().findViewById<RecyclerView>(R.id.rv_gifts)) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(baseActivity!!)
            adapter = giftAdapter
            rvGift = this
        }

        emptyStateLayout = requireView().findViewById(R.id.empty_layout)
    }

    override fun onResume() {
        super.onResume()
        // The view is re-attached before fetching, and this runs on every resume, so returning
        // from EditTransactionActivity reloads the list.
        presenter?.onViewAttached(this)
        presenter?.fetchGifts()
    }

    override fun onBindGifts(list: List<BgGiftDetail>) {
        this.list = list
        // The revert success path calls removeAll before fetching again, so the adapter is emptied
        // before these items arrive.
        giftAdapter?.addItems(list)
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun emptyStateVisibility() {
        // The check runs 200 ms later, so it sees the adapter after it has been filled. The view
        // null check skips it if the view was destroyed during the delay. A null adapter gives a
        // null count, which is not 0, so the layout is hidden.
        emptyStateLayout.postDelayed({
            if (view != null) {
                emptyStateLayout.visibility = if (giftAdapter?.itemCount == 0) View.VISIBLE else View.GONE
            }
        }, 200)
    }

    override fun showSnackBarMessage(msg: String) {
        // The snackbar is anchored to the coordinator layout, and its text is forced to white.
        val snackBar = Snackbar
            .make(requireView().findViewById<CoordinatorLayout>(R.id.layout_coordinator), msg, Snackbar.LENGTH_LONG)
        val view: View = snackBar.view
        view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
        snackBar.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search, menu)

        searchItem = menu.findItem(R.id.app_bar_search)

        val searchView = searchItem?.actionView as SearchView
        searchView.queryHint = ""

        // Searchbar text (EditText) color change
        val editText = searchView.findViewById<View>(androidx.appcompat.R.id.search_src_text)
        // The type check leaves the colour unchanged when the search field is not an EditText.
        if (editText is EditText) {
            editText.setTextColor(ColorUtil.getAttributeColor(baseActivity!!, R.attr.searchHintColor))
        }

        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {

            // Search filtering and pull-to-refresh are kept apart: refresh is off while the search
            // is expanded and back on when it collapses.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Disable swipe refresh functionality
                swipeRefreshLayout.isEnabled = false
                // Returning true lets the expand go ahead; the collapse listener below does the
                // same.
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Enable swipe refresh functionality
                swipeRefreshLayout.isEnabled = true

                return true
            }
        })

        // On search view change
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submit is left to default handling because the list is already filtered on every
                // keystroke.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                giftAdapter?.searchData(newText)
                return false
            }
        })
    }

    private val onItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, v: View, position: Int) {
            // Clicks whose object is not a BgGiftDetail are ignored.
            if (obj !is BgGiftDetail) {
                return
            }
            when (v.id) {
                R.id.img_options -> {
                    val menu = PopupMenu(baseActivity!!, v)

                    // Revert is offered only for REDEEMED or CANCELLED gifts, while edit is always
                    // offered. The order values 1 and 2 place revert above edit.
                    if (obj.giftStatus == GiftStatus.REDEEMED.status
                        || obj.giftStatus == GiftStatus.CANCELLED.status) {

                        menu.menu.add(Menu.NONE, R.id.revert_transaction, 1, R.string.revert_transaction).icon =
                            AppCompatResources.getDrawable(baseActivity!!, R.drawable.ic_undo_svg)
                    }

                    menu.menu.add(Menu.NONE, R.id.edit_transaction, 2, R.string.edit_transaction).icon =
                        AppCompatResources.getDrawable(baseActivity!!, R.drawable.ic_edit_svg)

                    menu.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener {

                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            when (item.itemId) {
                                R.id.revert_transaction -> revertTransaction(obj)

                                R.id.edit_transaction -> {
                                    val intent = Intent(baseActivity!!, EditTransactionActivity::class.java).apply {
                                        // A null id is sent as 0. The deal and collection types
                                        // are passed as resource ids, not strings.
                                        putExtra("_id", obj.id ?: 0)
                                        putExtra("details", obj)
                                        putExtra("deal_type", R.id.deal_bg_type_id)
                                        putExtra("collection_type", R.id.gift)
                                    }
                                    startActivity(intent)
                                }
                            }
                            // Every menu click is reported as handled, including ids not matched
                            // above.
                            return true
                        }
                    })
                    menu.show()
                }
            }
        }

        // Does nothing if there is no activity or fragment manager.
        fun revertTransaction(detail: BgGiftDetail) {
            baseActivity?.supportFragmentManager?.let { fragmentManager ->
                // Find an already open dialog by its tag
                val dialog = fragmentManager.findFragmentByTag("dialog-tag")

                // Dismiss dialog if it's already open
                if (dialog != null && dialog is BaseDialogFragment) {
                    // Any dialog already shown under "dialog-tag" is closed first, so at most one
                    // prompt under that tag is open, since the new one uses the same tag.
                    dialog.dismiss()
                }

                // Create revert prompt bundle
                val data = Bundle()
                data.putString("title", getString(R.string.title_revert_transaction))
                data.putString("sub_title", getString(R.string.msg_revert_transaction))
                data.putInt("icon_drawable_id", R.drawable.ic_gift)
                // A null gift id becomes 0 here and in the request below.
                data.putInt("id", detail.id ?: 0)

                // Show revert prompt dialog
                val promptDialog = PromptDialogFragment.newInstance(data)
                promptDialog.setPositiveClickListener { dialog, _ ->
                    dialog.dismiss()

                    // Stop executing if internet is not available
                    if (!promptDialog.isNetworkConnected) {
                        // With no connection, an error dialog is shown and no request is made, so
                        // no progress dialog appears.
                        baseActivity?.showErrorDialog(message = promptDialog.getString(R.string.msg_no_connection))
                        return@setPositiveClickListener
                    }

                    // Show progress dialog
                    promptDialog.showProgressDialog(R.string.updating)

                    // The activity must implement IDataManager, and ICredentialCallback for the
                    // error path. The request asks the server to revert the gift of type "bg".
                    val updateTask = UpdateGiftTask(
                        baseActivity as IDataManager,
                        UpdateGiftRequest().apply {
                            id = detail.id ?: 0
                            type = "bg"
                            action = EGiftAction.REVERT.status
                        },
                        { message ->
                            promptDialog.hideProgressDialog()
                            promptDialog.showToastMessage(message)
                            // On success, the adapter is emptied before refetching, so the
                            // refreshed list replaces the old rows rather than adding to them.
                            giftAdapter?.removeAll()
                            presenter?.fetchGifts()
                        },
                        { responseCode, errorMessage ->
                            promptDialog.hideProgressDialog()
                            // The error toast is handed to ServiceValidationUtil as a lambda, and
                            // that utility decides from the response code whether it runs.
                            ServiceValidationUtil.validateResponseCode(responseCode, baseActivity as ICredentialCallback) {
                                promptDialog.showToastMessage(errorMessage)
                            }
                        }
                    )
                    // On API 21 and later, the task runs on the shared thread pool rather than
                    // AsyncTask's default serial executor, so it is not queued behind other tasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null)
                    } else {
                        updateTask.execute()
                    }
                }
                // The tag matches the lookup above, so the next revert prompt will find and
                // dismiss this one.
                promptDialog.show(fragmentManager, "dialog-tag")
            }
        }
    }

    /**
     * Nullable and internal; it is set in onViewCreated only when still null, and every use goes
     * through a safe call.
     */
    internal var presenter: RedeemedGiftContract.Presenter? = null
}

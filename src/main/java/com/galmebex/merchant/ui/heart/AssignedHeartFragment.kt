/*
 * Shows HeartDetail records in a RecyclerView, with pull-to-refresh, search filtering and an
 * empty-state view, and acts as the View side of a presenter contract. The presenter is reattached
 * and asked to fetch on every resume, and sends results back through onBindHearts, swipeRefreshing
 * and emptyStateVisibility. Each row's options button opens a popup with edit and, for records
 * that are not matured, revert. Revert needs a confirmation dialog and then runs a background
 * UpdateHeartTask, after which the adapter is cleared and the list is fetched again.
 */
package com.galmebex.merchant.ui.heart

import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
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
import com.galmebex.merchant.dao.model.heart.HeartDetail
import com.galmebex.merchant.extension.setForceIconShow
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

class AssignedHeartFragment : BaseFragment(), AssignedHeartContract.View {

  /**
   * Created only when null in onViewCreated, so the same presenter is kept across view recreation
   * while this fragment instance lives; onResume reattaches it to this view.
   */
  private var presenter: AssignedHeartContract.Presenter? = null
  private lateinit var swipeRefreshLayout: SwipeRefreshLayout
  private lateinit var rvHeart: RecyclerView
  private lateinit var emptyStateLayout: EmptyStateLayout
  private var heartAdapter: AssignedHeartAdapter? = null
  /**
   * Holds the latest list passed to onBindHearts.
   */
  private var list: List<HeartDetail>? = null

  /**
   * The adapter calls this with the clicked row's object, the clicked view and the row position;
   * objects that are not HeartDetail are ignored.
   */
  private val onItemClickListener = object : OnRecyclerViewClickListener {
    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
      if (obj is HeartDetail) {
        // Only the row's menu button opens the action popup
        if (view.id == R.id.img_options) {
          val popupMenu = PopupMenu(baseActivity!!, view)
          // Matured hearts can no longer be reverted
          if (obj.matured == null || obj.matured != 1) {
            // Order values 1 and 2 keep revert above edit when both are present.
            val revert = popupMenu.menu.add(Menu.NONE, R.id.revert_transaction, 1, "Revert Transaction")
            revert.icon = AppCompatResources.getDrawable(baseActivity!!, R.drawable.ic_undo_svg)
          }
          val edit = popupMenu.menu.add(Menu.NONE, R.id.edit_transaction, 2, "Edit Transaction")
          edit.icon = AppCompatResources.getDrawable(baseActivity!!, R.drawable.ic_edit_svg)
          popupMenu.setForceIconShow()
          popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
              when (menuItem.itemId) {
                R.id.revert_transaction -> {
                  val fm = baseActivity?.getSupportFragmentManager()
                  if (fm != null) {
                    val tag = "dialog-tag"
                    // Any BaseDialogFragment already showing under the same tag is dismissed
                    // first, so only one prompt is open at a time.
                    val fragment = fm.findFragmentByTag(tag)
                    if (fragment != null && fragment is BaseDialogFragment) {
                      fragment.dismiss()
                    }
                    val bundle = Bundle()
                    bundle.putString("title", getString(R.string.title_revert_transaction))
                    bundle.putString("sub_title", getString(R.string.msg_revert_transaction))
                    bundle.putInt("icon_drawable_id", R.drawable.ic_heart_24dp)
                    // A null id is sent as 0.
                    bundle.putInt("id", obj.id ?: 0)
                    val promptDialogFragment = PromptDialogFragment.newInstance(bundle)
                    promptDialogFragment.apply {
                      setPositiveClickListener { dialog, _ ->
                        dialog.dismiss()
                        // Connectivity is checked after the user confirms, not when the dialog
                        // opens.
                        if (isNetworkConnected) {
                          showProgressDialog(R.string.updating)
                          // The hosting activity must implement IDataManager and, for the failure
                          // path, ICredentialCallback; otherwise these casts throw.
                          val dataManager = this@AssignedHeartFragment.baseActivity as IDataManager
                          // On success the adapter is emptied before refetching, because
                          // onBindHearts appends through addItems and would otherwise duplicate
                          // rows. On failure the response code goes to ServiceValidationUtil along
                          // with a lambda that shows the message.
                          val revertHeartTask = UpdateHeartTask(dataManager, obj, position, {
                            hideProgressDialog()
                            showToastMessage(it)
                            this@AssignedHeartFragment.heartAdapter?.removeAll()
                            this@AssignedHeartFragment.presenter?.fetchHearts()
                          }, { code, msg ->
                            hideProgressDialog()
                            ServiceValidationUtil.validateResponseCode(code, this@AssignedHeartFragment.baseActivity as ICredentialCallback) {
                              showToastMessage(msg)
                            }
                          })
                          // On Lollipop and later the task runs on the shared thread pool instead
                          // of the default serial executor, with one null Int argument.
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            revertHeartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null as Int?)
                          } else {
                            revertHeartTask.execute()
                          }
                        } else {
                          this@AssignedHeartFragment.baseActivity?.let { activity ->
                            val msg = getString(R.string.msg_no_connection)
                            activity.showErrorDialog(message = msg)
                          }
                        }
                      }
                    }
                    promptDialogFragment.show(fm, tag)
                  }
                }
                R.id.edit_transaction -> {
                  // The extras carry the id (0 when null), the whole HeartDetail, and two resource
                  // ids used as type markers.
                  val editTransactionIntent = Intent(baseActivity!!, EditTransactionActivity::class.java).apply {
                    putExtra("_id", obj.id ?: 0)
                    putExtra("details", obj)
                    putExtra("deal_type", R.id.deal_bg_type_id)
                    putExtra("collection_type", R.id.heart)
                  }
                  startActivity(editTransactionIntent)
                }
              }
              // Every menu item counts as handled, including ids not matched above.
              return true
            }
          })
          popupMenu.show()
        }
      }
    }
  }
  private var searchView: SearchView? = null
  private var searchItem: MenuItem? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.assign_heart_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Needed for onCreateOptionsMenu to be called, which installs the search action.
    setHasOptionsMenu(true)
    if (presenter == null) {
      presenter = AssignedHeartPresenter(this)
    }
    swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
    // Pull-to-refresh only asks the presenter to fetch; the spinner is turned off when the
    // presenter calls swipeRefreshing.
    swipeRefreshLayout.setOnRefreshListener { presenter?.fetchHearts() }
    // A new adapter is built for each view, so heartAdapter always belongs to the current
    // RecyclerView.
    heartAdapter = AssignedHeartAdapter(baseActivity!!, onItemClickListener)
    rvHeart = view.findViewById(R.id.rv_heart)
    rvHeart.setHasFixedSize(true)
    rvHeart.layoutManager = LinearLayoutManager(baseActivity!!)
    rvHeart.adapter = heartAdapter
    emptyStateLayout = view.findViewById(R.id.empty_layout)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
  }

  override fun onResume() {
    super.onResume()
    presenter?.onViewAttached(this)
    // Fetching on every resume reloads the list after returning from EditTransactionActivity.
    presenter?.fetchHearts()
  }

  override fun onPause() {
    super.onPause()
  }

  /**
   * Items are appended to the adapter rather than replacing what it holds.
   */
  override fun onBindHearts(list: List<HeartDetail>) {
    this.list = list
    heartAdapter?.addItems(list)
  }

  override fun swipeRefreshing(refreshing: Boolean) {
    swipeRefreshLayout.isRefreshing = refreshing
  }

  override fun showSnackBarMessage(msg: String) {
    // The layout must contain layout_coordinator, and requireView throws if this runs after the
    // view is destroyed.
    val snackbarMessage = Snackbar.make(requireView().findViewById<CoordinatorLayout>(R.id.layout_coordinator), msg, Snackbar.LENGTH_LONG)
    val view = snackbarMessage.view
    val txt = view.findViewById<TextView>(R.id.snackbar_text)
    txt.setTextColor(Color.WHITE)
    snackbarMessage.show()
  }

  override fun emptyStateVisibility() {
    // Delayed so the adapter has applied its items before the count is checked
    emptyStateLayout.postDelayed({
      // The delayed check skips the update if the view was destroyed during the 200 ms wait. For
      // example, an item count of 0 shows the empty state and 3 hides it.
      if (view != null) {
        emptyStateLayout.visibility = if (heartAdapter != null && heartAdapter!!.itemCount == 0) View.VISIBLE else View.GONE
      }
    }, 200)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Paired with onViewAttached in onResume, so the presenter drops this view while it has no
    // layout.
    presenter?.onViewDestroy()
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    inflater.inflate(R.menu.menu_search, menu)
    searchItem = menu.findItem(R.id.app_bar_search)
    // menu_search must give app_bar_search a SearchView action view, because this non-null cast
    // throws otherwise.
    searchView = searchItem?.actionView as SearchView
    searchView?.queryHint = ""
    val txtSearch = searchView?.findViewById<View>(R.id.search_src_text)
    if (txtSearch is EditText) {
      // Only applied when the search field found by id is an EditText.
      txtSearch.setTextColor(ColorUtil.getAttributeColor(baseActivity!!, R.attr.searchHintColor))
    }
    // Pull-to-refresh is disabled while searching
    searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
      override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        swipeRefreshLayout.isEnabled = false
        return true
      }

      override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        swipeRefreshLayout.isEnabled = true
        return true
      }
    })

    searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      override fun onQueryTextChange(newText: String): Boolean {
        // Each change in the text filters the adapter immediately. Returning false leaves
        // SearchView's default handling in place, as submit does below.
        heartAdapter?.searchData(newText)
        return false
      }

      override fun onQueryTextSubmit(query: String): Boolean {
        return false
      }
    })
  }

  companion object {
    /**
     * Takes no arguments; all data comes from the presenter after the view is created.
     */
    fun newInstance(): AssignedHeartFragment = AssignedHeartFragment()
  }
}

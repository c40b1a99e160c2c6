/*
 * Shows support tickets in a RecyclerView filled by a SupportPresenter. Several triggers load the
 * list: onActivityCreated, pull-to-refresh (which empties the adapter first), a local broadcast
 * that is registered only while the fragment is resumed, and request-code-10 results. Loaded
 * tickets come back through onBindData, which appends them to the adapter. The presenter is
 * reattached in onResume and told in onDestroyView that its view is gone. The empty-state layout
 * is recomputed from the adapter's item count after a short delay.
 */
package com.galmebex.merchant.ui.support.list

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.galmebex.merchant.R
import com.galmebex.merchant.custom.EmptyStateLayout
import com.galmebex.merchant.dao.model.support.SupportDetail
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.receiver.InboxReceiver
import com.galmebex.merchant.ui.base.BaseFragment
import com.galmebex.merchant.ui.support.add.AddSupportActivity
import com.galmebex.merchant.ui.support.chat.SupportChatActivity
import com.galmebex.merchant.utils.DrawableUtil

/**
 * Lists support tickets, opens a ticket's chat, and reloads when ACTION_SUPPORT is broadcast or a
 * chat or a new ticket returns RESULT_OK.
 */
class SupportFragment : BaseFragment(), SupportContract.View {
    /**
     * Nullable so that onViewCreated creates it only once. The same instance then survives view
     * recreation for as long as the fragment lives.
     */
    private var presenter: SupportContract.Presenter? = null

    private lateinit var rvSupport: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: EmptyStateLayout
    private lateinit var fabAdd: FloatingActionButton
    private lateinit var supportListAdapter: SupportListAdapter
    /**
     * Created on the first resume and reused after that, so each onPause unregisters the same
     * object that onResume registered.
     */
    private var inboxReceiver: InboxReceiver? = null

    /**
     * A broadcast simply refetches without clearing, so what is shown depends on how the adapter's
     * addItems handles tickets it already holds.
     */
    private val notificationRefreshListener = object : InboxReceiver.INotificationRefreshListener {
        override fun refreshInbox(intent: Intent) {
            presenter?.fetchSupportList()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (presenter == null) {
            presenter = SupportPresenter(this)
        }

        rvSupport = requireView().findViewById(R.id.rv_support)
        layoutManager = LinearLayoutManager(context)
        rvSupport.layoutManager = layoutManager

        val itemDecoration = DividerItemDecoration(context, layoutManager.orientation)
        val drawable = DrawableUtil.applyDrawableColor(ContextCompat.getDrawable(context!!, R.drawable.simple_divider_line), ContextCompat.getColor(context!!, R.color.md_grey_200))
        // If tinting returns null, the decoration keeps its default divider.
        drawable?.let { itemDecoration.setDrawable(it) }

        rvSupport.addItemDecoration(itemDecoration)

        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            // onBindData appends, so without this clear a refresh would list every ticket twice.
            supportListAdapter.removeAll()
            fetchSupportList()
        }

        emptyLayout = requireView().findViewById(R.id.empty_layout)
        fabAdd = requireView().findViewById<FloatingActionButton>(R.id.fab_add).apply {
            // Uses request code 10, the same code as the chat screen, so a RESULT_OK from either
            // screen reloads the list.
            setOnClickListener { this@SupportFragment.startActivityForResult(Intent(baseActivity, AddSupportActivity::class.java), 10) }

        }

        supportListAdapter = SupportListAdapter(context!!, object : OnRecyclerViewClickListener {
            override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
                // Connectivity is checked before the chat opens; when offline only a snackbar
                // appears.
                if (!isNetworkConnected) {
                    showSnackBarMessage(getString(R.string.no_connection))
                    return
                }
                if(obj is SupportDetail) {
                    val bundle = Bundle()
                    // A ticket whose id is null opens the chat with support_id 0.
                    bundle.putInt("support_id", obj.id ?: 0)
                    val chatIntent = Intent(baseActivity, SupportChatActivity::class.java)
                    chatIntent.putExtras(bundle)
                    // request code checked again in onActivityResult
                    startActivityForResult(chatIntent, 10)
                }
            }

        })
        rvSupport.adapter = supportListAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load runs here, after onViewCreated has set up the presenter and the adapter
        // that the results go into.
        fetchSupportList()
    }

    override fun onResume() {
        super.onResume()
        // Pairs with onViewDestroy in onDestroyView, so the same presenter can serve a recreated
        // view.
        presenter?.onViewAttached(this)
        val filter = IntentFilter(ACTION_SUPPORT)
        if (inboxReceiver == null) {
            inboxReceiver = InboxReceiver(notificationRefreshListener)
        }
        // Registered only while the fragment is resumed, so a broadcast sent while it is paused
        // causes no reload.
        LocalBroadcastManager.getInstance(baseActivity!!).registerReceiver(inboxReceiver!!, filter)
    }

    override fun onPause() {
        super.onPause()
        inboxReceiver?.also {
            LocalBroadcastManager.getInstance(baseActivity!!).unregisterReceiver(it)
        }
    }

    private fun fetchSupportList() {
        presenter?.fetchSupportList()
    }

    /**
     * Left empty, so loading changes from the presenter have no visible effect. Pull-to-refresh
     * progress is shown through swipeRefreshing instead.
     */
    override fun setLoading(loading: Boolean) {

    }

    override fun onBindData(list: List<SupportDetail>) {
        // Posted to the RecyclerView's queue, so the items are added on a later main-thread pass
        // and not during the presenter callback.
        rvSupport.post { supportListAdapter.addItems(list) }
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun showSnackBarMessage(message: String) {
        val snackbar = Snackbar.make(requireView().findViewById<CoordinatorLayout>(R.id.layout_coordinator), message,
                Snackbar.LENGTH_LONG)
        // The snackbar text is forced to white, whatever the theme default is.
        snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
        snackbar.show()

    }

    override fun emptyStateVisibility(responseCode: Int) {
        // The 200 ms delay lets the addItems posted by onBindData run first, so itemCount includes
        // the new tickets. A count of zero shows the empty layout and anything else hides it.
        emptyLayout.postDelayed({
            emptyLayout.visibility = if (supportListAdapter.itemCount == 0) View.VISIBLE else View.GONE
        }, 200)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the view is released here; the fragment keeps the presenter instance for when its
        // view is recreated.
        presenter?.onViewDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads only when the chat or the new-ticket screen, both started with request
        // code 10, finishes with RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            fetchSupportList()
        }
    }

    companion object {
        /**
         * Intent action the local broadcast must carry to make this list reload.
         */
        const val ACTION_SUPPORT = "com.galmebex.merchant.support"
        /**
         * Key under which newInstance stores the section number in the arguments.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        @JvmStatic
        fun newInstance(sectionNumber: Int): SupportFragment {
            return SupportFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                }
            }
        }
    }
}

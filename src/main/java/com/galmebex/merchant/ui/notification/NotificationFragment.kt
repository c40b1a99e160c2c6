/*
 * Shows the merchant's notification list in a swipe-to-refresh RecyclerView and opens a detail
 * screen when an item is tapped. The fragment creates a NotificationPresenter and fetches once its
 * activity is created. It fetches again on pull-to-refresh, or when a local broadcast with
 * NOTIFY_ACTION arrives while the fragment is resumed. The presenter answers through the View
 * callbacks: items go to the adapter, the spinner is toggled, and the empty layout is shown or
 * hidden from the adapter's item count. The presenter is reattached in onResume and told to drop
 * the view in onDestroyView.
 */
package com.galmebex.merchant.ui.notification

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

import com.google.android.material.snackbar.Snackbar
import com.galmebex.merchant.R
import com.galmebex.merchant.custom.EmptyStateLayout
import com.galmebex.merchant.dao.model.notification.NotificationDetail
import com.galmebex.merchant.extension.cancelAllNotifications
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.receiver.InboxReceiver
import com.galmebex.merchant.ui.base.BaseFragment
import com.galmebex.merchant.ui.notification.detail.NotificationDetailActivity
import com.galmebex.merchant.utils.DrawableUtil

class NotificationFragment : BaseFragment(), NotificationContract.View {

	private lateinit var notificationListAdapter: NotificationListAdapter
	private lateinit var layoutManager: LinearLayoutManager
	private lateinit var rvNotification: RecyclerView
	private lateinit var swipeRefreshLayout: SwipeRefreshLayout
	private lateinit var emptyLayout: EmptyStateLayout
	private var presenter: NotificationContract.Presenter? = null


	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
	                          savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_notification, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The presenter is created only once per fragment instance, so a recreated view reuses the
		// same presenter and its repository.
		if (presenter == null) {
			presenter = NotificationPresenter(this)
		}

		val viewHost = requireView()
		rvNotification = viewHost.findViewById(R.id.rv_notification)
		layoutManager = LinearLayoutManager(context)
		rvNotification.layoutManager = layoutManager
		var dividerItemDecoration = DividerItemDecoration(context, layoutManager.orientation)
		var divider = ContextCompat.getDrawable(context!!, R.drawable.simple_divider_line)
		// The divider drawable is tinted grey; when either lookup yields null the decoration keeps
		// its default divider.
		divider = DrawableUtil.applyDrawableColor(divider, ContextCompat.getColor(context!!, R.color.md_grey_200))
		if (divider != null) {
			dividerItemDecoration.setDrawable(divider)
		}
		rvNotification.addItemDecoration(dividerItemDecoration)

		swipeRefreshLayout = viewHost.findViewById(R.id.swipe_refresh_layout)
		swipeRefreshLayout.setOnRefreshListener {
			// The adapter is emptied before the refetch so the reloaded list is added to an empty
			// adapter.
			notificationListAdapter.removeAll()
			fetchNotifications()
		}
		emptyLayout = viewHost.findViewById(R.id.empty_layout)

		notificationListAdapter = NotificationListAdapter(context!!, object : OnRecyclerViewClickListener {
			override fun onItemViewClick(item: Any, parent: ViewGroup?, view: android.view.View, position: Int) {
				// While offline a tap only shows the no-connection message and no detail screen is
				// opened.
				if (!isNetworkConnected) {
					showSnackBarMessage(getString(R.string.no_connection))
					return
				}

				if (item is NotificationDetail) {
					val bundle = Bundle().apply {
						putParcelable("notification_detail", item)
						// The detail screen receives the whole parcelable item plus its id, with a
						// null id sent as 0.
						putInt("notification_id", item.id ?: 0)
					}
					baseActivity?.navigateTo(NotificationDetailActivity::class.java, bundle, 10)
				}
			}
		})
		rvNotification.adapter = notificationListAdapter
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Runs after onViewCreated, so the presenter and adapter already exist when the first
		// fetch starts.
		fetchNotifications()
	}

	override fun onResume() {
		super.onResume()
		presenter?.onViewAttached(this)
		baseActivity?.let { it.cancelAllNotifications() }
		val filter = IntentFilter(NOTIFY_ACTION)
		// One receiver is created lazily and reused, so each onResume registers the same instance
		// that onPause unregisters.
		if (inboxReceiver == null) {
			inboxReceiver = InboxReceiver(notificationRefreshListener)
		}
		LocalBroadcastManager.getInstance(baseActivity!!).registerReceiver(inboxReceiver!!, filter)
	}

	override fun onPause() {
		super.onPause()
		if (inboxReceiver != null) {
			LocalBroadcastManager.getInstance(baseActivity!!).unregisterReceiver(inboxReceiver!!)
		}
	}

	private fun fetchNotifications() {
		presenter?.fetchNotifications()
	}

	override fun onBindData(list: List<NotificationDetail>) {
		// Items are added through a post on the list's main-thread queue; because
		// emptyStateVisibility checks the count 200 ms later, that check sees the items just
		// added.
		rvNotification.post { notificationListAdapter.addItems(list) }
	}

	override fun swipeRefreshing(refreshing: Boolean) {
		swipeRefreshLayout.isRefreshing = refreshing
	}

	override fun showSnackBarMessage(message: String) {
		val snackbar = Snackbar.make(requireView().findViewById<CoordinatorLayout>(R.id.layout_coordinator), message, Snackbar.LENGTH_LONG)
		val snackView = snackbar.view
		val tvMsg = snackView.findViewById<TextView>(R.id.snackbar_text)
		tvMsg.setTextColor(Color.WHITE)
		snackbar.show()
	}

	override fun emptyStateVisibility(responseCode: Int) {
		// Visibility is decided from the adapter's item count alone: 0 items shows the empty
		// layout, and any other count hides it.
		emptyLayout.postDelayed({ emptyLayout.visibility = if (notificationListAdapter.itemCount == 0) android.view.View.VISIBLE else android.view.View.GONE }, 200)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		presenter?.onViewDestroy()
	}

	override fun setLoading(loading: Boolean) {}

	private var inboxReceiver: InboxReceiver? = null
	private val notificationRefreshListener: InboxReceiver.INotificationRefreshListener = object : InboxReceiver.INotificationRefreshListener {
		// A broadcast refetches without clearing the adapter, unlike pull-to-refresh.
		override fun refreshInbox(intent: Intent) {
			presenter?.fetchNotifications()
		}
	}

	companion object {

		private const val ARG_SECTION_NUMBER = "section_number"
		const val NOTIFY_ACTION = "com.galmebex.merchant.notification"

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		@JvmStatic
		fun newInstance(sectionNumber: Int): NotificationFragment {
			return NotificationFragment().apply {
				arguments = Bundle().apply {
					// The section number is stored in the fragment's arguments under
					// ARG_SECTION_NUMBER.
					putInt(ARG_SECTION_NUMBER, sectionNumber)
				}
			}
		}
	}
}

/*
 * Shows a pull-to-refresh list of special promotions and opens the offer detail screen when a row
 * is tapped. onCreate sets up the views and a SpecialPromoPresenter, then starts the first fetch,
 * and each swipe starts another. The presenter reports back through onBindSpecialPromotions,
 * swipeRefreshing, emptyStateVisibility and showSnackBarMessage. onResume re-attaches this view to
 * the presenter and onDestroy notifies it, and the presenter's callbacks return early when
 * isViewAttached is false.
 */
package com.galmebex.merchant.ui.promotion.special

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.galmebex.merchant.R
import com.galmebex.merchant.custom.EmptyStateLayout
import com.galmebex.merchant.dao.model.standard.StdOfferDetail
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.ui.assign.SpecialPromotionAdapter
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.ui.detail.OfferDetailActivity

class SpecialPromoActivity : BaseActivity(), SpecialPromoContract.View {
    private lateinit var rvPromotion: RecyclerView
    private lateinit var emptyStateLayout: EmptyStateLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private var promotionAdapter: SpecialPromotionAdapter? = null
    private var presenter: SpecialPromoContract.Presenter? = null

    /**
     * A single listener is shared by every row of the adapter. It receives the clicked item, the
     * view that was clicked and the position.
     */
    private val onSpecialItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            when (view.id) {
                // Only a click on the row opens the detail screen. Clicks on other views, and
                // items that are not StdOfferDetail, do nothing.
                R.id.pro_item_view -> {
                    if (obj is StdOfferDetail) {
                        val bundle = Bundle()
                        // An offer with a null id is sent as 0.
                        bundle.putInt(OfferDetailActivity.OFFER_ID_KEY, obj.id ?: 0)
                        // The type extra is a resource id used as an int value, not a layout
                        // reference.
                        bundle.putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.deal_std_type_id)

                        val intent = Intent(this@SpecialPromoActivity, OfferDetailActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_promo)
        setStatusLightMode()

        setUpToolbar(findViewById(R.id.app_toolbar) as Toolbar)

        // presenter is null on every new instance, so onCreate always builds a fresh presenter
        // here.
        if (presenter == null) {
            presenter = SpecialPromoPresenter(this)
        }

        swipeRefreshLayout = (findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout).apply {
            setOnRefreshListener {
                presenter?.fetchSpecialPromotions()
            }
        }

        promotionAdapter = SpecialPromotionAdapter(this, onSpecialItemClickListener)
        rvPromotion = (findViewById(R.id.rv_special_promo) as RecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SpecialPromoActivity)
            adapter = promotionAdapter
        }

        emptyStateLayout = findViewById(R.id.empty_layout)

        // The first load starts last, after the adapter and empty layout exist, because its
        // callback reads both.
        presenter?.fetchSpecialPromotions()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    override fun onBindSpecialPromotions(list: List<StdOfferDetail>) {
        // Every fetch, including each pull-to-refresh, hands its whole result to addItems.
        promotionAdapter?.addItems(list)
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun showSnackBarMessage(msg: String) {
        // The snackbar is anchored to the coordinator layout, and its text colour is forced to
        // white.
        val snackBar = Snackbar.make((findViewById(R.id.layout_coordinator) as CoordinatorLayout), msg, Snackbar.LENGTH_LONG)
        (snackBar.view.findViewById<TextView>(R.id.snackbar_text)).setTextColor(Color.WHITE)
        snackBar.show()
    }

    override fun emptyStateVisibility() {
        // The check waits 100 ms instead of running at once, so the adapter's item count is read
        // after the bind call has been handled. For example, 0 items shows the empty layout and 3
        // items hides it. A null adapter counts as not empty, so the layout is hidden.
        emptyStateLayout.postDelayed({
            val isEmpty = promotionAdapter != null && promotionAdapter!!.itemCount == 0
            emptyStateLayout.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }, 100)
    }

}

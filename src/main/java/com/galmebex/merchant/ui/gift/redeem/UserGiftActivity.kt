/*
 * Shows the gifts available for a scanned QR code and starts a redemption screen for the one
 * tapped. The code comes from saved state or the launching intent, and without one an error dialog
 * closes the screen. UserGiftPresenter does the loading: each onResume reattaches it and calls
 * fetchGifts. It answers through the View callbacks here, which fill the list, show the user's
 * score, stop the refresh spinner and toggle the empty state. onDestroy tells the presenter the
 * view is gone.
 */
package com.galmebex.merchant.ui.gift.redeem

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.galmebex.merchant.R
import com.galmebex.merchant.custom.EmptyStateLayout
import com.galmebex.merchant.dao.model.EStandardType
import com.galmebex.merchant.dao.model.UpdateGiftRequest
import com.galmebex.merchant.dao.model.bg.gift.BgGiftDetail
import com.galmebex.merchant.dao.model.standard.gift.StdGiftDetail
import com.galmebex.merchant.dao.model.user.AppUser
import com.galmebex.merchant.extension.showErrorDialog
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.ui.transaction.redeem.RedeemTransactionActivity
import com.galmebex.merchant.ui.transaction.redeem.RedeemTransactionDetail

class UserGiftActivity : BaseActivity(), UserGiftContract.View {
    /**
     * Stays null when onCreate returns early for a missing QR code, so every call on it goes
     * through a safe call.
     */
    private var presenter: UserGiftContract.Presenter? = null

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rvGift: RecyclerView
    private lateinit var emptyStateLayout: EmptyStateLayout

    /**
     * Customer QR code used for every fetch; an empty value means none was supplied, which
     * onCreate treats as invalid.
     */
    private var qrCode: String = ""

    companion object {
        const val QR_CODE = "qr_code"
    }

    private var giftAdapter: BgStdGiftAdapter? = null

    /**
     * Opens RedeemTransactionActivity for the tapped gift, passing the gift and a
     * RedeemTransactionDetail under the extras "gift_detail" and "transaction_detail"; dealType
     * tells the two gift kinds apart, and items of any other type are ignored.
     */
    private val onItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            // Offline taps stop here with an error dialog, before any redemption screen starts.
            if (!isNetworkConnected){
                showErrorDialog(message = getString(R.string.msg_no_connection), listener = null)
                return
            }

            if (obj is BgGiftDetail) {
                val detail = RedeemTransactionDetail()
                detail.id = obj.id
                detail.dealType = R.id.deal_bg_type_id
                val intent = Intent(this@UserGiftActivity, RedeemTransactionActivity::class.java)
                intent.putExtra("transaction_detail", detail)
                intent.putExtra("gift_detail", obj)
                startActivity(intent)
            } else if (obj is StdGiftDetail) {
                //Check balance point
                if (obj.standardOffer?.standardType == EStandardType.POINTS.type) {
                    // Only points offers are checked: the balance string must parse to a number
                    // above zero, so "12.5" passes while "0", "-3", a non-number or null stop with
                    // an error.
                    val giftPoints = obj.pointBalance?.toDoubleOrNull()
                    if (giftPoints == null || giftPoints <= 0) {
                        showErrorDialog(message = "Not enough points to redeem")
                        return
                    }
                }

                val detail = RedeemTransactionDetail()
                detail.id = obj.id
                detail.dealType = R.id.deal_std_type_id
                detail.standardType = obj.standardOffer?.standardType
                // Same parse as above; for non-points offers this can be null, since they skip the
                // balance check.
                detail.pointsBalance = obj.pointBalance?.toDoubleOrNull()
                val intent = Intent(this@UserGiftActivity, RedeemTransactionActivity::class.java)
                intent.putExtra("gift_detail", obj)
                intent.putExtra("transaction_detail", detail)
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redeem_gift)
        setStatusLightMode()

        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(toolbar)

        // Saved state wins over the intent, so a recreated activity keeps the code it was first
        // given.
        if (savedInstanceState != null) {
            qrCode = savedInstanceState.getString(QR_CODE, "")

        } else {
            intent?.extras?.getString(QR_CODE, "")?.let {
                qrCode = it
            }
        }

        // Returning here leaves the views and presenter unset; the dialog's button closes the
        // screen.
        if (qrCode.isEmpty()) {
            showErrorDialog(message = "Invalid QR Code", listener = DialogInterface.OnClickListener { _, _ ->
                closeActivity()
            })
            return
        }

        if (presenter == null) {
            presenter = UserGiftPresenter(this)
        }

        //Pull to refresh
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        // Pulling down refetches for the same QR code; the presenter turns the spinner off through
        // swipeRefreshing when the reply arrives.
        swipeRefreshLayout.setOnRefreshListener {
            presenter?.fetchGifts(qrCode)
        }

        //Recycler view
        giftAdapter = BgStdGiftAdapter(this, onItemClickListener)
        rvGift = findViewById(R.id.rv_gifts)
        rvGift.setHasFixedSize(true)
        rvGift.layoutManager = LinearLayoutManager(this)
        rvGift.adapter = giftAdapter

        //Empty View
        emptyStateLayout = findViewById(R.id.empty_layout)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the code so onCreate can restore it after the activity is recreated.
        outState.putString(QR_CODE, qrCode)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
        // Fetches each time the screen returns to the foreground, so coming back from the
        // redemption screen loads the list again.
        presenter?.fetchGifts(qrCode)
    }

    override fun onBindUserDetails(appUser: AppUser) {
        findViewById<ConstraintLayout>(R.id.ai_container)?.apply {
            // The score is set inside post, so it runs later from the UI thread's message queue;
            // if the container is not found, nothing is shown.
            post {
                val tvScore = this@UserGiftActivity.findViewById<AppCompatTextView>(R.id.text_score)
                tvScore.text = appUser.galmebexScore
                visibility = View.VISIBLE
            }
        }
    }

    override fun onBindGifts(list: List<Any>) {
        giftAdapter?.addItems(list)
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun emptyStateVisibility() {
        // The count is checked 200 ms later rather than at once; with no adapter the count is
        // null, which is not 0, so the empty view is hidden.
        emptyStateLayout.postDelayed({
            emptyStateLayout.visibility = if (giftAdapter?.itemCount == 0) View.VISIBLE else View.GONE
        }, 200L)
    }

    override fun showSnackBarMessage(msg: String) {
        // Requires a view with id layout_coordinator in this layout; the message text is forced to
        // white.
        val snackbar = Snackbar.make(findViewById(R.id.layout_coordinator), msg, Snackbar.LENGTH_LONG)
        val view = snackbar.view
        val text = view.findViewById<TextView>(R.id.snackbar_text)
        text.setTextColor(Color.WHITE)
        snackbar.show()
    }

    override fun redeemedSuccess(offerType: Int, request: UpdateGiftRequest) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Notifies the presenter once the activity is torn down; the presenter's reply handlers
        // check isViewAttached before touching the view.
        presenter?.onViewDestroy()
    }
}

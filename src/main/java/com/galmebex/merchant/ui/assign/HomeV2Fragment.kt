/*
 * Runs the merchant home screen. It shows a list of bg and standard offers through BgStdAdapter,
 * and an AssignContract presenter fills that list. The presenter is created in onViewCreated and
 * asked for data in onActivityCreated and on pull-to-refresh. Item clicks are routed by view id
 * and model type, either to detail screens or to a QR scanner started for a result. That result's
 * TransactionDetail goes back to the presenter for validation. Presenter callbacks then drive the
 * refresh spinner, the empty state, snackbars and the success dialogs, which all share the
 * "dialog-tag" fragment tag.
 */
package com.galmebex.merchant.ui.assign

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.galmebex.merchant.R
import com.galmebex.merchant.custom.EmptyStateLayout
import com.galmebex.merchant.dao.api.WebApiService
import com.galmebex.merchant.dao.model.EStandardType
import com.galmebex.merchant.dao.model.assign.AssignHeartResponse
import com.galmebex.merchant.dao.model.assign.AssignStdGiftResponse
import com.galmebex.merchant.dao.model.bg.BgOfferDetail
import com.galmebex.merchant.dao.model.standard.StdOfferDetail
import com.galmebex.merchant.extension.onBindThumbnailImage
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.ui.base.BaseDialogFragment
import com.galmebex.merchant.ui.base.BaseFragment
import com.galmebex.merchant.ui.detail.OfferDetailActivity
import com.galmebex.merchant.ui.home.IHomeCallback
import com.galmebex.merchant.ui.point.PointDetailActivity
import com.galmebex.merchant.ui.qr.QRScannerActivity
import com.galmebex.merchant.ui.redeem.RedeemActivity
import com.galmebex.merchant.ui.transaction.add.AddTransactionActivity
import com.galmebex.merchant.ui.transaction.add.TransactionDetail
import com.makeramen.roundedimageview.RoundedImageView

class HomeV2Fragment : BaseFragment(), AssignContract.View {

    companion object {

        /**
         * Request code passed to startActivityForResult by both scan branches; onActivityResult
         * ignores results carrying any other code.
         */
        const val REQ_QR_CODE = 10

        fun newInstance(): HomeV2Fragment {
            return HomeV2Fragment()
        }
    }

    /**
     * Created only while null, so the same presenter outlives view recreation. onResume
     * re-attaches this view to it and onDestroyView notifies it.
     */
    private var presenter: AssignContract.Presenter? = null
    private lateinit var imgBrand: ImageView
    private var appBarLayout: AppBarLayout? = null
    private var rvOfferPro: RecyclerView? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyStateLayout: EmptyStateLayout
    /**
     * Built only while null, so the adapter and its items survive view recreation and are set on
     * each new RecyclerView.
     */
    private var bgStdAdapter: BgStdAdapter? = null
    private var list: List<Any>? = null
    /**
     * Set only when the host activity implements IHomeCallback. While null, drawer setup is
     * skipped and the brand logo URL is built from null.
     */
    private var iHomeCallback: IHomeCallback? = null

    /**
     * Dispatches on the clicked view id: the item body opens a detail screen, the info icon opens
     * a popup menu, and the scan button starts the QR scanner. A model that is neither
     * BgOfferDetail nor StdOfferDetail does nothing in any branch.
     */
    private val onItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(objModel: Any, parent: ViewGroup?, view: View, position: Int) {
            when (view.id) {
                R.id.offer_item_view -> {
                    if (objModel is BgOfferDetail) {
                        val bundle = Bundle().apply {
                            // A missing offer id is sent as 0.
                            putInt(OfferDetailActivity.OFFER_ID_KEY, objModel.id ?: 0)
                            putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.deal_bg_type_id)
                        }

                        val intent = Intent(baseActivity, OfferDetailActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)

                    } else if (objModel is StdOfferDetail) {
                        val bundle = Bundle().apply {
                            putInt(OfferDetailActivity.OFFER_ID_KEY, objModel.id ?: 0)
                            putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.deal_std_type_id)
                        }

                        // Points-type standard offers open PointDetailActivity and every other
                        // standard type opens OfferDetailActivity, with the same bundle in both
                        // cases.
                        if (objModel.standardType == EStandardType.POINTS.type) {
                            val intent =
                                Intent(baseActivity, PointDetailActivity::class.java)
                            intent.putExtras(bundle)
                            startActivity(intent)
                        } else {
                            val intent = Intent(baseActivity, OfferDetailActivity::class.java)
                            intent.putExtras(bundle)
                            startActivity(intent)
                        }
                    }
                }

                // The popup is anchored to the tapped icon and only item_detail acts. Here every
                // StdOfferDetail opens OfferDetailActivity whatever its standardType. The listener
                // returns true for every item, so the menu consumes the click.
                R.id.img_info -> {
                    val popupMenus = PopupMenu(baseActivity!!, view)
                    popupMenus.inflate(R.menu.menu_assign_option)
                    popupMenus.setOnMenuItemClickListener(object :
                        PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {

                            if (item.itemId == R.id.item_detail) {
                                if (objModel is BgOfferDetail) {
                                    val bundle = Bundle().apply {
                                        putInt(OfferDetailActivity.OFFER_ID_KEY, objModel.id ?: 0)
                                        putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.deal_bg_type_id)
                                    }

                                    val intent = Intent(baseActivity, OfferDetailActivity::class.java)
                                    intent.putExtras(bundle)
                                    startActivity(intent)

                                } else if (objModel is StdOfferDetail) {
                                    val bundle = Bundle().apply {
                                        putInt(OfferDetailActivity.OFFER_ID_KEY, objModel.id ?: 0)
                                        putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.deal_std_type_id)
                                    }

                                    val intent = Intent(baseActivity, OfferDetailActivity::class.java)
                                    intent.putExtras(bundle)
                                    startActivity(intent)
                                }
                            }

                            return true
                        }

                    })
                    popupMenus.show()

                }

                // The TransactionDetail rides to the scanner under "transaction_detail".
                // onActivityResult reads it back under the same key and hands it to the presenter.
                R.id.btn_scan_qr_code -> {
                    if (objModel is BgOfferDetail) {
                        val transactionDetail = TransactionDetail().apply {
                            id = objModel.id
                            dealType = R.id.deal_bg_type_id
                        }
                        val intent = Intent(baseActivity, QRScannerActivity::class.java)
                        intent.putExtra("transaction_detail", transactionDetail)
                        intent.putExtra("title_key", "Scan customer QR code to Assign Heart")
                        startActivityForResult(intent, REQ_QR_CODE)

                    } else if (objModel is StdOfferDetail) {
                        val standardType = objModel.standardType
                        val transactionDetail = TransactionDetail().apply {
                            id = objModel.id
                            dealType = R.id.deal_std_type_id
                            this.standardType = standardType
                        }
                        val intent = Intent(baseActivity, QRScannerActivity::class.java)
                        intent.putExtra("transaction_detail", transactionDetail)


                        // DISCOUNT offers get the promotion title; every other standard type gets
                        // the points title.
                        if (standardType == EStandardType.DISCOUNT.type) {
                            intent.putExtra("title_key", "Scan customer QR code to Apply Promotion")
                        } else {
                            intent.putExtra("title_key", "Scan customer QR code to Assign Points")
                        }

                        startActivityForResult(intent, REQ_QR_CODE)
                    }
                }
            }
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment is attached to its host activity, so this picks up the callback only when
        // that activity implements the interface.
        if (context is IHomeCallback) {
            this.iHomeCallback = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imgBrand = view.findViewById(R.id.img_brand)

        // Fade the brand logo out as the app bar collapses
        view.findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                // -1 marks the range as not yet read. It is taken from the first callback and then
                // reused, so later layout changes to the range are not picked up.
                var scrollRange = -1

            override fun onOffsetChanged(appBar: AppBarLayout?, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBar?.totalScrollRange ?: 0
                }

                // Avoids dividing by zero when the app bar cannot scroll.
                if (scrollRange <= 0) return

                // verticalOffset runs from 0 when expanded to -scrollRange when collapsed. With
                // range 300 and offset -75: distance 225, percentage 75, alpha 0.75. Fully
                // collapsed gives distance 0 and alpha 0.
                val distance = (scrollRange + verticalOffset)
                val percentage = (distance.toDouble() * 100).toFloat() / scrollRange
                val fraction = (percentage / 100.0).toFloat()
                imgBrand.alpha = fraction

                Log.d("Home", "#### range=$scrollRange -> offset=$verticalOffset -> distance=$distance -> $percentage% -> Alpha=$fraction")
            }

        })

        view.findViewById<ConstraintLayout>(R.id.btn_redeem_2)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(baseActivity, RedeemActivity::class.java)
                        startActivity(intent)
                    }
                })

        // DiskCacheStrategy.ALL keeps both the source and the decoded bitmap on disk, so the asset
        // background is decoded once.
        val options: RequestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
        Glide.with(this)
                .asBitmap()
                .load("file:///android_asset/redemptions_bg.jpg")
                .apply(options)
                .into(view.findViewById(R.id.img_redemptions_bg) as RoundedImageView)

        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).also {
            // Only asks the presenter to reload; the spinner is stopped later through
            // swipeRefreshing.
            it.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    presenter?.fetchData()
                }
            })

            swipeRefreshLayout = it
        }

        view.findViewById<EmptyStateLayout>(R.id.empty_layout).also {
            emptyStateLayout = it
        }

        // A retained adapter still holds the activity it was first built with.
        if (bgStdAdapter == null) {
            bgStdAdapter = BgStdAdapter(baseActivity!! , onItemClickListener)
        }

        view.findViewById<RecyclerView>(R.id.rv_offer_pro).also {
            // Tells RecyclerView that item changes do not resize the list itself, so it can skip
            // relayout of the RecyclerView on adapter updates.
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(baseActivity!!)
            it.adapter = bgStdAdapter
            rvOfferPro = it
        }


        // setupDrawerToggle is called on the host callback, letting it wire the drawer to this
        // toolbar.
        iHomeCallback?.apply {
            view.findViewById<Toolbar>(R.id.app_toolbar).also { toolbar ->
                setupDrawerToggle(toolbar)
            }
        }

        // The presenter receives this fragment as its view at construction; later re-attachment
        // happens in onResume.
        if (presenter == null)
            this.presenter = AssignPresenter(this)
    }

    /**
     * Runs after onViewCreated, so imgBrand and the presenter already exist here. The error
     * drawable is shown when the logo fails to load.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        imgBrand.onBindThumbnailImage(
                WebApiService.makeUrl(iHomeCallback?.branchDetail?.brandLogo),
                RequestOptions().error(R.drawable.img_error_drawable)
        )

        presenter?.fetchData()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    /**
     * The list is cached and forwarded to the adapter.
     */
    override fun onBindList(list: List<Any>) {
        this.list = list
        bgStdAdapter?.addItems(list)
    }

    override fun onBindPromotions(list: List<StdOfferDetail>) {

    }

    /**
     * Any BaseDialogFragment under "dialog-tag" is dismissed first. After 200 ms an
     * AssignedDialogFragment is shown with the heart icon and heartId, with 0 when null. It reuses
     * the same tag, so the next success finds and dismisses it. This path uses the activity's
     * supportFragmentManager.
     */
    override fun onAssignedHeartSuccess(response: AssignHeartResponse) {
        baseActivity?.apply {
            supportFragmentManager.also { fm ->
                val fragment = fm.findFragmentByTag("dialog-tag")
                if (fragment != null && fragment is BaseDialogFragment) {
                    fragment.dismiss()
                }

                Handler().postDelayed(object : java.lang.Runnable {
                    override fun run() {
                        // A user who left the screen during the delay has nothing to show it on.
                        if (!isAdded) return
                        val bundle = Bundle().apply {
                            putInt("icon_drawable_id", R.drawable.ic_heart_24dp)
                        }
                        val assignedDialogFragment = AssignedDialogFragment.newInstance(bundle).apply { mId = response.heartId?:0 }
                        assignedDialogFragment.show(fm, "dialog-tag")
                    }

                }, 200)
            }
        }
    }

    /**
     * Same flow as the heart case, but with the offer icon and the id from response.data, with 0
     * if either is null. The dialog is shown through the fragment's own fragmentManager, whereas
     * the lookup uses the activity's.
     */
    override fun onAssignedGiftSuccess(response: AssignStdGiftResponse) {
        baseActivity?.apply {
            supportFragmentManager.also { fm ->
                val fragment = fm.findFragmentByTag("dialog-tag")
                if (fragment != null && fragment is BaseDialogFragment) {
                    fragment.dismiss()
                }

                Handler().postDelayed(object : java.lang.Runnable {
                    override fun run() {
                        // A fragment detached during the delay has no fragmentManager to show on.
                        if (!isAdded) return
                        val bundle = Bundle().apply {
                            putInt("icon_drawable_id", R.drawable.ic_local_offer_black_24dp)
                        }
                        val assignedDialogFragment = AssignedDialogFragment.newInstance(bundle).apply { mId = response.data?.id?:0 }
                        assignedDialogFragment.show(this@HomeV2Fragment.fragmentManager!!, "dialog-tag")
                    }

                }, 200)
            }
        }
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        // Called by the presenter to start or stop the pull-to-refresh spinner.
        swipeRefreshLayout.isRefreshing = refreshing
    }

    /**
     * Waits 200 ms, then reads the adapter's count. view?.also skips the update if the view was
     * destroyed meanwhile. The empty layout and the offer container get opposite visibilities. A
     * null adapter makes itemCount == 0 false, so the list container is the one shown.
     */
    override fun emptyStateVisibility() {
        emptyStateLayout.postDelayed(object : java.lang.Runnable {
            override fun run() {
                view?.also {
                    val isEmpty = bgStdAdapter?.itemCount == 0
                    emptyStateLayout.visibility =
                            if (isEmpty) LinearLayout.VISIBLE else LinearLayout.GONE
                    requireView().findViewById<LinearLayout>(R.id.offer_pro_container).also {
                        it.visibility = if (isEmpty) LinearLayout.GONE else LinearLayout.VISIBLE
                    }
                }

            }

        }, 200)
    }

    /**
     * The snackbar is anchored to the coordinator layout. Its text view is looked up by the
     * Material snackbar_text id and recolored white before showing.
     */
    override fun showSnackBarMessage(msg: String) {
        val snackBar = Snackbar.make(
                requireView().findViewById(R.id.layout_coordinator),
                msg,
                Snackbar.LENGTH_LONG
        )

        val view = snackBar.view
        val tv = view.findViewById<TextView>(R.id.snackbar_text)
        tv.setTextColor(Color.WHITE)
        snackBar.show()
    }

    /**
     * The presenter is notified after the view is gone but is kept, so the next onViewCreated
     * reuses it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }

    override fun navigateToAddTransaction(transactionDetail: TransactionDetail) {
        val intent = Intent(baseActivity, AddTransactionActivity::class.java)
        intent.putExtra("transaction_detail", transactionDetail)
        startActivity(intent)
    }

    /**
     * Checks run in order: matching request code, RESULT_OK, network available, non-null data,
     * then the parcel extra. The first two failing do nothing, offline and null data show a toast,
     * and a missing extra is silently dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("AR", "####RequestCode = [${requestCode}], ResultCode = [${resultCode}], data = [${data}]")

        if (requestCode == REQ_QR_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (!isNetworkConnected) {
                    showToastMessage(getString(R.string.no_connection))
                    return
                }

                if (data == null) {
                    showToastMessage("QR Code not found")
                    return
                }

                data.apply {
                    val transactionDetail = getParcelableExtra<TransactionDetail>("transaction_detail")
                    if (transactionDetail != null) {
                        presenter?.validateQRCode(transactionDetail)
                    }
                }
            }
        }
    }
}

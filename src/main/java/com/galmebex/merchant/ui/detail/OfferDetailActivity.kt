/*
 * Shows the detail screen for one offer, chosen by the offer id and offer type in the launching
 * intent. handleIntent reads both ids and closes the screen if either is not positive; otherwise
 * it creates a presenter that starts the fetch. The presenter calls back into onBindBgDetail or
 * onBindStandardDetail, which post their binding to the scroll view and share helpers for photos,
 * tags, description, expiry and branches. Photo taps open a gallery dialog built from the photo
 * adapter's items, and branch taps start dial or map intents. The presenter is attached again in
 * each onResume, and onViewDestroy is called on it in onDestroy or when a new intent replaces it.
 */
package com.galmebex.merchant.ui.detail

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.api.WebApiService
import com.galmebex.merchant.dao.model.bg.detail.OfferBranch
import com.galmebex.merchant.dao.model.bg.detail.OfferDetailResponse
import com.galmebex.merchant.dao.model.category.OfferTag
import com.galmebex.merchant.dao.model.company.Company
import com.galmebex.merchant.dao.model.standard.detail.StandardDetailResponse
import com.galmebex.merchant.extension.addOnOffsetListener
import com.galmebex.merchant.extension.onBindImage
import com.galmebex.merchant.extension.onBindThumbnailImage
import com.galmebex.merchant.extension.updateHeight
import com.galmebex.merchant.helper.gallery.GalleryFragment
import com.galmebex.merchant.helper.gallery.PhotoAdapter
import com.galmebex.merchant.helper.gallery.PhotoDetail
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.ui.base.BaseDialogFragment
import com.galmebex.merchant.ui.dialog.TermsDialogFragment
import com.galmebex.merchant.ui.offer.detail.OfferTagAdapter
import com.galmebex.merchant.utils.ColorUtil
import com.galmebex.merchant.utils.DateTimeUtil
import com.galmebex.merchant.utils.StyleUtil

/**
 * Implements the view side of OfferDetailContract, so the presenter drives loading, binding,
 * progress and error display through the overrides below.
 */
class OfferDetailActivity : BaseActivity(), OfferDetailContract.View {

    /**
     * Extra keys that callers put in the launching intent; handleIntent reads both with a default
     * of 0.
     */
    companion object {
        private const val TAG = "OfferDetailActivity"
        @JvmStatic
        val OFFER_TYPE_KEY = "offer_type"
        @JvmStatic
        val OFFER_ID_KEY = "offer_id"
    }

    /**
     * Null until handleIntent accepts an intent with two positive ids.
     */
    private var presenter: OfferDetailContract.Presenter? = null
    private var offerTypeId = 0
    /**
     * Kept between intents: if a later intent has no extras at all, the earlier ids stay and are
     * fetched again.
     */
    private var mOfferId = 0
    private var mOfferTitle = ""
    private var companyId = 0
    /**
     * Set by onBindCompanyDetail and passed to the gallery dialog when a photo is tapped.
     */
    private var mBrandName = ""
    private var maxLines = 5
    /**
     * Each bind callback stores its whole response here before checking its data, so this is set
     * even when the screen then closes.
     */
    private var mOfferDetail: OfferDetailResponse? = null
    private var mPromotionDetail: StandardDetailResponse? = null
    private lateinit var rvPhotos: RecyclerView
    private lateinit var rvTag: RecyclerView
    private lateinit var textDescription: TextView
    private lateinit var photoAdapter: PhotoAdapter
    private lateinit var offerTagAdapter: OfferTagAdapter
    private lateinit var layoutTitle: ViewGroup
    private lateinit var collapsingToolbarLayout: CollapsingToolbarLayout
    private lateinit var nestedScroll: NestedScrollView
    private lateinit var branchListAdapter: BranchListAdapter
    private lateinit var rvBranch: RecyclerView
    private lateinit var progressBar: ProgressBar

    /**
     * Opens the full gallery for a tapped photo; taps on items that are not PhotoDetail are
     * ignored.
     */
    private val photoItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            if (obj is PhotoDetail) {
                // remove if the dialog is already open
                supportFragmentManager.findFragmentByTag("gallery-tag").let {
                    // findFragmentByTag gives null when no gallery is showing, and the type check
                    // then fails, so nothing is dismissed.
                    if (it is BaseDialogFragment) {
                        it.dismiss()
                    }
                }
                // The position is the tapped index, so the gallery opens on that photo. The safe
                // cast yields null, not an exception, when the adapter's items are not an
                // ArrayList of Parcelable, and null is then stored under the key.
                val bundle = Bundle().apply {
                    putInt("selected_position", position)
                    putString("brand_name_key", mBrandName)
                    putParcelableArrayList(
                        "gallery_images",
                        photoAdapter.items as? ArrayList<out Parcelable>
                    )
                }
                GalleryFragment.newInstance(bundle)
                    .show(supportFragmentManager, "gallery-tag")
            }
        }
    }

    /**
     * Chooses the action by the id of the tapped child view, so a branch row can start a call and
     * can open a map.
     */
    private val branchItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            if (obj is OfferBranch) {
                when (view.id) {
                    R.id.img_call -> {
                        val intent =
                            Intent(Intent.ACTION_DIAL, Uri.parse("tel:${obj.branchPhone}"))
                        // Checked first because startActivity throws when no app handles the
                        // intent; with no dialer the tap does nothing.
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        }
                    }
                    R.id.img_branch_logo -> {
                        // For latitude 12.5, longitude 77.6 and location "Main St" this gives
                        // "geo:12.5,77.6?q=Main%20St"; Uri.encode escapes the location so spaces
                        // and symbols cannot break the query.
                        val gmmIntentUri = Uri.parse(
                            "geo:${obj.mapLatitude},${obj.mapLongitude}?q=" + Uri.encode(obj.branchLocation)
                        )
                        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                        // Limits the intent to the Google Maps app; if it is not installed,
                        // resolveActivity gives null and the tap does nothing.
                        mapIntent.`package` = "com.google.android.apps.maps"
                        if (mapIntent.resolveActivity(packageManager) != null) {
                            startActivity(mapIntent)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set window background color before super.
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color))

        super.onCreate(savedInstanceState)
        setStatusLightMode()
        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_deal_detail)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        collapsingToolbarLayout = findViewById(R.id.toolbar_layout)
        progressBar = findViewById(R.id.progress_bar)
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)
        appBarLayout.updateHeight()
        // The status bar uses light mode only while the app bar is expanded, and switches back
        // when it collapses.
        appBarLayout.addOnOffsetListener { isCollapsed ->
            StyleUtil.statusBarLightMode(this@OfferDetailActivity, isCollapsed.not())
        }

        nestedScroll = findViewById(R.id.nested_scroll_view)
        layoutTitle = findViewById<ConstraintLayout>(R.id.layout_title)

        photoAdapter = PhotoAdapter(this, photoItemClickListener)
        rvPhotos = findViewById<RecyclerView>(R.id.rv_photos).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = photoAdapter
        }

        offerTagAdapter = OfferTagAdapter(this, null)
        rvTag = findViewById<RecyclerView>(R.id.rv_tag).apply {
            // Two tag columns; nested scrolling is off so the list moves with the outer
            // NestedScrollView instead of scrolling by itself.
            layoutManager = GridLayoutManager(this@OfferDetailActivity, 2)
            isNestedScrollingEnabled = false
            adapter = offerTagAdapter
        }

        textDescription = findViewById<AppCompatTextView>(R.id.text_description)
        // Keeps the line limit from the layout.
        maxLines = textDescription.maxLines

        branchListAdapter = BranchListAdapter(this, branchItemClickListener)
        rvBranch = findViewById<RecyclerView>(R.id.branch_rv).apply {
            layoutManager = LinearLayoutManager(this@OfferDetailActivity)
            isNestedScrollingEnabled = false
            adapter = branchListAdapter
        }

        // Called last because the presenter's callbacks bind into the views and adapters set up
        // above.
        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without setIntent, handleIntent would read the activity's first intent and miss the new
        // extras.
        setIntent(intent)
        handleIntent()
    }

    /**
     * Checks the ids in order: a bad offer id is reported first, so offer id 42 with type 0 shows
     * "Invalid Offer", while offer id 0 shows "Invalid offer id" whatever the type.
     */
    private fun handleIntent() {
        with(intent) {
            extras?.also {
                mOfferId = it.getInt(OFFER_ID_KEY, 0)
                offerTypeId = it.getInt(OFFER_TYPE_KEY, 0)
            }
        }
        when {
            mOfferId <= 0 -> {
                showToastMessage("Invalid offer id")
                finish()
            }
            offerTypeId <= 0 -> {
                showToastMessage("Invalid Offer")
                finish()
            }
            else -> {
                // The presenter exists only when both ids are valid, so the null-safe calls in
                // onResume and onDestroy do nothing for a rejected intent. A presenter from an
                // earlier intent is let go, so its pending reply binds nothing.
                presenter?.onViewDestroy()
                // The fetch starts at once; onViewAttached is only called later, in onResume.
                presenter = OfferDetailPresenter(this).apply {
                    fetchOfferDetail(mOfferId, offerTypeId)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the presenter gets the view again after each pause.
        presenter?.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null-safe because a rejected intent never creates a presenter.
        presenter?.onViewDestroy()
    }

    override fun onBindBgDetail(bgOfferDetail: OfferDetailResponse) {
        mOfferDetail = bgOfferDetail

        // With no data the user sees a toast and the screen closes; return leaves the method
        // before any binding is queued.
        val data = bgOfferDetail.data ?: run {
            showToastMessage("Offer details not found")
            finish()
            return
        }

        mOfferTitle = data.offerTitle ?: ""
        // The block is queued on the scroll view and runs later on the main thread, so the binding
        // below happens after this method returns.
        nestedScroll.post {
            findViewById<AppCompatImageView>(R.id.img_deal).onBindThumbnailImage(
                url = WebApiService.makeUrl(data.offerImage),
                options = RequestOptions()
                    .error(
                        ColorDrawable(
                            ContextCompat.getColor(
                                this@OfferDetailActivity,
                                R.color.window_background
                            )
                        )
                    )
                    .centerCrop()
            )

            val photoDetailList = mutableListOf<PhotoDetail>()
            data.bgOfferPictures?.also { offerPicturesList ->
                photoDetailList.addAll(
                    offerPicturesList.map { offerPicture ->
                        PhotoDetail(
                            offerPicture.offerId,
                            null,
                            WebApiService.makeUrl(offerPicture.imagePath)
                        )
                    }
                )
            }
            // The photo strip is hidden when the offer has no pictures and shown otherwise.
            rvPhotos.visibility = if (photoDetailList.isEmpty()) View.GONE else View.VISIBLE
            photoAdapter.addItems(photoDetailList)

            findViewById<AppCompatTextView>(R.id.text_offer_title).apply {
                text = data.offerTitle
            }

            // The category image is loaded only when the built URL is non-empty; otherwise the
            // image view keeps what the layout gives it.
            data.offerCategory?.also { category ->
                WebApiService.makeUrl(category.categoryIcon).also { categoryIcon ->
                    if (categoryIcon.isNullOrEmpty().not()) {
                        findViewById<AppCompatImageView>(R.id.img_category).onBindImage(
                            url = categoryIcon
                        )
                    }
                }
                findViewById<AppCompatTextView>(R.id.text_category).apply {
                    text = category.name
                }
            }

            // The title block is shown only after its title and category have been set.
            layoutTitle.visibility = View.VISIBLE

            // Must run before any photo tap, since the gallery bundle reads mBrandName.
            onBindCompanyDetail(data.company)
            onBindDescription(
                shortDescription = data.offerShortDescription,
                description = data.offerDescription,
                termsCondition = data.termsConditions
            )
            onBindTags(data.bgOfferTags)
            onBindExpiryDate(data.endDatetime)
            // Elvis binds tighter than ==, so this reads (callOption ?: 0) == 1: null and 0 turn
            // calls off, and 1 turns them on.
            branchListAdapter.callOptionEnabled = data.callOption ?: 0 == 1
            onBindOfferBranches(data.getOfferBranches())

            // Both limits are formatted with %d; this status line differs from the standard offer,
            // which shows eligibility instead.
            findViewById<AppCompatTextView>(R.id.text_status)
                .apply {
                    text = String.format(
                        "Facebook Share Limit: %d\nEmail Share Limit: %d",
                        data.fbShareLimit,
                        data.emailShareLimit
                    )
                }
        }
    }

    /**
     * Binds a standard offer. Compared with onBindBgDetail, it closes without a toast when data is
     * missing, loads the category icon without an empty check, and leaves the call option unset.
     */
    override fun onBindStandardDetail(standardOfferDetail: StandardDetailResponse) {
        mPromotionDetail = standardOfferDetail

        val data = standardOfferDetail.data ?: run {
            finish()
            return
        }

        mOfferTitle = data.offerTitle ?: ""

        nestedScroll.post {
            findViewById<AppCompatImageView>(R.id.img_deal).onBindThumbnailImage(
                url = WebApiService.makeUrl(data.offerImage),
                options = RequestOptions()
                    .error(
                        ColorDrawable(
                            ContextCompat.getColor(
                                this@OfferDetailActivity,
                                R.color.window_background
                            )
                        )
                    )
                    .centerCrop()
            )

            findViewById<AppCompatTextView>(R.id.text_offer_title).apply {
                text = data.offerTitle
            }

            data.offerCategory?.also { category ->
                val categoryIcon = WebApiService.makeUrl(category.categoryIcon)
                // Looks the category views up inside layoutTitle, while the other callback
                // searches the whole activity.
                layoutTitle.findViewById<AppCompatImageView>(R.id.img_category).onBindImage(url = categoryIcon)
                layoutTitle.findViewById<AppCompatTextView>(R.id.text_category).apply {
                    text = category.name
                }
            }

            val photoList = mutableListOf<PhotoDetail>()
            data.standardOfferPictures?.also { offerPictures ->
                photoList.addAll(offerPictures.map {
                    PhotoDetail(
                        it.offerId,
                        null,
                        WebApiService.makeUrl(it.imagePath)
                    )
                })
            }
            rvPhotos.visibility = if (photoList.isEmpty()) View.GONE else View.VISIBLE
            photoAdapter.addItems(photoList)

            layoutTitle.visibility = View.VISIBLE

            onBindCompanyDetail(data.company)
            onBindTags(data.tags)
            onBindExpiryDate(data.endDatetime)
            onBindDescription(
                shortDescription = data.offerShortDescription,
                description = data.offerDescription,
                termsCondition = data.termsConditions
            )
            // Shows eligibility with %s where the other offer type shows share limits.
            findViewById<AppCompatTextView>(R.id.text_status)
                .apply {
                    text = String.format("Offer Eligibility: %s", data.offerEligibility)
                }

            // Add branches to branch list
            onBindOfferBranches(data.standardOfferBranches)
        }
    }

    /**
     * Converts the server's "yyyy-MM-dd HH:mm:ss" timestamp into "dd MMM yyyy" for display.
     */
    private fun onBindExpiryDate(endDateTime: String?) {
        DateTimeUtil.getServiceDateAsString(
            endDateTime,
            "yyyy-MM-dd HH:mm:ss",
            "dd MMM yyyy"
        ).also { expiryDate ->
            findViewById<AppCompatTextView>(R.id.text_valid_until).apply {
                text = getString(R.string.valid_until, expiryDate)
                // The text is always set, but the row is hidden when the conversion gives null or
                // empty, so the label never shows without a date.
                visibility = if (expiryDate.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * With null or empty tags, neither the adapter nor the list's visibility is touched, so the
     * layout's own visibility stays.
     */
    private fun onBindTags(offerTags: List<OfferTag>?) {
        if (!offerTags.isNullOrEmpty()) {
            offerTagAdapter.addItems(offerTags)
            rvTag.visibility = View.VISIBLE
        }
    }

    private fun onBindCompanyDetail(company: Company?) {
        // A missing company gives id 0 and an empty brand name.
        companyId = company?.id ?: 0
        mBrandName = company?.brandName ?: ""
    }

    /**
     * Fills the short description, then the long description with a "T&C" link that opens the
     * terms dialog.
     */
    private fun onBindDescription(
        shortDescription: String?,
        description: String?,
        termsCondition: String?
    ) {
        findViewById<AppCompatTextView>(R.id.text_short_description)
            .apply { text = shortDescription }

        // The URL only satisfies the URLSpan constructor; onClick is overridden, so a tap opens
        // the terms dialog and never the site.
        val termsSpan: URLSpan = object : URLSpan(getString(R.string.galmebex_website_url)) {
            override fun onClick(widget: View) {
                supportFragmentManager.apply {
                    //remove if the dialog is already open
                    findFragmentByTag("dialog-tag").let {
                        if (it is DialogFragment) {
                            it.dismiss()
                        }
                    }

                    TermsDialogFragment.newInstance(termsCondition ?: "")
                        .show(this, "dialog-tag")
                }
            }
        }

        // With an empty description nothing below runs, and the description view keeps its
        // visibility from the layout.
        if (description.isNullOrEmpty().not()) {
            if (termsCondition.isNullOrEmpty()) {
                // SPANNABLE is required here and in the other branch, since the text is cast to
                // Spannable below; a plain buffer would make that cast throw.
                textDescription.setText(description, TextView.BufferType.SPANNABLE)
            } else {
                // The non-null assertion holds because this branch runs only when the description
                // is non-empty.
                textDescription.setText(
                    ColorUtil.getTCSpan(
                        description!!,
                        ColorUtil.getAttributeColor(this, R.attr.colorAccent),
                        termsSpan
                    ),
                    TextView.BufferType.SPANNABLE
                )
            }
            // Without LinkMovementMethod, taps on the spans in this TextView would not call
            // onClick.
            textDescription.movementMethod = LinkMovementMethod.getInstance()
            (textDescription.text as Spannable).also {
                // Runs in both branches, so the "T&C" text is styled and linked to termsSpan
                // whether or not getTCSpan built the description.
                ColorUtil.makeUrlSpan(it, "T&C", termsSpan, Color.BLACK)
            }
            textDescription.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the branch section only when there are branches and hides it otherwise.
     */
    private fun onBindOfferBranches(offerBranches: List<OfferBranch>?) {
        if (!offerBranches.isNullOrEmpty()) {
            // Sorts the list in place, and that same list is then given to the adapter in its
            // sorted order.
            OfferBranch.sortByDistance(offerBranches as MutableList<OfferBranch>)
            branchListAdapter.addItems(offerBranches)
            findViewById<ConstraintLayout>(R.id.layout_branches).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.layout_branches).visibility = View.GONE
        }
    }

    /**
     * Builds one image fragment per position from the list given to setImages.
     */
    class ImagePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        private var images: List<Any> = ArrayList()

        var zoomEnabled = false
        /**
         * The scale type and zoom flag are copied into each fragment when getItem creates it, so
         * later changes reach only fragments created afterwards.
         */
        var imgScaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP

        fun setImages(images: List<Any>) {
            // Replaces the list reference, then tells the pager that the count and pages changed.
            this.images = images
            notifyDataSetChanged()
        }

        override fun getItem(position: Int): Fragment {
            return ImageFragment.newInstance().apply {
                scaleType = this@ImagePagerAdapter.imgScaleType
                zoomEnabled = this@ImagePagerAdapter.zoomEnabled
                // position runs from 0 to getCount() - 1, so it always indexes inside the current
                // list.
                setImageDetail(this@ImagePagerAdapter.images[position])
            }
        }

        override fun getCount(): Int {
            return images.size
        }
    }

    /**
     * The dialog cannot be cancelled by back or by tapping outside, so OK, which calls
     * closeActivity, is the only way out.
     */
    override fun showErrorDialog(message: String) {
        with(
            AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, DialogInterface.OnClickListener
                { _, _ ->
                    closeActivity()
                })
                .create()
        ) {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    override fun showProgressBar() {
        // Shown and hidden only when the presenter calls these two methods.
        with(progressBar) { visibility = View.VISIBLE }
    }

    override fun hideProgressBar() {
        with(progressBar) { visibility = View.GONE }
    }
}

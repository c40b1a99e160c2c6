/*
 * Shows the detail of one point offer. The offer id and type come from the launching intent, a
 * PointDetailPresenter fetches the detail, and the result comes back through onBindPointDetail,
 * which fills the toolbar, image, category, photos, description, tags, expiry date, eligibility
 * and branch list. onCreate must build every adapter before handleIntent runs, because the
 * presenter's reply binds into them. A later intent reruns the same path and releases the previous
 * presenter. Taps on photos open a gallery dialog over the adapter's current items, and taps on a
 * branch open the dialer or a map.
 */
package com.galmebex.merchant.ui.point

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.api.WebApiService
import com.galmebex.merchant.dao.model.bg.detail.OfferBranch
import com.galmebex.merchant.dao.model.standard.detail.StandardDetailResponse
import com.galmebex.merchant.extension.openDialApp
import com.galmebex.merchant.extension.openGoogleMaps
import com.galmebex.merchant.extension.onBindImage
import com.galmebex.merchant.extension.onBindThumbnailImage
import com.galmebex.merchant.helper.gallery.GalleryFragment
import com.galmebex.merchant.helper.gallery.PhotoAdapter
import com.galmebex.merchant.helper.gallery.PhotoDetail
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.ui.base.BaseDialogFragment
import com.galmebex.merchant.ui.detail.BranchListAdapter
import com.galmebex.merchant.ui.detail.OfferDetailActivity
import com.galmebex.merchant.ui.dialog.TermsDialogFragment
import com.galmebex.merchant.ui.offer.detail.OfferTagAdapter
import com.galmebex.merchant.utils.ColorUtil
import com.galmebex.merchant.utils.DateTimeUtil

class PointDetailActivity :
    BaseActivity(),
    PointDetailContract.View {

    /**
     * Kept across intents: if a new intent carries no extras, the previous id and type stay in
     * place, and at first launch they stay 0, so the screen finishes.
     */
    private var offerId = 0
    private var offerTypeId = 0

    // Views
    private lateinit var appToolbar: Toolbar
    private lateinit var progressBar: ProgressBar
    private var nestedScroll: NestedScrollView? = null

    private lateinit var photoAdapter: PhotoAdapter
    private lateinit var rvPhotos: RecyclerView

    private lateinit var offerTagAdapter: OfferTagAdapter
    private lateinit var rvTag: RecyclerView

    private lateinit var textDescription: TextView
    private var offerTitle = ""
    private var maxLines = 5

    private lateinit var branchListAdapter: BranchListAdapter
    private lateinit var rvBranch: RecyclerView
    private var pointPromotionDetail: StandardDetailResponse? = null
    /**
     * Stays null while offline; it is held only so it can be released when a new intent starts
     * another fetch.
     */
    private var presenter: PointDetailContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before the layout is inflated, so the window shows this color behind the content
        // from the start.
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_detail)
        setStatusLightMode()

        appToolbar = findViewById(R.id.app_toolbar)
        setUpToolbar(appToolbar)

        progressBar = findViewById(R.id.progress_bar)

        nestedScroll = findViewById(R.id.nested_scroll_view)

        photoAdapter = PhotoAdapter(this, photoItemClickListener)
        rvPhotos = findViewById<RecyclerView>(R.id.rv_photos).apply {
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = photoAdapter
        }

        offerTagAdapter = OfferTagAdapter(this, null)
        rvTag = findViewById<RecyclerView>(R.id.rv_tag).apply {
            // Two tags per row; nested scrolling is off here and for the branch list so the outer
            // NestedScrollView does all the scrolling.
            layoutManager = GridLayoutManager(this@PointDetailActivity, 2)
            isNestedScrollingEnabled = false
            adapter = offerTagAdapter
        }

        textDescription = findViewById<AppCompatTextView>(R.id.text_description)
        maxLines = textDescription.maxLines

        branchListAdapter = BranchListAdapter(this, branchClickListener)
        rvBranch = findViewById<RecyclerView>(R.id.branch_rv).apply {
            layoutManager = LinearLayoutManager(this@PointDetailActivity)
            isNestedScrollingEnabled = false
            adapter = branchListAdapter
        }

        // Runs last, because a fetch started here binds into the adapters created above.
        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without setIntent, `intent` would still return the first intent and handleIntent would
        // read the old extras.
        setIntent(intent)
        handleIntent()
    }

    private fun handleIntent() {
        val extras = intent.extras
        if (extras != null) {
            offerId = extras.getInt(OfferDetailActivity.OFFER_ID_KEY, 0)
            offerTypeId = extras.getInt(OfferDetailActivity.OFFER_TYPE_KEY, 0)
        }

        // The id is checked first; the type only has to be positive and is not otherwise used
        // here.
        if (offerId <= 0) {
            showToastMessage("Invalid offer id")
            finish()
            return
        }

        if (offerTypeId <= 0) {
            showToastMessage("Invalid Offer")
            finish()
        } else {
            // When offline, the new presenter is dropped and any earlier one is kept; the dialog's
            // OK button closes the screen.
            val pointDetailPresenter = PointDetailPresenter(this)
            if (isNetworkConnected) {
                pointDetailPresenter.fetchPointDetail(offerId)
                // A presenter from an earlier intent is let go, so its pending reply binds nothing.
                presenter?.onViewDestroy()
                presenter = pointDetailPresenter
            } else {
                showDialogMessage(getString(R.string.msg_no_connection))
            }
        }
    }

    /**
     * The response is kept even when its data is null, and in that case the screen finishes
     * without binding anything.
     */
    override fun onBindPointDetail(standardOfferDetail: StandardDetailResponse) {
        // set point promotion detail data
        pointPromotionDetail = standardOfferDetail
        val offerData = standardOfferDetail.data ?: run {
            finish()
            return
        }
        offerTitle = offerData.offerTitle ?: ""

        // Binding is posted to run later on the UI thread; if the layout has no nested scroll
        // view, none of this block runs.
        nestedScroll?.post {
            appToolbar.title = offerTitle

            // offer image
            val drawable = ColorDrawable(ContextCompat.getColor(this@PointDetailActivity, android.R.color.darker_gray))
            findViewById<AppCompatImageView>(R.id.img_point_promotion)
                .onBindThumbnailImage(
                    offerData.offerImage,
                    RequestOptions()
                        .placeholder(drawable)
                        .error(drawable)
                        .centerCrop()
                )

            // offer title
            findViewById<AppCompatTextView>(R.id.text_offer_title).text = offerData.offerTitle

            // offer category
            offerData.offerCategory?.let { category ->
                findViewById<AppCompatImageView>(R.id.img_category)
                    .onBindImage(WebApiService.makeUrl(category.categoryIcon))

                findViewById<AppCompatTextView>(R.id.text_category).text = category.name
            }

            // offer photos
            val photoItems = mutableListOf<PhotoDetail>()
            // A null picture list yields no items, so the photo row is hidden.
            offerData.standardOfferPictures?.map {
                PhotoDetail(it.offerId, null, it.imagePath)
            }?.also {
                photoItems.addAll(it)
            }
            rvPhotos.isVisible = photoItems.isNotEmpty()
            photoAdapter.addItems(photoItems)

            // description
            onBindDescription(
                offerData.offerShortDescription,
                offerData.offerDescription,
                offerData.termsConditions
            )

            // tags: an offer fetched again, or another offer, replaces the tags shown before
            offerTagAdapter.removeAll()
            offerData.tags?.also { tags ->
                if (tags.isNotEmpty()) {
                    offerTagAdapter.addItems(tags)
                }
            }
            rvTag.isVisible = true

            onBindExpiryDate(offerData.endDatetime)

            // offer eligibility
            findViewById<AppCompatTextView>(R.id.text_status).text =
                String.format("Offer Eligibility: %s", offerData.offerEligibility)

            // label branches
            findViewById<AppCompatTextView>(R.id.label_branches).text = getString(R.string.avail_branches)

            // branches
            onBindOfferBranches(offerData.standardOfferBranches)
        }
    }

    /**
     * Null or empty hides the whole branch group and leaves the adapter untouched.
     */
    private fun onBindOfferBranches(offerBranches: List<OfferBranch>?) {
        if (!offerBranches.isNullOrEmpty()) {
            branchListAdapter.addItems(offerBranches)
            findViewById<Group>(R.id.group_branches).isVisible = true
        } else {
            findViewById<Group>(R.id.group_branches).isVisible = false
        }
    }

    /**
     * When the description is null or empty, the description view keeps whatever it showed before,
     * yet its group is still made visible.
     */
    private fun onBindDescription(shortDescription: String?, description: String?, termsCondition: String?) {
        // short description
        findViewById<AppCompatTextView>(R.id.text_short_description).text = shortDescription

        if (!description.isNullOrEmpty()) {
            // onClick is overridden, so a tap opens the terms dialog instead of browsing to the
            // span's URL. Any dialog already shown under the same tag is dismissed first, so only
            // one stays open. Null terms are passed as an empty string.
            val urlSpan = object : URLSpan(getString(R.string.galmebex_website_url)) {
                override fun onClick(widget: View) {
                    supportFragmentManager.apply {
                        val prevDialog = findFragmentByTag(DIALOG_FRAGMENT_TAG)
                        if (prevDialog is DialogFragment) {
                            prevDialog.dismiss()
                        }
                        TermsDialogFragment.newInstance(if (termsCondition.isNullOrEmpty()) "" else termsCondition)
                            .show(this, DIALOG_FRAGMENT_TAG)
                    }
                }
            }

            // Only when terms exist is the description built through ColorUtil.getTCSpan, with the
            // theme accent color and the click span.
            if (!termsCondition.isNullOrEmpty()) {
                textDescription.setText(
                    ColorUtil.getTCSpan(
                        description,
                        ColorUtil.getAttributeColor(this, R.attr.colorAccent),
                        urlSpan
                    ),
                    TextView.BufferType.SPANNABLE
                )
            } else {
                textDescription.setText(description, TextView.BufferType.SPANNABLE)
            }

            // Without a LinkMovementMethod the clickable spans would not receive taps.
            textDescription.movementMethod = LinkMovementMethod.getInstance()

            // The cast holds because both setText calls above use BufferType.SPANNABLE. This step
            // runs whether or not terms exist.
            ColorUtil.makeUrlSpan(textDescription.text as Spannable, "T&C", urlSpan, Color.BLACK)

            textDescription.isVisible = true
        }

        findViewById<Group>(R.id.group_desc).isVisible = true
    }

    private fun onBindExpiryDate(endDateTime: String?) {
        // Converts the server's "yyyy-MM-dd HH:mm:ss" text into the "dd MMM yyyy" display form.
        val expiryDate = DateTimeUtil.getServiceDateAsString(
            endDateTime,
            "yyyy-MM-dd HH:mm:ss",
            "dd MMM yyyy"
        )
        findViewById<AppCompatTextView>(R.id.text_valid_until).text = getString(R.string.valid_until, expiryDate)
        // The label text is always set, but it stays visible only when the conversion returned
        // something non-empty.
        findViewById<AppCompatTextView>(R.id.text_valid_until).isVisible = !expiryDate.isNullOrEmpty()
    }

    override fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    /**
     * The dialog cannot be cancelled by the back button or by an outside touch, so OK, which
     * closes the screen, is the only way out.
     */
    override fun showDialogMessage(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ -> finish() }
            .create()
            .apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                show()
            }
    }

    /**
     * A property initializer runs during construction, so this listener exists before onCreate
     * passes it to PhotoAdapter, even though it is declared further down.
     */
    private val photoItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            if (obj is PhotoDetail) {
                // An open gallery is dismissed first, so a second tap replaces it instead of
                // stacking another dialog.
                supportFragmentManager.findFragmentByTag(GALLERY_DIALOG_TAG)?.let {
                    if (it is BaseDialogFragment) {
                        it.dismiss()
                    }
                }

                val bundle = Bundle().apply {
                    // The gallery opens at the tapped photo's index and gets the whole list, so it
                    // can page across all photos.
                    putInt("selected_position", position)
                    putString("brand_name_key", offerTitle)
                    putParcelableArrayList("gallery_images", photoAdapter.items as? ArrayList<PhotoDetail>)
                }

                GalleryFragment.newInstance(bundle)
                    .show(supportFragmentManager, GALLERY_DIALOG_TAG)
            }
        }
    }

    private val branchClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            if (obj is OfferBranch) {
                // The tapped child view chooses the action; taps on any other view of the row do
                // nothing.
                when (view.id) {
                    R.id.img_call -> openDialApp(obj.branchPhone)
                    R.id.img_branch_logo ->
                        openGoogleMaps(
                            Uri.parse("geo:${obj.mapLatitude},${obj.mapLongitude}?q=${Uri.encode(obj.branchLocation)}")
                        )
                }
            }
        }
    }

    companion object {
        private const val TAG = "PointDetailActivity"
        /**
         * Fixed tags let the code find a dialog already on screen and dismiss it before showing a
         * new one; the terms dialog and the gallery each have their own.
         */
        private const val DIALOG_FRAGMENT_TAG = "dialog-tag"
        private const val GALLERY_DIALOG_TAG = "gallery-tag"
    }
}

/*
 * Shows one gift or points offer and sends a redeem request for it through a presenter. The
 * transaction detail comes from the saved state or the intent extras, and its deal type picks both
 * the card bound into the container and the request sent. The offer itself is read from the intent
 * each time it is bound. The Done button disables itself, checks connectivity and calls
 * onClickRedeem. That method validates the bill amount for points offers, shows a progress dialog
 * and hands a request to the presenter, whose success callbacks replace any tagged dialog with a
 * redeem dialog.
 */
package com.galmebex.merchant.ui.transaction.redeem

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.galmebex.merchant.R
import com.galmebex.merchant.custom.CardButton
import com.galmebex.merchant.custom.FormEditText
import com.galmebex.merchant.dao.model.EGiftAction
import com.galmebex.merchant.dao.model.EStandardType
import com.galmebex.merchant.dao.model.GenericResponse
import com.galmebex.merchant.dao.model.UpdateGiftRequest
import com.galmebex.merchant.dao.model.bg.gift.BgGiftDetail
import com.galmebex.merchant.dao.model.standard.gift.StdGiftDetail
import com.galmebex.merchant.dao.model.standard.point.RedeemPointRequest
import com.galmebex.merchant.extension.hideSoftInput
import com.galmebex.merchant.extension.onBindThumbnailImage
import com.galmebex.merchant.extension.showErrorDialog
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.ui.base.BaseDialogFragment
import com.galmebex.merchant.ui.dialog.PromptDialogFragment
import com.galmebex.merchant.ui.dialog.RedeemDialogFragment
import com.galmebex.merchant.ui.gift.redeem.BgStdGiftAdapter
import com.galmebex.merchant.utils.DecimalInputFilter
import com.galmebex.merchant.utils.DrawableUtil

/**
 * Implements the contract's View, so the presenter reports results back through onSaveEnabled and
 * the two success callbacks.
 */
class RedeemTransactionActivity : BaseActivity(), RedeemTransactionContract.View {
    private lateinit var giftContainer: ViewGroup
    private lateinit var editTransactionNumber: FormEditText
    private lateinit var editNotes: FormEditText
    private lateinit var editBillAmount: FormEditText
    private lateinit var btnDone: CardButton
    private var presenter: RedeemTransactionContract.Presenter? = null
    private var mTransactionDetail: RedeemTransactionDetail? = null
    /**
     * Holds an R.id value that selects the branch in both onBindGiftDetail and onClickRedeem.
     */
    private var dealTypeId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_transaction)
        setStatusLightMode()
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(toolbar)

        // A restored bundle wins over the intent, so the detail written in onSaveInstanceState is
        // reused after the activity is recreated.
        mTransactionDetail = if (savedInstanceState != null) {
            savedInstanceState.getParcelable(TRANSACTION_DETAIL)
        } else intent?.extras?.getParcelable(TRANSACTION_DETAIL)

        // Returning here leaves every lateinit view unassigned, which is why nothing else in
        // onCreate may run without a transaction detail.
        if (mTransactionDetail == null) {
            finish()
            return
        }
        // A missing deal type becomes 0, which matches neither R.id branch, so no card is bound
        // and clicking Done sends nothing.
        dealTypeId = mTransactionDetail?.dealType ?: 0

        // The presenter receives this activity as its View, so its callbacks arrive on the methods
        // overridden below.
        presenter = RedeemTransactionPresenter(this)

        giftContainer = findViewById(R.id.gift_container)
        editTransactionNumber = findViewById(R.id.edit_tr_num)
        editNotes = findViewById(R.id.edit_notes)
        editBillAmount = findViewById<FormEditText>(R.id.edit_bill_amount).apply {
            editText?.apply {
                // LengthFilter(10) caps the field at ten characters, and DecimalInputFilter is
                // given 2.
                filters = arrayOf(DecimalInputFilter(2), InputFilter.LengthFilter(10))
            }
            // Prefills the bill field with the points balance, or leaves it empty when the balance
            // is null.
            editText?.setText(mTransactionDetail?.pointsBalance?.toString())
        }
        btnDone = findViewById<CardButton>(R.id.btn_done).also { button ->
            button.setOnClickListener {
                // The button is disabled before anything else so repeated taps cannot queue a
                // second request; only the no-connection dialog and the validation failures in
                // onClickRedeem re-enable it here.
                onSaveEnabled(false)
                hideSoftInput(it)
                if (!isNetworkConnected) {
                    showErrorDialog(
                        message = getString(R.string.msg_no_connection),
                        listener = DialogInterface.OnClickListener { _, _ ->
                            onSaveEnabled(true)
                        })
                    return@setOnClickListener
                }
                onClickRedeem()
            }
        }
        // onPrepareView must run after editBillAmount is assigned, and onBindGiftDetail after
        // giftContainer is assigned.
        onPrepareView()
        onBindGiftDetail()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the transaction detail is saved, because the gift detail can always be read again
        // from the intent.
        outState.putParcelable(TRANSACTION_DETAIL, mTransactionDetail)
    }

    private fun onPrepareView() {
        // Only the POINTS standard type makes the bill field visible; for every other type the
        // field keeps its layout visibility.
        if (mTransactionDetail?.standardType == EStandardType.POINTS.type) {
            editBillAmount.visibility = View.VISIBLE
        }
    }

    private fun onBindGiftDetail() {
        // This horizontal margin is applied to the left and right of whichever card is inflated
        // below.
        val margin = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        when (dealTypeId) {
            R.id.deal_bg_type_id -> {
                // A missing gift extra returns quietly and leaves the container empty.
                val item = intent?.extras?.getParcelable<BgGiftDetail>(GIFT_DETAIL) ?: return
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Passing the container with attach false gives the view layout params of the
                // container's type, which the FrameLayout.LayoutParams cast below relies on.
                val itemView = inflater.inflate(R.layout.redeem_gift_item_view, giftContainer, false)
                val lp = itemView.layoutParams as FrameLayout.LayoutParams
                lp.leftMargin = margin
                lp.rightMargin = margin
                itemView.layoutParams = lp

                // Removes the image's vertical margins; the cast assumes the image sits directly
                // inside a ConstraintLayout.
                itemView.findViewById<ImageView>(R.id.img_offer)?.apply {
                    val lp = this.layoutParams as ConstraintLayout.LayoutParams
                    lp.topMargin = 0
                    lp.bottomMargin = 0
                    this.layoutParams = lp
                }

                // Reuses the list view holder to fill the card; position -1 is passed because the
                // card is not part of a list.
                BgStdGiftAdapter.GiftViewHolder(itemView, R.id.deal_bg_type_id, null).onBindViewHolder(item, -1)

                giftContainer.addView(itemView)

            }
            R.id.deal_std_type_id -> {
                val item = intent?.extras?.getParcelable<StdGiftDetail>(GIFT_DETAIL) ?: return
                // The layout is chosen by the offer's own standard type, whereas onPrepareView and
                // onClickRedeem use the standard type of the transaction detail.
                if (item.standardOffer?.standardType == EStandardType.POINTS.type) {
                    // point holder
                    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val itemView = inflater.inflate(R.layout.redeem_point_item_view, giftContainer, false)
                    val lp = itemView.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = margin
                    lp.rightMargin = margin
                    itemView.layoutParams = lp

                    itemView.findViewById<ImageView>(R.id.img_promotion)?.apply {
                        val lp = this.layoutParams as ConstraintLayout.LayoutParams
                        lp.topMargin = 0
                        lp.bottomMargin = 0
                        this.layoutParams = lp
                    }

                    // The point holder fills the point layout, including the img_promotion image
                    // adjusted above.
                    BgStdGiftAdapter.PointViewHolder(itemView, null).onBindViewHolder(item, -1)

                    giftContainer.addView(itemView)
                } else {
                    // gift holder
                    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val itemView = inflater.inflate(R.layout.redeem_gift_item_view, giftContainer, false)
                    val lp = itemView.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = margin
                    lp.rightMargin = margin
                    itemView.layoutParams = lp

                    itemView.findViewById<ImageView>(R.id.img_offer)?.apply {
                        val lp = this.layoutParams as ConstraintLayout.LayoutParams
                        lp.topMargin = 0
                        lp.bottomMargin = 0
                        this.layoutParams = lp
                    }

                    // Passes the standard deal id so the shared gift holder binds the standard
                    // variant of the card.
                    BgStdGiftAdapter.GiftViewHolder(itemView, R.id.deal_std_type_id, null).onBindViewHolder(item, -1)

                    giftContainer.addView(itemView)
                }
            }
        }
    }

    /**
     * Fills the gift card by hand: id, gift name, offer title, expiry, thumbnail and status.
     */
    private fun onBindBgGiftDetail() {
        val item = intent?.extras?.getParcelable<BgGiftDetail>(GIFT_DETAIL) ?: return
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = inflater.inflate(R.layout.redeem_gift_item_view, giftContainer, false)
        itemView.findViewById<TextView>(R.id.text_id).text = "${item.id}"
        itemView.findViewById<TextView>(R.id.text_gift_name).text = item.giftName
        itemView.findViewById<TextView>(R.id.text_offer_title).text = item.bgOffer?.offerTitle

        val dateFormat = "Valid Until: %s"
        // A null expiry is replaced by an empty string, so the text reads "Valid Until: " with
        // nothing after it.
        itemView.findViewById<TextView>(R.id.text_date_time).text = String.format(dateFormat, item.expiredDateTime
            ?: "")

        val photoIv = itemView.findViewById<ImageView>(R.id.img_offer)
        photoIv.onBindThumbnailImage(item.giftImage)

        val statusTv = itemView.findViewById<TextView>(R.id.text_status)
        statusTv.text = item.giftStatus

        val statusImgV = itemView.findViewById<ImageView>(R.id.img_status)
        // The status icon and background are set in a posted runnable. A drawable id is applied
        // only when it is greater than 0, while the oval background tinted with statusColor is
        // always applied.
        statusImgV.post {
            item.statusDrawable?.let {
                if (it > 0)
                    statusImgV.setImageDrawable(ContextCompat.getDrawable(this, it))
            }
            statusImgV.background = DrawableUtil.getOvalShapeDrawable(ContextCompat.getColor(this, item.statusColor))
        }

        giftContainer.addView(itemView)
    }

    /**
     * Does the same as onBindBgGiftDetail for standard gifts, using the offer title as the name
     * and its short description as the subtitle.
     */
    private fun onBindStdGiftDetail() {
        val item = intent?.extras?.getParcelable<StdGiftDetail>(GIFT_DETAIL) ?: return

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = inflater.inflate(R.layout.redeem_gift_item_view, giftContainer, false)
        itemView.findViewById<TextView>(R.id.text_id).text = "${item.id}"
        itemView.findViewById<TextView>(R.id.text_gift_name).text = item.standardOffer?.offerTitle
        itemView.findViewById<TextView>(R.id.text_offer_title).text = item.standardOffer?.offerShortDescription

        val dateFormat = "Valid Until: %s"
        itemView.findViewById<TextView>(R.id.text_date_time).text = String.format(dateFormat, item.expiredDateTime
            ?: "")

        val photoIv = itemView.findViewById<ImageView>(R.id.img_offer)
        photoIv.onBindThumbnailImage(item.standardOffer?.offerImage)

        val statusTv = itemView.findViewById<TextView>(R.id.text_status)
        statusTv.text = item.giftStatus

        val statusImgV = itemView.findViewById<ImageView>(R.id.img_status)
        statusImgV.post {
            item.statusDrawable?.let {
                if (it > 0)
                    statusImgV.setImageDrawable(ContextCompat.getDrawable(this, it))
            }
            statusImgV.background = DrawableUtil.getOvalShapeDrawable(ContextCompat.getColor(this, item.statusColor))
        }

        giftContainer.addView(itemView)
    }

    /**
     * Sets both enabled and clickable, so the button ignores taps while a request is pending.
     */
    override fun onSaveEnabled(enabled: Boolean) {
        btnDone.isEnabled = enabled
        btnDone.isClickable = enabled
    }

    fun onClickRedeem() {
        // Both fields are read once, before branching, and the same values go into whichever
        // request is built.
        val transactionNumber = editTransactionNumber.text
        val notes = editNotes.text
        when (dealTypeId) {
            R.id.deal_bg_type_id -> {
                // The progress dialog is shown here but is not dismissed anywhere in this class.
                showProgressDialog(R.string.updating)

                presenter?.redeemGift(UpdateGiftRequest().apply {
                    this.id = mTransactionDetail?.id
                    // The type string tells the request which offer family it is for: "bg" here
                    // and "standard" in the other gift branch.
                    this.type = "bg"
                    this.posDiscountCode = transactionNumber
                    this.companyRemarks = notes
                    action = EGiftAction.REDEEM.status
                })
            }
            R.id.deal_std_type_id -> {
                // Clears any earlier error so a value that now passes validation no longer shows
                // the old message.
                editBillAmount.setError(null)

                if (mTransactionDetail?.standardType == EStandardType.POINTS.type) {
                    val billAmount = editBillAmount.text
                    // Example: an empty field stops here with an error and re-enables Done so the
                    // user can retry.
                    if (billAmount.isEmpty()) {
                        editBillAmount.setError("Please enter a value")
                        onSaveEnabled(true)
                        return
                    }
                    // Example: "abc" parses to null and "0" parses to 0.0, and both are rejected,
                    // while "12.5" passes.
                    val bill = billAmount.toDoubleOrNull()
                    if (bill == null || bill <= 0) {
                        editBillAmount.setError("Please enter a value")
                        onSaveEnabled(true)
                        return
                    }
                    showProgressDialog(R.string.updating)

                    presenter?.redeemPoint(RedeemPointRequest().apply {
                        this.standardGiftId = mTransactionDetail?.id
                        // The raw text is sent, not the parsed double, so "12.50" goes out exactly
                        // as typed.
                        this.points = billAmount
                        this.posDiscountCode = transactionNumber
                        this.companyRemarks = notes
                    })
                } else {
                    showProgressDialog(R.string.updating)

                    presenter?.redeemGift(UpdateGiftRequest().apply {
                        this.id = mTransactionDetail?.id
                        this.type = "standard"
                        this.posDiscountCode = transactionNumber
                        this.companyRemarks = notes
                        action = EGiftAction.REDEEM.status
                    })
                }
            }
        }
    }

    /**
     * Dismisses any dialog already under "dialog-tag", then shows a confirmation prompt; the
     * positive button dismisses the prompt before running the redeem lambda.
     */
    private fun onClickRedeemGift(redeem: () -> Unit) {
        val fragmentManager = supportFragmentManager
        val prevDialog: Fragment? = fragmentManager.findFragmentByTag("dialog-tag")
        if (prevDialog != null && prevDialog is BaseDialogFragment) {
            prevDialog.dismiss()
        }

        val args = Bundle().apply {
            // A null detail id falls back to 0 for both the id argument and the "ID: 0" title.
            putInt("id", mTransactionDetail?.id ?: 0)
            putString("title", "ID: ${mTransactionDetail?.id ?: 0}")
            putString("sub_title", getString(R.string.msg_redeem_gift_confirm))
            putInt("icon_drawable_id", R.drawable.ic_gift)
        }
        val dialog = PromptDialogFragment.newInstance(args)
        dialog.setPositiveClickListener { fragment, _ ->
            fragment.dismiss()
            redeem()
        }
        dialog.show(fragmentManager, "dialog-tag")
    }

    /**
     * The response is not read. Any tagged dialog is dismissed, and the redeem dialog is shown 200
     * ms later under the same tag, giving the queued dismissal time to complete first.
     */
    override fun onRedeemGiftSuccess(response: GenericResponse) {
        supportFragmentManager.let { fragmentManager ->
            val prevDialog: Fragment? = fragmentManager.findFragmentByTag("dialog-tag")
            if (prevDialog != null && prevDialog is BaseDialogFragment) {
                prevDialog.dismiss()
            }

            Handler().postDelayed({
                val args = Bundle().apply {
                    putInt("icon_drawable_id", R.drawable.ic_local_offer_black_24dp)
                }

                val dialog = RedeemDialogFragment.newInstance(args)
                // Tapping done in the dialog closes the activity through the dialog.
                dialog.doneCallback = {
                    dialog.closeActivity()
                }
                dialog.show(fragmentManager, "dialog-tag")

            }, 200)
        }
    }

    /**
     * Handles a points redemption exactly as onRedeemGiftSuccess handles a gift: it dismisses the
     * tagged dialog, then shows the same redeem dialog after 200 ms.
     */
    override fun onRedeemPointSuccess(response: GenericResponse) {
        supportFragmentManager.let { fragmentManager ->
            val prevDialog: Fragment? = fragmentManager.findFragmentByTag("dialog-tag")
            if (prevDialog != null && prevDialog is BaseDialogFragment) {
                prevDialog.dismiss()
            }

            Handler().postDelayed({
                val args = Bundle().apply {
                    putInt("icon_drawable_id", R.drawable.ic_local_offer_black_24dp)
                }

                val dialog = RedeemDialogFragment.newInstance(args)
                dialog.doneCallback = {
                    dialog.closeActivity()
                }
                dialog.show(fragmentManager, "dialog-tag")

            }, 200)
        }
    }

    /**
     * These keys are shared by the intent extras and the saved-state bundle, so callers starting
     * this activity must use them.
     */
    companion object {
        const val TRANSACTION_DETAIL = "transaction_detail"
        const val GIFT_DETAIL = "gift_detail"
    }
}

/*
 * Records a transaction against an offer. The screen takes a parcelled TransactionDetail from
 * saved state or the launching intent, and closes at once if there is none. Pressing the done
 * button disables it, checks connectivity, and then calls onClickAssign, which builds a heart,
 * gift or points request from the deal type and standard type and passes it to the presenter. The
 * presenter answers through the contract's success callbacks. Each callback swaps any dialog under
 * the shared "dialog-tag" for an AssignedDialogFragment, and that dialog's done callback calls
 * closeActivity.
 */
package com.galmebex.merchant.ui.transaction.add

import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.galmebex.merchant.R
import com.galmebex.merchant.custom.CardButton
import com.galmebex.merchant.custom.FormEditText
import com.galmebex.merchant.dao.model.EStandardType
import com.galmebex.merchant.dao.model.assign.AssignHeartRequest
import com.galmebex.merchant.dao.model.assign.AssignHeartResponse
import com.galmebex.merchant.dao.model.assign.AssignPointRequest
import com.galmebex.merchant.dao.model.assign.AssignPointResponse
import com.galmebex.merchant.dao.model.assign.AssignStdGiftRequest
import com.galmebex.merchant.dao.model.assign.AssignStdGiftResponse
import com.galmebex.merchant.extension.hideSoftInput
import com.galmebex.merchant.extension.showErrorDialog
import com.galmebex.merchant.ui.assign.AssignedDialogFragment
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.ui.base.BaseDialogFragment
import com.galmebex.merchant.utils.DecimalInputFilter

class AddTransactionActivity : BaseActivity(), AddTransactionContract.View {

    /**
     * Holds every offer value this screen sends. It is written back in onSaveInstanceState so that
     * a recreated activity gets the same offer.
     */
    private var transactionDetail: TransactionDetail? = null
    /**
     * Compared against R.id constants in onClickAssign. A missing dealType becomes 0, which
     * matches neither branch because generated resource ids are never 0.
     */
    private var dealType: Int = 0
    private lateinit var btnDone: CardButton
    private lateinit var editNotes: FormEditText
    private lateinit var editTransactionNumber: FormEditText
    private lateinit var editBillAmount: FormEditText
    /**
     * Sent as bgOfferId, stdOfferId or standardOfferId, depending on which request is built.
     */
    private var offerId: Int = 0
    private var qrCode: String? = null
    private var promotionType: String? = null
    private var presenter: AddTransactionContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_transaction)
        setStatusLightMode()

        val appToolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(appToolbar)
        // Saved state is read before the intent, so after recreation the detail stored in
        // onSaveInstanceState is used.
        transactionDetail = if ((savedInstanceState != null)) {
            savedInstanceState.getParcelable(AddTransactionActivity.TRANSACTION_DETAIL)
        } else {
            intent?.extras?.getParcelable(AddTransactionActivity.TRANSACTION_DETAIL)
        }

        // No detail means there is no offer to assign, so the activity ends before any lateinit
        // view is set. After this point only onSaveInstanceState can still run, and it reads only
        // transactionDetail.
        if (transactionDetail == null) {
            finish()
            return
        }

        transactionDetail?.let {
            offerId = it.id ?: 0
            dealType = it.dealType ?: 0
            promotionType = it.standardType
            qrCode = it.qrCode
        }

        // The presenter must exist before the click listener below can fire, because every request
        // goes through it.
        presenter = AddTransactionPresenter(this)

        editTransactionNumber = findViewById(R.id.edit_tr_num)
        editBillAmount = findViewById<FormEditText>(R.id.edit_bill_amount).also {
            it.editText?.apply {
                // LengthFilter limits the bill amount to 10 characters.
                filters = arrayOf<InputFilter>(DecimalInputFilter(2), InputFilter.LengthFilter(10))
                hint = "Bill Amount"
            }
        }
        editNotes = findViewById(R.id.edit_notes)
        btnDone = findViewById<CardButton>(R.id.btn_done)
                .also {
                    // The button is disabled first so a second tap cannot send a second request.
                    // Every path that sends nothing has to call onSaveEnabled(true), or the button
                    // stays dead.
                    it.setOnClickListener { view ->
                        onSaveEnabled(false)
                        hideSoftInput(view)
                        if (!isNetworkConnected) {
                            val message = getString(R.string.msg_no_connection)
                            // Here the button is re-enabled only when the error dialog's callback
                            // runs.
                            showErrorDialog(message = message) { _, _ ->
                                onSaveEnabled(true)
                            }
                        } else{
                            onClickAssign()
                        }
                    }
                }

        onPrepareView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(TRANSACTION_DETAIL, transactionDetail)
    }

    /**
     * The bill amount field is made visible only for POINTS offers. For any other type it keeps
     * the visibility set in the layout.
     */
    private fun onPrepareView(){
        if(transactionDetail?.standardType == EStandardType.POINTS.type){
            editBillAmount.visibility = View.VISIBLE
        }
    }

    /**
     * Routing works on two levels: first dealType picks the heart or the standard path, then the
     * standard path switches on standardType.
     */
    fun onClickAssign() {
        when (dealType) {
            R.id.deal_bg_type_id -> {
                onClickAssignHeart()
            }
            R.id.deal_std_type_id -> {
                showProgressDialog(R.string.updating)
                // Clears any error left from an earlier failed points check.
                editBillAmount.setError(null)

                val transactionNumber = editTransactionNumber.text
                val notes = editNotes.text
                // Null when the text does not parse as a number. It is only sent after the POINTS
                // branch has checked that a positive value parses.
                val billAmount = editBillAmount.text.toDoubleOrNull()
                when (transactionDetail?.standardType) {
                    EStandardType.DISCOUNT.type -> {
                        showProgressDialog(R.string.updating)

                        val request = AssignStdGiftRequest().also {
                            it.stdOfferId = offerId
                            it.qr = qrCode
                            it.posDiscountCode = transactionNumber
                            it.companyRemarks = notes
                        }
                        presenter?.assignGift(request = request)
                    }
                    EStandardType.POINTS.type -> {
                        // Empty input stops here. The progress dialog is hidden and the button
                        // re-enabled before returning, because no request will call back.
                        if (editBillAmount.text.isEmpty()) {
                            editBillAmount.setError("Please enter a value")
                            this.hideProgressDialog()
                            this.onSaveEnabled(true)
                            return
                        }
                        // Only a value that parses and is above zero is sent. For example, "25.50"
                        // gives 25.5 and builds the request, while "0" or "abc" falls to the else
                        // branch.
                        if(editBillAmount.text.toDoubleOrNull() != null && !(editBillAmount.text.toDoubleOrNull()!! <= 0.0)){
                            val request = AssignPointRequest().also{
                                it.standardOfferId = offerId
                                it.qr = qrCode
                                it.billAmount = billAmount
                                it.posDiscountCode = transactionNumber
                                it.companyRemarks = notes
                            }
                            presenter?.assignPoint(request = request)
                        } else{
                            editBillAmount.setError("Please enter a value")
                            this.hideProgressDialog()
                            this.onSaveEnabled(true)
                            return
                        }
                    }
                    else -> {
                        // A standard type other than DISCOUNT or POINTS sends nothing and calls
                        // closeActivity.
                        closeActivity()
                    }
                }
            }
            // A deal type that matches neither sends nothing, so the button is enabled again.
            else -> onSaveEnabled(true)
        }
    }

    /**
     * The earlier dialog under "dialog-tag" is dismissed only if it is a BaseDialogFragment. A
     * fragment of any other type is left in place.
     */
    override fun onAssignHeartSuccess(response: AssignHeartResponse) {
        supportFragmentManager.let {
            val prev = it.findFragmentByTag("dialog-tag")
            prev?.let { frag ->
                val dialog = frag as? BaseDialogFragment
                dialog?.let { d -> d.dismiss() }
            }

            // The new dialog is posted 200 ms later on a Handler, so the dismiss above is handled
            // before a dialog with the same tag is shown.
            Handler().postDelayed({
                val bundle =  Bundle().apply {
                    putInt("icon_drawable_id", R.drawable.ic_heart_24dp)
                }
                val dialog = AssignedDialogFragment.newInstance(bundle)
                // Falls back to 0 when the response has no heartId.
                dialog.mId = response.heartId ?: 0
                dialog.doneCallback = { _ ->
                    dialog.closeActivity()
                }
                dialog.show(it, "dialog-tag")
            }, 200)
        }
    }

    /**
     * Unlike the standard path, there is no field check here: the transaction number and notes are
     * sent as typed.
     */
    private fun onClickAssignHeart() {
        showProgressDialog(R.string.updating)

        val transactionNumber = editTransactionNumber.text
        val notes = editNotes.text
        presenter?.let {
            val request = AssignHeartRequest().also {
                it.bgOfferId = offerId
                it.qr = qrCode
                it.transactionNo = transactionNumber
                it.notes = notes
            }
            it.assignHeart(request = request)
        }
    }

    /**
     * Same dialog swap as in onAssignHeartSuccess, but with the offer icon and the id taken from
     * response.data.
     */
    override fun onAssignGiftSuccess(response: AssignStdGiftResponse) {
        supportFragmentManager.let {
            val prev = it.findFragmentByTag("dialog-tag")
            prev?.let { frag ->
                val dialog = frag as? BaseDialogFragment
                dialog?.let { d -> d.dismiss() }
            }

            Handler().postDelayed({
                val bundle =  Bundle().apply {
                    putInt("icon_drawable_id", R.drawable.ic_local_offer_black_24dp)
                }
                val dialog = AssignedDialogFragment.newInstance(bundle)
                // Falls back to 0 when data or its id is missing.
                dialog.mId = response.data?.id ?: 0
                dialog.doneCallback = { _ ->
                    dialog.closeActivity()
                }
                dialog.show(it, "dialog-tag")
            }, 200)
        }
    }

    /**
     * Same dialog swap again, with the id taken from response.points.
     */
    override fun onAssignPointSuccess(response: AssignPointResponse) {
        supportFragmentManager.let {
            val prev = it.findFragmentByTag("dialog-tag")
            prev?.let { frag ->
                val dialog = frag as? BaseDialogFragment
                dialog?.let { d -> d.dismiss() }
            }

            Handler().postDelayed({
                val bundle =  Bundle().apply {
                    putInt("icon_drawable_id", R.drawable.ic_local_offer_black_24dp)
                }
                val dialog = AssignedDialogFragment.newInstance(bundle)
                // Falls back to 0 when points or its id is missing.
                dialog.mId = response.points?.id ?: 0
                dialog.doneCallback = { _ ->
                    dialog.closeActivity()
                }
                dialog.show(it, "dialog-tag")
            }, 200)
        }
    }

    /**
     * Both isEnabled and isClickable are set, so the CardButton refuses taps whichever flag it
     * checks.
     */
    override fun onSaveEnabled(enabled: Boolean) {
        btnDone.isEnabled = enabled
        btnDone.isClickable = enabled
    }

    companion object {
        const val ID = "_id"
        const val DEAL_TYPE = "deal_type"
        /**
         * The same key is used for the launching intent's extra and for the saved instance state,
         * which is why onCreate can read either one with it.
         */
        const val TRANSACTION_DETAIL = "transaction_detail"
    }
}

/*
 * Lets the user edit one gift, points transaction or heart record, then sends the changes to the
 * server. onCreate reads the record id, deal type, collection type and standard type from the
 * intent extras, and onPreparedView fills the form from the parcelable detail passed under
 * DETAILS. Pressing Done sends the edit down one of three paths: hearts go through
 * BranchRepository with a main-looper Handler, point transactions go through the presenter, and
 * gifts go through UpdateGiftTask. The status is picked from a popup built from statuses, which
 * onPreparedView must assign before any popup opens.
 */
package com.galmebex.merchant.ui.transaction.edit

import android.app.Activity
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Menu
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.galmebex.merchant.R
import com.galmebex.merchant.custom.CardButton
import com.galmebex.merchant.custom.FormEditText
import com.galmebex.merchant.dao.local.BranchRepository
import com.galmebex.merchant.dao.model.EGiftAction
import com.galmebex.merchant.dao.model.EStandardType
import com.galmebex.merchant.dao.model.GenericResponse
import com.galmebex.merchant.dao.model.GiftStatus
import com.galmebex.merchant.dao.model.HeartStatus
import com.galmebex.merchant.dao.model.UpdateGiftRequest
import com.galmebex.merchant.dao.model.bg.gift.BgGiftDetail
import com.galmebex.merchant.dao.model.heart.HeartDetail
import com.galmebex.merchant.dao.model.heart.UpdateHeartRequest
import com.galmebex.merchant.dao.model.standard.gift.StdGiftDetail
import com.galmebex.merchant.dao.model.standard.point.UpdatePointRequest
import com.galmebex.merchant.exception.WebServiceException
import com.galmebex.merchant.extension.hideSoftInput
import com.galmebex.merchant.extension.showErrorDialog
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.ui.gift.redeemed.UpdateGiftTask
import com.galmebex.merchant.ui.transaction.add.TransactionDetail
import com.galmebex.merchant.utils.ServiceValidationUtil

/**
 * Implements EditTransactionContract.View so the presenter can call back into onUpdatePointSuccess
 * when a points update finishes.
 */
class EditTransactionActivity : BaseActivity(), EditTransactionContract.View {

    /**
     * At most one of these four details is filled, chosen in onPreparedView by collectionType,
     * dealTypeId and standardType; the others stay null.
     */
    private var heartDetail: HeartDetail? = null
    private var bgGiftDetail: BgGiftDetail? = null
    private var stdGiftDetail: StdGiftDetail? = null
    private var mTransactionDetail: TransactionDetail? = null

    private var id: Int = 0
    /**
     * Compared against the view ids R.id.gift and R.id.heart rather than a dedicated enum; the
     * default of 0 makes onCreate finish the screen.
     */
    internal var collectionType: Int = 0
    private var dealTypeId: Int = 0
    /**
     * Equal to EStandardType.POINTS.type for a points transaction; any other value, including
     * null, treats a standard deal as a gift.
     */
    private var standardType: String? = null

    /**
     * Assigned only in onPreparedView for the gift and heart branches, so a popup opened on any
     * other path would hit an uninitialized lateinit.
     */
    private lateinit var statuses: Array<String>

    private var presenter: EditTransactionContract.Presenter? = null

    private lateinit var textId: TextView
    private lateinit var editTransactionNumber: FormEditText
    private lateinit var editNotes: FormEditText
    private lateinit var editStatus: FormEditText

    private var btnDone: CardButton? = null

    /**
     * The status shown when the screen loaded; onUpdateGift compares the field's current text with
     * it to decide whether to send a status action.
     */
    private var mSelectedStatus: String? = null

    /**
     * Intent extra keys the caller uses to pass the record to edit.
     */
    companion object {
        const val ID = "_id"
        const val DEAL_TYPE = "deal_type"
        const val COLLECTION_TYPE = "collection_type"
        const val STANDARD_TYPE = "standard_type"
        const val DETAILS = "details"
    }

    private lateinit var repository: BranchRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_transaction)
        setStatusLightMode()

        val toolbar: Toolbar = findViewById(R.id.app_toolbar)
        setUpToolbar(toolbar)

        intent?.extras?.let {
            id = it.getInt(ID, 0)
            dealTypeId = it.getInt(DEAL_TYPE, 0)
            collectionType = it.getInt(COLLECTION_TYPE, 0)
            standardType = it.getString(STANDARD_TYPE, null)
        }

        // All three ids must be positive, otherwise the screen finishes before any lateinit view
        // or the repository is assigned.
        if (id > 0 && dealTypeId > 0 && collectionType > 0) {
            presenter = EditTransactionPresenter(this)

            repository = BranchRepository(this)

            textId = findViewById(R.id.text_id)
            editTransactionNumber = findViewById(R.id.edit_tr_num)
            editNotes = findViewById(R.id.edit_notes)
            editStatus = findViewById(R.id.edit_status)
            // Both popups list the same statuses array, which already differs by collection type;
            // any other collection type opens nothing.
            editStatus.setActionClickListener {
                if (collectionType == R.id.gift) {
                    popupGiftMenu(editStatus)
                } else if (collectionType == R.id.heart) {
                    popupHeartMenu(editStatus)
                }
            }
            btnDone = findViewById(R.id.btn_done)
            btnDone?.setOnClickListener(this::onClickDone)

            onPreparedView(dealTypeId)
        } else {
            finish()
        }
    }

    /**
     * Reached only from the presenter after updatePoints succeeds; the dialog's button is what
     * closes the screen.
     */
    override fun onUpdatePointSuccess(response: GenericResponse) {
        showErrorDialog(
            message = getString(R.string.msg_ts_updated_success),
            listener = DialogInterface.OnClickListener { _, _ ->
                closeActivity()
            })
    }

    /**
     * Clears the old status error first so a failed check below starts from a clean field.
     * Example: a gift collection with the standard deal type and the POINTS standard type goes to
     * onUpdateTransaction.
     */
    private fun onClickDone(view: View) {
        editStatus.setError(null)
        hideSoftInput(view)
        if (!isNetworkConnected) {
            showErrorDialog(message = getString(R.string.msg_no_connection))
            return
        }
        if (collectionType == R.id.gift) {
            // This when has no else, so any other deal type makes Done do nothing.
            when (dealTypeId) {
                R.id.deal_bg_type_id -> {
                    onUpdateGift("bg")
                }
                R.id.deal_std_type_id -> {
                    if (standardType == EStandardType.POINTS.type) {
                        onUpdateTransaction()
                    } else {
                        onUpdateGift("standard")
                    }
                }
            }
        } else if (collectionType == R.id.heart) {
            onUpdateHeart()
        }
    }

    /**
     * Fills the header text, status list and fields for the record kind. The gift menu offers
     * action titles, while the heart menu offers raw status values.
     */
    private fun onPreparedView(offerTypeId: Int) {
        if (collectionType == R.id.gift) {
            textId.text = String.format("Gift ID: %d", id)
            statuses =
                arrayOf(GiftStatus.VALID.actionTitle, GiftStatus.CANCELLED.actionTitle)
            when (offerTypeId) {
                R.id.deal_bg_type_id -> {
                    bgGiftDetail = intent?.extras?.getParcelable(DETAILS)

                    // The detail's status is matched to a GiftStatus by its status string; if
                    // nothing matches, the field stays empty and mSelectedStatus stays null.
                    val status = GiftStatus.values().firstOrNull { it.status == bgGiftDetail?.giftStatus }
                    status?.let {
                        editStatus.setText(it.status)
                        mSelectedStatus = it.status
                    }

                    editTransactionNumber.setText(bgGiftDetail?.posDiscountCode)
                    editNotes.setText(bgGiftDetail?.companyRemarks)
                }
                R.id.deal_std_type_id -> {
                    if (standardType == EStandardType.POINTS.type) {
                        mTransactionDetail = intent?.extras?.getParcelable(DETAILS)

                        // Point transactions carry no status, so the field is hidden and
                        // onUpdateTransaction never reads it.
                        editStatus.visibility = View.GONE
                        textId.text = String.format("Transaction ID: %d", id)
                        editTransactionNumber.setText(mTransactionDetail?.transactionNumber)
                        editNotes.setText(mTransactionDetail?.notes)
                    } else {
                        stdGiftDetail = intent?.extras?.getParcelable(DETAILS)

                        val status =
                            GiftStatus.values().firstOrNull { it.status == stdGiftDetail?.giftStatus }
                        status?.let {
                            editStatus.setText(it.status)
                            mSelectedStatus = it.status
                        }

                        editTransactionNumber.setText(stdGiftDetail?.posDiscountCode)
                        editNotes.setText(stdGiftDetail?.companyRemarks)
                    }
                }
            }
        } else if (collectionType == R.id.heart) {
            textId.text = String.format("Heart ID: %d", id)
            this.heartDetail = intent?.extras?.getParcelable(DETAILS)

            this.statuses =
                arrayOf(HeartStatus.ACTIVE.status, HeartStatus.CANCELLED.status)

            val status = HeartStatus.values().firstOrNull { it.status == heartDetail?.heartStatus }
            status?.let {
                editStatus.setText(it.status)
                mSelectedStatus = it.status
            }
            // A redeemed heart can't have its status changed, so the status field is locked.
            editStatus.isEnabled = heartDetail?.heartStatus != HeartStatus.REDEEMED.status

            editTransactionNumber.setText(heartDetail?.transactionNo)
            editNotes.setText(heartDetail?.branchNote)
        }
    }

    /**
     * Validates the status, builds an UpdateHeartRequest stamped with the current branch, and
     * hands it to the repository with a main-looper callback.
     */
    private fun onUpdateHeart() {
        val transactionNumber = editTransactionNumber.text
        val notes = editNotes.text
        val status = editStatus.text
        // The status text must exactly equal some HeartStatus status; an empty field fails and
        // marks the field as required instead of sending anything.
        val hasStatus = HeartStatus.values().any { it.status == status }
        if (hasStatus) {
            showProgressDialog(R.string.updating)

            try {
                val request = UpdateHeartRequest().apply {
                    this.heartId = id
                    this.transactionNo = transactionNumber
                    this.notes = notes
                    this.status = status
                    this.updatedBranchId = sharedPreferenceManager.getBranchId()
                }
                // The callback runs on the main looper because it touches the progress dialog and
                // finishes the activity. A refused update shows the server's message and keeps
                // the screen open; a done one reports RESULT_OK and closes.
                repository.updateHeart(request, Handler(Looper.getMainLooper(), object :
                    MyHandlerCallback(this) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)

                        hideProgressDialog()
                        if (!isSuccess) {
                            showToastMessage(message)
                            return
                        }
                        setResult(Activity.RESULT_OK)
                        closeActivity()
                    }
                }))
            } catch (ex: Exception) {
                if (ex is WebServiceException) {
                    // A WebServiceException's status code goes to ServiceValidationUtil along with
                    // a lambda that shows its message or a default text.
                    ServiceValidationUtil.validateResponseCode(ex.statusCode, this) {
                        showToastMessage(ex.message ?: "Something went wrong. Try again")
                    }
                }else {
                    showToastMessage(ex.message ?: "Something went wrong. Try again")
                }
                hideProgressDialog()
            }
        } else {
            editStatus.setError(getString(R.string.error_field_required))
        }
    }

    /**
     * Sends the transaction number and notes without any validation; pointId comes from the
     * parcelled detail and may be null if no detail was passed.
     */
    private fun onUpdateTransaction() {
        val transactionNumber = editTransactionNumber.text
        val notes = editNotes.text
        showProgressDialog(R.string.updating)
        presenter?.updatePoints(
            UpdatePointRequest().apply {
                this.pointId = mTransactionDetail?.id
                this.posDiscountCode = transactionNumber
                this.companyRemarks = notes
            }
        )
    }

    /**
     * dealType is the type string the server receives, "bg" or "standard" as chosen in
     * onClickDone.
     */
    private fun onUpdateGift(dealType: String) {
        val transactionNumber = editTransactionNumber.text
        val notes = editNotes.text
        val status = editStatus.text
        // Accepts either form because a loaded status is written as GiftStatus.status, while the
        // popup writes GiftStatus.actionTitle.
        val hasStatus = GiftStatus.values().any { it.status == status || it.actionTitle == status }
        if (hasStatus) {
            showProgressDialog(R.string.updating)

            try {
                val task = UpdateGiftTask(this, UpdateGiftRequest().apply {
                    this.id = this@EditTransactionActivity.id
                    this.type = dealType
                    this.companyRemarks = notes
                    this.posDiscountCode = transactionNumber
                    // An action is attached only when the text differs from the loaded status. For
                    // example, if a gift loaded with some status and the user picks the CANCELLED
                    // action title, the text differs and CANCEL is sent; an unchanged field sends
                    // notes and code only.
                    if (status != mSelectedStatus) {
                        if (status == GiftStatus.VALID.actionTitle) {
                            this.action = EGiftAction.REVERT.status
                        } else if (status == GiftStatus.CANCELLED.actionTitle) {
                            this.action = EGiftAction.CANCEL.status
                        }
                    }
                }, {
                    // The success callback closes the screen with RESULT_OK so the caller can
                    // refresh.
                    hideProgressDialog()
                    showToastMessage(getString(R.string.msg_ts_updated_success))
                    setResult(Activity.RESULT_OK)
                    closeActivity()
                }, { code, message ->
                    hideProgressDialog()
                    ServiceValidationUtil.validateResponseCode(code, this) {
                        showToastMessage(message)
                    }
                })
                // Run in parallel on newer platforms instead of the serial default executor
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null)
                } else {
                    task.execute()
                }
            } catch (ex: Exception) {
                if (ex is WebServiceException) {
                    ServiceValidationUtil.validateResponseCode(ex.statusCode, this) {
                        showToastMessage(ex.message ?: "Something went wrong. Try again")
                    }
                }else {
                    showToastMessage(ex.message ?: "Something went wrong. Try again")
                }

                hideProgressDialog()
            }

        } else {
            editStatus.setError(getString(R.string.error_field_required))
        }
    }

    /**
     * Every item gets the same item id and an order of 1 to n following statuses, so only the
     * title tells items apart. The click handler copies that title into the status field.
     */
    internal fun popupHeartMenu(view: View) {
        val popUp = PopupMenu(this, view)
        var i = 0
        for (item in statuses) {
            i++
            popUp.menu.add(
                Menu.NONE,
                R.id.revert_transaction, i,
                item
            )
        }
        popUp.setOnMenuItemClickListener { menuItem ->
            editStatus.setText(menuItem.title.toString())

            true
        }

        popUp.show()
    }

    /**
     * Builds the same menu as popupHeartMenu; the titles differ only because onPreparedView filled
     * statuses with gift action titles.
     */
    internal fun popupGiftMenu(view: View) {
        val popUp = PopupMenu(this, view)
        var i = 0
        for (item in statuses) {
            i++
            popUp.menu.add(
                Menu.NONE,
                R.id.revert_transaction, i,
                item
            )
        }
        popUp.setOnMenuItemClickListener { menuItem ->
            editStatus.setText(menuItem.title.toString())

            true
        }

        popUp.show()
    }
}

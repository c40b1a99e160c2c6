/*
 * Sends add-transaction requests to BranchRepository and routes each result back to the view. Each
 * assign method gives the repository a Handler bound to the main looper. Its MyHandlerCallback
 * runs the base receiveMessage first, then reads isSuccess and message to choose a branch. Success
 * calls the typed view callback with msg.obj; failure shows an info dialog and re-enables saving.
 * The progress dialog is hidden last.
 */
package com.galmebex.merchant.ui.transaction.add

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.merchant.dao.local.BranchRepository
import com.galmebex.merchant.dao.model.assign.AssignHeartRequest
import com.galmebex.merchant.dao.model.assign.AssignHeartResponse
import com.galmebex.merchant.dao.model.assign.AssignPointRequest
import com.galmebex.merchant.dao.model.assign.AssignPointResponse
import com.galmebex.merchant.dao.model.assign.AssignStdGiftRequest
import com.galmebex.merchant.dao.model.assign.AssignStdGiftResponse
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter

class AddTransactionPresenter(view: AddTransactionContract.View) : BasePresenter<AddTransactionContract.View>(view), AddTransactionContract.Presenter {

    /**
     * One repository, built with the view, serves all three assign calls.
     */
    private val repository = BranchRepository(view)

    override fun assignHeart(request: AssignHeartRequest) {
        // Binding the Handler to the main looper makes receiveMessage run on the UI thread, so the
        // view can be updated directly.
        repository.assignHeart(request, Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                // If the view is detached, handling stops here, and even hideProgressDialog is
                // skipped.
                if (!isViewAttached) return
                if (isSuccess) {
                    // The cast is unchecked: a success message whose obj is not an
                    // AssignHeartResponse throws ClassCastException.
                    view?.onAssignHeartSuccess(msg.obj as AssignHeartResponse)
                } else {
                    view?.showInfoDialog(message)
                    // Saving is re-enabled only on failure, so the same request can be sent again.
                    view?.onSaveEnabled(true)
                }
                view?.hideProgressDialog()
            }
        }))
    }

    override fun assignGift(request: AssignStdGiftRequest) {
        repository.assignStandardGift(request, Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                // Unlike assignHeart, there is no isViewAttached check, so only the view?. safe
                // calls guard against a missing view.
                if (isSuccess) {
                    view?.onAssignGiftSuccess(msg.obj as AssignStdGiftResponse)
                } else {
                    view?.showInfoDialog(message)
                    view?.onSaveEnabled(true)
                }
                view?.hideProgressDialog()
            }
        }))
    }

    override fun assignPoint(request: AssignPointRequest) {
        repository.assignPoint(request, Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (isSuccess) {
                    // msg.obj must be an AssignPointResponse here, or the cast throws.
                    view?.onAssignPointSuccess(msg.obj as AssignPointResponse)
                } else {
                    view?.showInfoDialog(message)
                    view?.onSaveEnabled(true)
                }
                view?.hideProgressDialog()
            }
        }))
    }
}

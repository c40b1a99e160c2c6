/*
 * Sends a point update to BranchRepository and reports the outcome through a main-looper Handler.
 * After the base receiveMessage runs, a detached view ends handling early. Otherwise success goes
 * to onUpdatePointSuccess and failure to an info dialog, and the progress dialog is hidden either
 * way.
 */
package com.galmebex.merchant.ui.transaction.edit

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.merchant.dao.local.BranchRepository
import com.galmebex.merchant.dao.model.GenericResponse
import com.galmebex.merchant.dao.model.standard.point.UpdatePointRequest
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter

class EditTransactionPresenter(view: EditTransactionContract.View) : BasePresenter<EditTransactionContract.View>(view), EditTransactionContract.Presenter {

    private val repository = BranchRepository(view)

    override fun updatePoints(request: UpdatePointRequest) {
        repository.updatePoints(request, Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached) return
                if (isSuccess) {
                    // msg.obj must be a GenericResponse on success, or the cast throws.
                    view?.onUpdatePointSuccess(msg.obj as GenericResponse)
                } else {
                    // This view has no save control to re-enable, so failure only shows the
                    // message.
                    view?.showInfoDialog(message)
                }
                view?.hideProgressDialog()
            }
        }))
    }
}

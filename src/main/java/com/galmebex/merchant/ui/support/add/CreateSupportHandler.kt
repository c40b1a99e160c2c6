/*
 * Turns the main-looper message from AddSupportActivity's worker thread into UI feedback. The
 * progress dialog is always closed first; on success a dialog's button returns RESULT_OK and
 * finishes the activity, and on failure a toast shows the message.
 */
package com.galmebex.merchant.ui.support.add

import android.app.Activity
import android.content.DialogInterface
import android.os.Message

import com.galmebex.merchant.extension.showErrorDialog
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.ICredentialCallback

class CreateSupportHandler(
    private val activity: AddSupportActivity,
    callback: ICredentialCallback
) : MyHandlerCallback(callback) {

    override fun receiveMessage(msg: Message) {

        activity.hideProgressDialog()
        if (isSuccess) {
            activity.showErrorDialog(message = message,
                listener = DialogInterface.OnClickListener { _, _ ->
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }
            )
        } else {
            activity.showToastMessage(message)
        }
    }
}

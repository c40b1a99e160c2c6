/*
 * Screen contract for presenters: toasts from text or string ids, a progress dialog, an info
 * dialog, and closing the screen.
 */
package com.galmebex.merchant.helper.mvp

interface IBaseView : IDataManager {
    fun showToastMessage(message: String)

    fun showToastMessage(message: String, duration: Int)

    fun showToastMessage(message: Int)

    fun showToastMessage(message: Int, duration: Int)

    fun showProgressDialog(message: String?)

    fun showProgressDialog(messageId: Int)

    fun hideProgressDialog()

    fun showInfoDialog(message: String?)

    fun closeActivity()
}

/*
 * Lets a dialog fragment act as an IBaseView by forwarding each call to the BaseActivity it is
 * attached to. The host is captured in onAttach, and only when it extends BaseActivity. With any
 * other host, the forwarding methods silently do nothing, while the property getters that use !!
 * throw NullPointerException. isNetworkConnected reports false in that case instead of throwing.
 */
package com.galmebex.merchant.ui.base

import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import androidx.fragment.app.DialogFragment
import com.galmebex.merchant.dao.db.AppDatabase
import com.galmebex.merchant.dao.preferences.SharedPreferenceManager
import com.galmebex.merchant.helper.mvp.IBaseView

abstract class BaseDialogFragment : DialogFragment(), IBaseView {

    /**
     * Set only by onAttach; null before attachment or when the host is not a BaseActivity.
     */
    protected var baseActivity: BaseActivity? = null

    override val isNetworkConnected: Boolean
        get() = if (baseActivity != null) baseActivity!!.isNetworkConnected else false

    override val appDatabase: AppDatabase
        get() = baseActivity!!.appDatabase

    override val sharedPreferenceManager: SharedPreferenceManager
        get() = baseActivity!!.sharedPreferenceManager

    override val appUniqueId: String?
        get() = baseActivity!!.appUniqueId

    /**
     * Reads the activity's assets directly, the same object BaseActivity.assetManager returns.
     */
    override val assetManager: AssetManager
        get() = baseActivity!!.assets

    override val appContentResolver: ContentResolver
        get() = baseActivity!!.contentResolver

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity) {
            this.baseActivity = context
        }
    }

    override fun showToastMessage(message: String, duration: Int) {
        if (baseActivity != null) baseActivity!!.showToastMessage(message, duration)
    }

    override fun showToastMessage(message: String) {
        if (baseActivity != null) baseActivity!!.showToastMessage(message)
    }

    override fun showToastMessage(message: Int, duration: Int) {
        if (baseActivity != null) baseActivity!!.showToastMessage(message, duration)
    }

    override fun showToastMessage(message: Int) {
        if (baseActivity != null) baseActivity!!.showToastMessage(message)
    }

    override fun showProgressDialog(message: String?) {
        if (baseActivity != null) baseActivity!!.showProgressDialog(message)
    }

    override fun showProgressDialog(messageId: Int) {
        if (baseActivity != null) baseActivity!!.showProgressDialog(messageId)
    }

    override fun hideProgressDialog() {
        if (baseActivity != null) baseActivity!!.hideProgressDialog()
    }

    override fun forceLogOut(message: String?) {
        // Logout runs through the activity, so the login screen replaces the activity's whole
        // task, not only this dialog.
        if (baseActivity != null) baseActivity!!.forceLogOut(message)
    }

    override fun offlineMode(message: String) {
        if (baseActivity != null) baseActivity!!.offlineMode(message)
    }

    override fun getStringRes(stringId: Int): String? {
        // Unlike BaseActivity and BaseFragment, this lookup does not catch failures, so an unknown
        // id or bad format arguments throw to the caller.
        return getString(stringId)
    }

    override fun getStringRes(resId: Int, vararg formatArgs: Any): String? {
        return getString(resId, *formatArgs)
    }

    override fun showInfoDialog(message: String?) {
        if (baseActivity != null) baseActivity!!.showInfoDialog(message)
    }

    override fun closeActivity() {
        // Finishes the hosting activity, which takes this dialog down with it.
        if (baseActivity != null) baseActivity!!.closeActivity()
    }
}

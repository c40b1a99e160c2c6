/*
 * Gives ordinary fragments the same IBaseView surface as BaseActivity by delegating to the hosting
 * activity. onAttach stores the host when it is a BaseActivity. Until then, or under another host,
 * toasts and dialogs are skipped and isNetworkConnected is false. In that state the database,
 * preference, id, asset and content resolver getters throw NullPointerException through !!. String
 * lookups run on the fragment itself and return null on failure.
 */
package com.galmebex.merchant.ui.base

import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import androidx.fragment.app.Fragment
import com.galmebex.merchant.dao.db.AppDatabase
import com.galmebex.merchant.dao.preferences.SharedPreferenceManager
import com.galmebex.merchant.helper.mvp.IBaseView

abstract class BaseFragment : Fragment(), IBaseView {
    /**
     * Readable from other classes but set only by this class and its subclasses, normally through
     * onAttach.
     */
    var baseActivity: BaseActivity? = null
        protected set

    override val isNetworkConnected: Boolean
        get() = if (baseActivity != null) baseActivity!!.isNetworkConnected else false

    override val appDatabase: AppDatabase
        get() = baseActivity!!.appDatabase

    override val sharedPreferenceManager: SharedPreferenceManager
        get() = baseActivity!!.sharedPreferenceManager

    override val appUniqueId: String?
        get() = baseActivity!!.appUniqueId

    override val assetManager: AssetManager
        get() = baseActivity!!.assets

    override val appContentResolver: ContentResolver
        get() = baseActivity!!.contentResolver

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a BaseActivity leaves the field unchanged, which on a fresh fragment
        // means null.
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

    override fun showInfoDialog(message: String?) {
        if (baseActivity != null) baseActivity!!.showInfoDialog(message)
    }

    override fun hideProgressDialog() {
        if (baseActivity != null) baseActivity!!.hideProgressDialog()
    }

    override fun getStringRes(stringId: Int): String? {
        var result: String? = null
        try {
            // A fragment's getString needs an attached context; the catch turns that failure, or
            // an unknown id, into null.
            result = getString(stringId)
        } catch (e: Exception) {
        }

        return result
    }

    override fun getStringRes(resId: Int, vararg formatArgs: Any): String? {
        var result: String? = null
        try {
            // Format errors, such as arguments that do not fit the placeholders, also end in null
            // here.
            result = getString(resId, *formatArgs)
        } catch (e: Exception) {
        }

        return result
    }

    override fun closeActivity() {
        // Closes the hosting activity, not just this fragment.
        if (baseActivity != null) baseActivity!!.closeActivity()
    }

    override fun forceLogOut(message: String?) {
        // Delegates so the host clears the stored login state and restarts at the login screen.
        if (baseActivity != null) baseActivity!!.forceLogOut(message)
    }

    override fun offlineMode(message: String) {
        if (baseActivity != null) baseActivity!!.offlineMode(message)
    }

    companion object {
        private val TAG = "BaseFragment"
    }
}

/*
 * Supplies the shared IBaseView behaviour that screens extending this abstract activity inherit:
 * toasts, a single reusable progress dialog, info dialogs, string lookup, toolbar and status bar
 * setup, and navigation helpers. The preference manager is created in onCreate, so subclasses and
 * attached fragments that borrow this activity must not read sharedPreferenceManager before
 * super.onCreate has run. Error handling funnels into two exits, forceLogOut and offlineMode, and
 * each replaces the whole task with a login or offline screen. The fragment base classes in this
 * package forward their IBaseView calls here once attached.
 */
package com.galmebex.merchant.ui.base

import android.app.ProgressDialog
import android.content.ContentResolver
import android.content.Intent
import android.content.res.AssetManager
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.firebase.iid.FirebaseInstanceId
import com.galmebex.merchant.R
import com.galmebex.merchant.application.MyApplication
import com.galmebex.merchant.dao.db.AppDatabase
import com.galmebex.merchant.dao.preferences.SharedPreferenceManager
import com.galmebex.merchant.extension.getDeviceId
import com.galmebex.merchant.extension.showToast
import com.galmebex.merchant.helper.mvp.IBaseView
import com.galmebex.merchant.ui.OfflineActivity
import com.galmebex.merchant.ui.login.LoginActivity
import com.galmebex.merchant.utils.NetworkUtil
import com.galmebex.merchant.utils.StyleUtil

abstract class BaseActivity : AppCompatActivity(), IBaseView {

    /**
     * Holds at most one dialog: showProgressDialog reuses it while it is showing, and
     * hideProgressDialog resets it to null so the next show builds a fresh one.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * lateinit, so reading it before onCreate throws UninitializedPropertyAccessException.
     */
    protected lateinit var mPrefManager: SharedPreferenceManager

    companion object {
        private const val TAG = "BaseActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPrefManager = SharedPreferenceManager(this)
    }

    protected fun setUpToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        // The up arrow enabled here is handled in onOptionsItemSelected as a back press.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    protected fun setStatusLightMode() {
        // Masking uiMode keeps only the night bits, so darkModeOn is true only when night mode is
        // explicitly on; in every other case true is passed to request light status bar mode.
        val darkModeFlag = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val darkModeOn = darkModeFlag == Configuration.UI_MODE_NIGHT_YES
        val result = StyleUtil.statusBarLightMode(this, !darkModeOn)
        Log.d(TAG, "####statusBarLightMode = $result")
    }

    override val appDatabase: AppDatabase
        get() = (applicationContext as MyApplication).appDatabase

    override val appUniqueId: String?
        get() = getDeviceId(this)

    override val assetManager: AssetManager
        get() = assets

    override val appContentResolver: ContentResolver
        get() = contentResolver

    override fun showToastMessage(message: String) {
        showToast(this@BaseActivity, message)
    }

    override fun showToastMessage(message: String, duration: Int) {
        showToast(this@BaseActivity, message, duration)
    }

    override fun showToastMessage(message: Int) {
        showToast(this@BaseActivity, getString(message))
    }

    override fun showToastMessage(message: Int, duration: Int) {
        showToast(this@BaseActivity, getString(message), duration)
    }

    override val isNetworkConnected: Boolean
        get() = NetworkUtil.isInternetConnected(this)

    override val sharedPreferenceManager: SharedPreferenceManager
        get() = mPrefManager

    override fun showProgressDialog(message: String?) {
        // When a dialog is already visible only its text changes, so repeated calls never stack
        // dialogs; a null or empty message shows "Processing...".
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.setMessage(if (TextUtils.isEmpty(message)) "Processing..." else message)
            return
        }
        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage(if (TextUtils.isEmpty(message)) "Processing..." else message)
        // Back presses and outside touches cannot dismiss it, so only hideProgressDialog closes
        // it.
        progressDialog!!.setCancelable(false)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.show()
    }

    override fun showProgressDialog(messageId: Int) {
        val message: String
        // An unknown resource id makes getString throw; the dialog then shows a generic error text
        // instead of the failure reaching the caller.
        try {
            message = getString(messageId)
        } catch (e: Exception) {
            showProgressDialog("Something went wrong. Try again")
            return
        }
        showProgressDialog(message)
    }

    override fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        progressDialog = null
    }

    override fun showInfoDialog(message: String?) {
        val infoDialog = AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { dialog, which -> }
            .create()
        infoDialog.setCancelable(false)
        infoDialog.setCanceledOnTouchOutside(false)
        infoDialog.show()
    }

    override fun closeActivity() {
        finish()
    }

    override fun getStringRes(resId: Int): String? {
        // Returns null instead of throwing when the id cannot be resolved.
        var result: String? = null
        try {
            result = getString(resId)
        } catch (e: Exception) {
        }

        return result
    }

    override fun getStringRes(resId: Int, vararg formatArgs: Any): String? {
        // Also returns null when formatting with the given arguments fails.
        var result: String? = null
        try {
            result = getString(resId, *formatArgs)
        } catch (e: Exception) {
        }

        return result
    }

    override fun forceLogOut(message: String?) {
        // The database clearing and instance id deletion run on a separate thread, off the UI
        // thread; any exception there is only printed, so the user still reaches the login screen.
        val threadLogout = Thread(Runnable {
            try {
                mPrefManager.setUserLoggedIn(false)
                mPrefManager.setNotificationRegistered(false)
                // The local tables are cleared first, so a failed (offline) deleteInstanceId
                // can't leave the previous branch's data behind.
                appDatabase.clearAllTables()
                FirebaseInstanceId.getInstance().deleteInstanceId()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Starting the activity and finishing go back to the UI thread; the clear-task flags
            // drop every screen in the back stack, so Back cannot return to a logged-in screen.
            runOnUiThread {
                val extras = Bundle()
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtras(extras)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
        })
        threadLogout.start()
    }

    override fun offlineMode(message: String) {
        val extras = Bundle()
        // The message travels under the key "err_message", and the flags make OfflineActivity the
        // only screen left in the task.
        extras.putString("err_message", message)
        val intent = Intent(this, OfflineActivity::class.java)
        intent.putExtras(extras)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the toolbar home button is consumed here; every other item goes to the superclass.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun navigateTo(aClass: Class<*>) {
        startActivity(Intent(this@BaseActivity, aClass))
    }

    /**
     * helper to navigate to another activity in one line statement
     * @param aClass the target activity class
     * @param extras (nullable) the data to be sent to target activity
     * @param REQUEST_CODE (optional) used for result request expected from this call
     *      if 0 is used activity will be started normally with no result request
     */
    fun navigateTo(aClass: Class<*>, extras: Bundle?, REQUEST_CODE: Int = 0) {
        val i = Intent(this@BaseActivity, aClass)
        if (extras != null) i.putExtras(extras)
        // A request code of 5 starts the target for a result that comes back with code 5; the
        // default 0, or any negative value, starts it normally.
        if (REQUEST_CODE > 0)
            startActivityForResult(i, REQUEST_CODE)
        else
            startActivity(i)
    }
}

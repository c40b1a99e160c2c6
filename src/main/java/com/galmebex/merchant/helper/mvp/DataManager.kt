/*
 * Supplies presenters with app-wide resources taken from an Android Context: the database held by
 * the application object, preferences, device id, assets, content resolver, network state and
 * string resources. Each property is worked out again on every read rather than stored.
 */
package com.galmebex.merchant.helper.mvp

import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import com.galmebex.merchant.application.MyApplication
import com.galmebex.merchant.dao.db.AppDatabase
import com.galmebex.merchant.dao.preferences.SharedPreferenceManager
import com.galmebex.merchant.utils.DeviceUtil
import com.galmebex.merchant.utils.NetworkUtil

class DataManager(private val context: Context) : IDataManager {


    override fun forceLogOut(message: String?) {

    }

    override fun offlineMode(message: String) {

    }


    override val appDatabase: AppDatabase get() {
        // Requires the application context to be a MyApplication, otherwise this cast throws
        // ClassCastException.
        return (context.applicationContext as MyApplication).appDatabase
    }

    override val sharedPreferenceManager: SharedPreferenceManager get() {
        // Builds a new SharedPreferenceManager on every access, so two reads never return the same
        // instance.
        return SharedPreferenceManager(context)
    }
    override val appUniqueId: String get() {
        return DeviceUtil.getDeviceId(context)
    }

    override val assetManager: AssetManager get() {
        return context.assets
    }

    override val appContentResolver: ContentResolver get() {
        return context.contentResolver
    }

    override val isNetworkConnected: Boolean get() {
      return NetworkUtil.isInternetConnected(context)
    }

    override fun getStringRes(resId: Int): String {
        return context.getString(resId)
    }

    override fun getStringRes(resId: Int, vararg formatArgs: Any): String {
        return context.getString(resId, *formatArgs)
    }

}

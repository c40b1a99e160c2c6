/*
 * Checks connectivity through the system ConnectivityManager and hands a web link to whichever app
 * answers a view intent.
 */
package com.galmebex.merchant.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri

object NetworkUtil {

    @JvmStatic
    fun isInternetConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when no network is active, and the comparison with true turns
        // that null into false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Opens the url in the browser the user picked as default.
     */
    @JvmStatic
    fun openChromeBrowser(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/*
 * Reads the status bar height in pixels from the platform's own dimension resource, which is
 * looked up by name at run time.
 */
package com.galmebex.merchant.utils

import android.content.Context

object DimensionUtil {

    /**
     * 0 when the platform has no status_bar_height dimension.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}

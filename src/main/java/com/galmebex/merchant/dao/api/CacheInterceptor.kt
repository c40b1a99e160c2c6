/*
 * OkHttp interceptor that, when NetworkUtil reports no connection, lets the request accept a
 * cached response up to seven days past its expiry, and passes requests on unchanged while online.
 */
package com.galmebex.merchant.dao.api

import android.content.Context
import com.galmebex.merchant.utils.NetworkUtil
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/** Rewrites the Cache Control header based on the Internet Connectivity **/
class CacheInterceptor(private val context: Context) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        if (NetworkUtil.isInternetConnected(context).not()) {
            val cacheControl = CacheControl.Builder()
                .maxStale(7, TimeUnit.DAYS)
                .build()

            // newBuilder copies the request, replacing only its Cache-Control header with
            // max-stale=604800, that is 7 × 86400 seconds.
            request = request.newBuilder()
                .cacheControl(cacheControl)
                .build()
        }

        return chain.proceed(request)
    }
}

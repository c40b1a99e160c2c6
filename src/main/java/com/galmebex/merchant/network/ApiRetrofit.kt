/*
 * Builds Retrofit service proxies for the web API. One base Retrofit is created lazily with the
 * configured base URL and a Gson converter. Each createService call copies it with a new
 * OkHttpClient. That client disables redirects and retries and uses 60-second timeouts. It adds an
 * Accept header to every request. When a SharedPreferenceManager is passed, it also adds a Bearer
 * token header and installs the token-refresh authenticator. Calls without preferences get
 * neither.
 */
package com.galmebex.merchant.network

import android.os.Build
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.galmebex.merchant.dao.api.WebApiService
import com.galmebex.merchant.dao.preferences.SharedPreferenceManager
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiRetrofit {

    private val apiRetrofit: Retrofit by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Log.d("ApiService","Creating retrofit client")
        // The base URL comes from a system property and falls back to the default when that
        // property is unset.
        Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://api.merchant.example/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()

    }

    /**
     * Locks the ApiRetrofit object, which is the same monitor the interceptor's header step uses,
     * so building a client and adding headers never overlap.
     */
    @Synchronized
    @JvmStatic
    fun<T> createService(service: Class<T>, sharedPreference: SharedPreferenceManager? =null): T {

     val okBuilder =   OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)

        // API levels up to Lollipop get TLS 1.2 enabled through WebApiService before the client is
        // built.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
            WebApiService.enableTls12OnPreLollipop(okBuilder)

        // Runs for every request, so the token is read at send time rather than when the client is
        // created. Only the headers are built under the lock: the call itself runs outside it, so
        // one slow call doesn't hold up the others.
        okBuilder.addInterceptor { chain ->
            val request = synchronized(this) {
                var request: Request = chain.request()
                try {
                    request = request.newBuilder()
                            .apply {

                                sharedPreference?.let {
                                    addHeader("Authorization", "Bearer ${it.token}")
                                }

                                addHeader("Accept", "application/json")
                            }
                            .build()

                } catch (exception: Exception) {
                    // If building the headers fails, the error is logged and the original request
                    // is sent without the added headers.
                    FirebaseCrashlytics.getInstance().recordException(exception)
                    exception.printStackTrace()
                }

                request
            }
            chain.proceed(request)
        }

        okBuilder.apply {
            sharedPreference?.let {
                authenticator(CustomAuthenticatorV2.getInstance(it) )
            }
        }

        val okHttpClient = okBuilder.build()

        // Copies the base Retrofit so its URL and converter are kept and only the client differs.
        return  apiRetrofit.newBuilder()
                .client(okHttpClient)
                .build()
                .create(service)
    }


    /**
     * Builds a new Gson on each read. It is lenient and skips every field that lacks the Expose
     * annotation.
     */
    @JvmStatic
    internal val gson: Gson
        get() = GsonBuilder()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
}

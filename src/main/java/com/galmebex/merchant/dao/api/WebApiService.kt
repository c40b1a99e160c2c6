package com.galmebex.merchant.dao.api

import android.os.Build
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.galmebex.merchant.helper.glide.Tls12SocketFactory
import com.galmebex.merchant.utils.Constants
import java.security.KeyStore
import java.util.Arrays
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.jvm.JvmStatic
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.TlsVersion
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object WebApiService {

    @JvmStatic
    fun getGson(): Gson {
        // Only fields annotated with @Expose are read or written, and any other model field is
        // ignored in both directions. Lenient mode accepts malformed JSON.
        return GsonBuilder()
            .setLenient()
            .excludeFieldsWithoutExposeAnnotation()
            .create()
    }

    private fun redirectInterceptor() =
        Interceptor { chain ->
            val originalRequest = chain.request()
            // OkHttp follows a 307 itself only for GET and HEAD, so other methods such as POST
            // arrive here still holding the 307. They are re-sent with the same method, body and
            // headers. This is a single hop: a second 307 is returned as is.
            val response = chain.proceed(originalRequest)

            // Re-issue the request to the Location of a 307 redirect
            if (response.code == Constants.HTTP_TEMPORARY_REDIRECT) {
                val location = response.header("Location", originalRequest.url.toUrl().path) ?: ""
                // A relative Location, or the path used when it is missing, is resolved against the
                // request's URL; one that can't be resolved leaves the 307 as it is.
                val redirectUrl = originalRequest.url.resolve(location) ?: return@Interceptor response
                // The 307 is closed before the re-send, so its connection goes back to the pool.
                response.close()
                val newRequest: Request =
                    Request.Builder().method(originalRequest.method, originalRequest.body)
                        .url(redirectUrl)
                        .headers(originalRequest.headers)
                        .build()
                return@Interceptor chain.proceed(newRequest)
            }
            return@Interceptor response
        }

    @JvmStatic
    fun getHttpClient(): OkHttpClient {
        val client = OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)

        // Together with the 16..21 check inside, the TLS patch applies only on API 16 to 21.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
            enableTls12OnPreLollipop(client)
        }
        with(client) {

            readTimeout(60, TimeUnit.SECONDS)
            connectTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
            addInterceptor(redirectInterceptor())
        }

        return client.build()
    }

    /**
     * The service is built once, on first access, even when several threads race for it. Retrofit
     * requires the base URL to end with "/".
     */
    val apiService: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Log.d("ApiService", "Creating retrofit client")
        // Retrofit builder with gson parse and api base url
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url", "https://api.merchant-service.example/"))
            .addConverterFactory(GsonConverterFactory.create(getGson()))
            .client(getHttpClient())
            .build()
        // Creating service
        retrofit.create(ApiService::class.java)
    }

    // Allowing TLS protocol for devices running android
    // Lollipop and lower
    fun enableTls12OnPreLollipop(client: OkHttpClient.Builder) {
        if (Build.VERSION.SDK_INT in 16..21) {
            try {
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                trustManagerFactory.init(null as KeyStore?)
                val trustManagers = trustManagerFactory.trustManagers
                // If there is not exactly one X509 trust manager, check throws
                // IllegalStateException. The catch below logs it and the client keeps its
                // defaults.
                check(trustManagers.size == 1 && trustManagers[0] is X509TrustManager) {
                    "Unexpected default trust managers:" + Arrays.toString(trustManagers)
                }
                val trustManager = trustManagers[0] as X509TrustManager
                SSLContext.getInstance("SSL").init(null, arrayOf<TrustManager>(trustManager), null)
                val sc = SSLContext.getInstance("TLSv1.2")
                // Null arguments select the default key managers, trust managers and random
                // source.
                sc.init(null, null, null)
                client.sslSocketFactory(
                    Tls12SocketFactory(sc.socketFactory),
                    trustManager
                )
                // Specs are listed in preference order: modern ciphers limited to TLS 1.2, then
                // the compatible fallback, then CLEARTEXT so plain http URLs still connect.
                val cs: ConnectionSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build()
                val specs: MutableList<ConnectionSpec> = ArrayList()
                specs.add(cs)
                specs.add(ConnectionSpec.COMPATIBLE_TLS)
                specs.add(ConnectionSpec.CLEARTEXT)
                client.connectionSpecs(specs)
            } catch (exc: Exception) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc)
            }
        }
    }

    /**
     * Creates valid URL (that is acceptable by URL.class) from a string representation.<br>
     * The URL is not checked (if response returns OK).<br>
     * It's obligatory to check if BASE_URL ends with '/'<br>
     * It's obligatory to check if URL_PATH starts with '/'<br>
     * If URL_PATH is null or URL_PATH is empty, null is returned<br>
     * If URL_PATH starts with 'http', it's used as is
     */
    fun makeUrl(url: String?): String? {
        if (url == null || url.isEmpty()) {
            return null
        }
        return validateUrl(System.getProperty("api.base.url", "https://api.merchant-service.example/"), url)
    }

    /**
     * Creates valid URL (that is acceptable by URL.class) from a string representation.<br>
     * The URL is not checked
     */
    private fun validateUrl(baseUrl: String?, urlPath: String?): String? {
        if (urlPath == null) {
            return null
        }
        try {
            if (urlPath.isEmpty()) {
                return null
            } else if (urlPath.startsWith("http")) {
                return urlPath
            } else if (baseUrl == null || baseUrl.isEmpty()) {
                return null
            }

            // it's obligatory to check if BASE_URL ends with '/'
            val baseUrlEndsWithSlash = baseUrl[baseUrl.length - 1] == '/' && baseUrl.length > 1
            // A path of just "/" counts as not starting with a slash, and a base of just "/" as
            // not ending with one.
            val urlPathStartsWithSlash = urlPath[0] == '/' && urlPath.length > 1
            // The two parts are joined with one slash: base "a/" plus "/b" gives "a/b", and base
            // "a" plus "b" also gives "a/b".
            return if (baseUrlEndsWithSlash) {
                if (urlPathStartsWithSlash) {
                    StringBuilder(baseUrl).append(urlPath.subSequence(1, urlPath.length)).toString()
                } else {
                    baseUrl + urlPath
                }
            } else {
                if (urlPathStartsWithSlash) {
                    baseUrl + urlPath
                } else {
                    "$baseUrl/$urlPath"
                }
            }
        } catch (exc: Exception) {
        }
        // This is also reached when any step above throws.
        return null
    }
}

/*
 * Refreshes the access token when OkHttp reports an authentication challenge. It gives up once the
 * chain of responses reaches three. Otherwise it calls the refresh endpoint synchronously with the
 * stored token, through a client built without preferences, so that call carries no Bearer header
 * and has no authenticator. A new token is saved and the failed request is retried with it. A
 * failure or a missing token returns null, which stops the retry.
 */
package com.galmebex.merchant.network

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmebex.merchant.dao.api.ApiService
import com.galmebex.merchant.dao.preferences.SharedPreferenceManager
import com.galmebex.merchant.helper.SingletonHolder
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class CustomAuthenticatorV2 private constructor(private val sharedPreferences: SharedPreferenceManager): Authenticator {

    companion object : SingletonHolder<CustomAuthenticatorV2, SharedPreferenceManager>({ CustomAuthenticatorV2(it) })

    override fun authenticate(route: Route?, response: Response): Request? {
        var requestNew: Request? = null
        Log.i("Authenticator","####authenticate - ${response}")
        // The count includes this response, so 3 means two earlier attempts in this chain have
        // already failed.
        if (responseCount(response) >= 3) {
            return null; // If we've failed 3 times, give up.
        }

        try {
            val oldToken = sharedPreferences.getToken()
            val apiService = ApiRetrofit.createService(ApiService::class.java)

            val refreshTokenResponse =  apiService.refreshToken(oldToken).execute()
            if (refreshTokenResponse.isSuccessful()) {
                val newAuthModel = refreshTokenResponse.body()
                newAuthModel?.newToken?.let {
                    sharedPreferences.setToken("$it")

                    requestNew =response.request
                        .newBuilder()
                        .removeHeader("Authorization")
                        .addHeader("Authorization", "Bearer $it")
                        .build()
                } ?: kotlin.run{
                    // Thrown only to reach the catch below, so a successful body without a token
                    // is logged and null is returned.
                    throw NullPointerException("New Token not found")
                }

            } else {
                requestNew = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }



        return requestNew
    }

    private fun responseCount(response: Response): Int {
        var count = 1
        var prior = response.priorResponse
        while (prior != null) {
            count++
            prior = prior.priorResponse
        }
        return count
    }



}

/*
 * Sends a gift update request on a background thread and reports the outcome on the main thread
 * through one of two callbacks. doInBackground returns either the response body or a
 * WebServiceException, and onPostExecute picks the callback by the type of that result.
 */
package com.galmebex.merchant.ui.gift.redeemed

import android.os.AsyncTask
import com.galmebex.merchant.dao.api.ApiService
import com.galmebex.merchant.dao.model.GenericResponse
import com.galmebex.merchant.dao.model.UpdateGiftRequest
import com.galmebex.merchant.exception.WebServiceException
import com.galmebex.merchant.helper.mvp.IDataManager
import com.galmebex.merchant.network.ApiRetrofit
import com.galmebex.merchant.utils.ServiceValidationUtil
import java.net.HttpURLConnection

class UpdateGiftTask(
    private val dataManager: IDataManager, private val request: UpdateGiftRequest,
    private val success: (String) -> Unit,
    private val error: (code: Int, msg: String) -> Unit
) :
    AsyncTask<Int, Void, Any>() {
    override fun doInBackground(vararg params: Int?): Any? {
        return try {
            val apiService = ApiRetrofit.createService(
                ApiService::class.java,
                dataManager.sharedPreferenceManager
            )
            // execute() is a blocking Retrofit call, which is why it runs in doInBackground.
            val apiResponse = apiService.updateGift(request).execute()
            ServiceValidationUtil.validateApiResponse(
                apiResponse,
                "Transaction not updated"
            )
            // Any exception in this block, including one from a null body, becomes a
            // WebServiceException. An exception that is already a WebServiceException keeps its
            // own status code, and any other gets HTTP 500.
            return apiResponse.body()!!
        } catch (e: Exception) {
            if (e is WebServiceException) {
                e
            } else
                WebServiceException("Transaction not updated", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }
    }

    override fun onPostExecute(result: Any) {
        super.onPostExecute(result)
        // A result of any other type triggers neither callback.
        if (result is GenericResponse) {
            success("Transaction details updated successfully.")
        } else if (result is WebServiceException) {
            result.also {
                error.invoke(it.statusCode, it.message ?: "Something went wrong. Try again")
            }
        }
    }
}

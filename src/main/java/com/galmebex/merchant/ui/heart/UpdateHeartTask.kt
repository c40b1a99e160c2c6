/*
 * Flips a heart between active and cancelled on the server, off the main thread. doInBackground
 * builds and sends the update request and returns either the response body or a
 * WebServiceException. onPostExecute, on the main thread, turns that into one call of success or
 * error.
 */
package com.galmebex.merchant.ui.heart

import android.os.AsyncTask
import com.galmebex.merchant.dao.api.ApiService
import com.galmebex.merchant.dao.model.GenericResponse
import com.galmebex.merchant.dao.model.HeartStatus
import com.galmebex.merchant.dao.model.heart.HeartDetail
import com.galmebex.merchant.dao.model.heart.UpdateHeartRequest
import com.galmebex.merchant.dao.preferences.SharedPreferenceManager
import com.galmebex.merchant.exception.WebServiceException
import com.galmebex.merchant.helper.mvp.IDataManager
import com.galmebex.merchant.network.ApiRetrofit
import com.galmebex.merchant.utils.ServiceValidationUtil
import java.net.HttpURLConnection

class UpdateHeartTask(
    private val dataManager: IDataManager,
    private val heartDetail: HeartDetail,
    private val position: Int,
    private val success: (String) -> Unit,
    private val error: (Int, String) -> Unit
) : AsyncTask<Int, Void, Any>() {

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: Int?): Any {
        return try {
            // Toggles the heart between active and cancelled
            val status = when (heartDetail.heartStatus) {
                HeartStatus.ACTIVE.status -> HeartStatus.CANCELLED.status
                HeartStatus.CANCELLED.status -> HeartStatus.ACTIVE.status
                else -> throw WebServiceException("Invalid Status Id", HttpURLConnection.HTTP_INTERNAL_ERROR)
            }
            val sharedPreferenceManager: SharedPreferenceManager = dataManager.sharedPreferenceManager
            val heartService = ApiRetrofit.createService(ApiService::class.java, sharedPreferenceManager)
            // The request carries the heart id, the new status and the branch id saved in shared
            // preferences.
            val updateHeartRequest = UpdateHeartRequest().apply {
                heartId = heartDetail.id
                this.status = status
                updatedBranchId = sharedPreferenceManager.branchId
            }
            // Runs the call synchronously, which is allowed here because this is the background
            // thread; validateApiResponse gets "Heart not updated" as its message for a rejected
            // response.
            val response = heartService.updateHeart(updateHeartRequest).execute()
            ServiceValidationUtil.validateApiResponse(response, "Heart not updated")
            // A null body throws, and is then reported like any other failure.
            response.body()!!
        } catch (ex: Exception) {
            // Any other exception is replaced by a generic one with code 500, so error always gets
            // an int code; the original message is lost.
            if (ex !is WebServiceException) {
                WebServiceException("Revert transaction failed", HttpURLConnection.HTTP_INTERNAL_ERROR)
            } else {
                ex
            }
        }
    }

    override fun onPostExecute(result: Any) {
        super.onPostExecute(result)
        // A result of any other type calls neither callback.
        when (result) {
            is GenericResponse -> {
                success("Transaction reverted successfully")
            }

            is WebServiceException -> {
                error(result.statusCode, result.message ?: "Something went wrong. Try again")
            }
        }
    }
}

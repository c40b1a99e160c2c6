/*
 * Loads branch-scoped loyalty data (branch details from the local database; offers, hearts, gifts
 * and points from the web API) and sends it back through an Android Handler. Most methods start a
 * new thread, run blocking Retrofit calls and check them with ServiceValidationUtil. They rewrite
 * image paths with WebApiService.makeUrl, reformat dates with DateTimeUtil and put the result in
 * msg.obj with a "SUCCESS" flag in the message bundle. Errors become "response_code" and "MESSAGE"
 * bundle entries or a msg.what code instead of propagating. The branch id stored in the preference
 * manager scopes most queries, and validateProfile uses an enqueued Retrofit callback instead.
 */
package com.galmebex.merchant.dao.local

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log

import com.google.gson.Gson
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.api.ApiService
import com.galmebex.merchant.dao.api.WebApiService
import com.galmebex.merchant.dao.model.EStandardType
import com.galmebex.merchant.dao.model.GenericResponse
import com.galmebex.merchant.dao.model.GiftStatus
import com.galmebex.merchant.dao.model.UpdateGiftRequest
import com.galmebex.merchant.dao.model.assign.AssignHeartRequest
import com.galmebex.merchant.dao.model.assign.AssignPointRequest
import com.galmebex.merchant.dao.model.assign.AssignStdGiftRequest
import com.galmebex.merchant.dao.model.bg.gift.BgGiftDetail
import com.galmebex.merchant.dao.model.bg.gift.BgGiftRequest
import com.galmebex.merchant.dao.model.heart.HeartDetail
import com.galmebex.merchant.dao.model.heart.HeartRequest
import com.galmebex.merchant.dao.model.heart.UpdateHeartRequest
import com.galmebex.merchant.dao.model.standard.gift.StdGiftRequest
import com.galmebex.merchant.dao.model.standard.gift.StdGiftResponse
import com.galmebex.merchant.dao.model.standard.point.RedeemPointRequest
import com.galmebex.merchant.dao.model.standard.point.RevertPointRequest
import com.galmebex.merchant.dao.model.standard.point.StandardPoint
import com.galmebex.merchant.dao.model.standard.point.UpdatePointRequest
import com.galmebex.merchant.dao.model.user.AppUser
import com.galmebex.merchant.dao.model.user.BranchDetail
import com.galmebex.merchant.exception.WebServiceException
import com.galmebex.merchant.helper.mvp.IDataManager
import com.galmebex.merchant.network.ApiRetrofit
import com.galmebex.merchant.utils.DateTimeUtil
import com.galmebex.merchant.utils.ServiceValidationUtil

import java.net.HttpURLConnection
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
* Repository class for branch related tasks
**/
class BranchRepository(private val dataManager: IDataManager) {

    /**
     * Taken from dataManager once, when the repository is built. Every network method passes it to
     * ApiRetrofit.createService and reads branchId from it.
     */
    private val sharedPreferenceManager = dataManager.sharedPreferenceManager

    //Local database method to fetch branch details by branch/outlet id
    fun getBranchDetail(handler: Handler) {
        // The database query runs on a new thread so the caller is not blocked. The outcome
        // reaches the caller only through the message sent to handler at the end.
        Thread {
            var branchDetails: BranchDetail?
            val msg = handler.obtainMessage()
            // The bundle is attached before the try so that the success branch and the catch
            // branch both write into the same message data.
            val bundle = Bundle()
            msg.data = bundle
            try {
                val branchId = dataManager.sharedPreferenceManager.branchId
                branchDetails = dataManager.appDatabase.userDao().getBranchDetail(branchId)
                val branchUserId = branchDetails?.id
                // A missing row, or a row without an id, is raised as a 401 WebServiceException.
                // It then goes through the same catch as real database errors, which reports
                // response_code 0 rather than 401.
                if (branchUserId == null) {
                    throw WebServiceException(
                        "Branch details not found",
                        HttpURLConnection.HTTP_UNAUTHORIZED
                    )
                }
                msg.obj = branchDetails
                // msg.what is 1 on success and 0 on failure. The receiver can tell the two cases
                // apart without reading the bundle.
                msg.what = 1
                bundle.putBoolean("SUCCESS", true)
                bundle.putInt("response_code", HttpURLConnection.HTTP_OK)
            } catch (e: Exception) {
                // Every exception ends here, including the one thrown above. Only the exception
                // text is passed on, under MESSAGE.
                Log.e("DB", "####DB Exception ->" + e.message)
                msg.what = 0
                bundle.putString("MESSAGE", e.message)
                bundle.putInt("response_code", 0)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Synchronous form of getBranchDetail that runs the query on the calling thread. It returns
     * null on any exception instead of reporting it. getAvailableGifts and
     * getRedeemedPromotionGifts call it from their worker threads and turn null into a
     * NullPointerException.
     */
    fun getBranchDetails(): BranchDetail? {
        return try {
            val branchId = dataManager.sharedPreferenceManager.branchId
            dataManager.appDatabase.userDao().getBranchDetail(branchId)
        } catch (e: Exception) {
            Log.e("DB", "####DB Exception ->" + e.message)
            null
        }
    }

    /**
     * Builds one mixed list of Bg offers and standard DISCOUNT/POINTS offers for the branch, using
     * two independent calls. A failure in the first call is written to the bundle, but the second
     * call still runs. Only an unauthorized error stops the thread at once. Otherwise SUCCESS is
     * set to true at the end, so a partial or empty list can arrive with an earlier failure's
     * response_code and MESSAGE still in the bundle.
     */
    fun getBgStdList(handler: Handler) {
        Thread {
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            msg.data = bundle

            // Typed as Any because it holds Bg offers and standard offers side by side. The
            // receiver must check each element's type.
            val data = arrayListOf<Any>()
            //API call for Bg offers list
            try {
                val branchId = sharedPreferenceManager.branchId

                val query: MutableMap<String, String> = HashMap()
                // Restricts results to offers with status "Online" for the stored branch id.
                // branch_id is sent as text, via toString.
                query["status"] = "Online"
                query["branch_id"] = branchId.toString()

                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).getBgOffers(query).execute()
                // Any exception from execute() or from this check lands in the catch below, which
                // decides whether to stop.
                ServiceValidationUtil.validateApiResponse(response, "List not found")
                response.body()?.let { bgOfferResponse ->
                    bgOfferResponse.bgOfferDetails?.let {
                        for (bgOfferDetail in it) {
                            //update the offer image url and the expiry date
                            bgOfferDetail.offerImage = WebApiService.makeUrl(bgOfferDetail.offerImage)
                            // Turns the service timestamp pattern "yyyy-MM-dd HH:mm:ss" into day,
                            // short month name and year, stored in expiryDate for display.
                            bgOfferDetail.expiryDate = DateTimeUtil.getServiceDateAsString(
                                bgOfferDetail.endDatetime,
                                "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy"
                            )
                        }
                        data.addAll(it)
                    }
                }
            } catch (ex: Exception) {
                // validateApiException converts any exception into one that carries statusCode,
                // message and isUnAuthorized. The list-not-found text and HTTP 500 are passed to
                // it with the exception.
                val e = ServiceValidationUtil.validateApiException(ex, "List not found", HttpURLConnection.HTTP_INTERNAL_ERROR)
                bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
                // Unauthorized is the only error that aborts the method. The message then goes out
                // without SUCCESS or msg.obj, and the standard-offer call is skipped.
                if(e.isUnAuthorized) {
                    handler.sendMessage(msg)
                    return@Thread
                }
            }

            val standardData = arrayListOf<Any>()
            //API call for Standard offers list
            try {
                val branchId = sharedPreferenceManager.branchId

                val query: MutableMap<String, String> = HashMap()
                query["status"] = "Online"
                query["branch_id"] = branchId.toString()
                // Joins the two enum names with a comma, giving "DISCOUNT,POINTS" as one query
                // value.
                query["standard_types"] = "${EStandardType.DISCOUNT.name},${EStandardType.POINTS.name}"

                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).getStandardOffers(query).execute()
                ServiceValidationUtil.validateApiResponse(response, "List not found")

                response.body()?.let { standardOfferResponse ->
                    standardOfferResponse.stdOfferDetails?.let {
                        for (stdOfferDetail in it) {
                            //update the offer image url and the expiry date
                            stdOfferDetail.offerImage =
                                WebApiService.makeUrl(stdOfferDetail.offerImage)
                            stdOfferDetail.expiryDate = DateTimeUtil.getServiceDateAsString(
                                stdOfferDetail.endDatetime,
                                "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy"
                            )
                        }

                        standardData.addAll(it)
                        // Standard offers whose eligibility is "Special use" are left out of the
                        // returned list. getSpecialPromotions fetches the SPECIAL type separately.
                        data.addAll(it.filter { offer -> offer.offerEligibility != "Special use" })
                    }
                }
            } catch (ex: Exception) {
                val e = ServiceValidationUtil.validateApiException(ex, "List not found", HttpURLConnection.HTTP_INTERNAL_ERROR)
                bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
                if(e.isUnAuthorized) {
                    handler.sendMessage(msg)
                    return@Thread
                }
            }

            // Reached after both calls unless one was unauthorized. msg.what is 1 here, even when
            // data is empty.
            bundle.putBoolean("SUCCESS", true)
            msg.what = 1
            msg.obj = data
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Fetches only SPECIAL-type online standard offers for the branch. It follows the same error
     * rules as getBgStdList: an unauthorized error returns early, and any other error still ends
     * with SUCCESS true and an empty list.
     */
    fun getSpecialPromotions(handler: Handler) {
        Thread {
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            msg.data = bundle

            val data = arrayListOf<Any>()

            try {
                val branchId = sharedPreferenceManager.branchId

                val query: MutableMap<String, String> = HashMap()
                query["branch_id"] = branchId.toString()
                query["status"] = "Online"
                query["standard_types"] = EStandardType.SPECIAL.name

                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).getStandardOffers(query).execute()
                ServiceValidationUtil.validateApiResponse(response, "List not found")

                response.body()?.let { res ->
                    res.stdOfferDetails?.let {
                        for (stdOfferDetail in it) {
                            //update the offer image url and the expiry date
                            stdOfferDetail.offerImage =
                                WebApiService.makeUrl(stdOfferDetail.offerImage)
                            stdOfferDetail.expiryDate = DateTimeUtil.getServiceDateAsString(
                                stdOfferDetail.endDatetime,
                                "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy"
                            )
                        }
                        data.addAll(it)
                    }
                }
            } catch (ex: Exception) {
                val e = ServiceValidationUtil.validateApiException(ex, "List not found", HttpURLConnection.HTTP_INTERNAL_ERROR)
                bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
                if(e.isUnAuthorized) {
                    handler.sendMessage(msg)
                    return@Thread
                }
            }

            bundle.putBoolean("SUCCESS", true)
            msg.what = 1
            msg.obj = data
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Lists hearts created by the stored branch. Unlike the offer methods, any failure skips
     * SUCCESS and msg.obj, and response_code is written only on failure.
     */
    fun getAssignedHeart(handler: Handler) {
        Thread {
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            msg.data = bundle
            var list = listOf<HeartDetail>()
            try {
                val branchId = sharedPreferenceManager.branchId

                // apply sets createdByBranchId on a fresh request, so the caller's state is never
                // touched.
                val heartRequest = HeartRequest().apply { this.createdByBranchId = branchId }

                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).getAssignedHearts(heartRequest).execute()
                ServiceValidationUtil.validateApiResponse(response, "List not found")

                // A null body or a null data field gives an empty list, and that still counts as
                // success.
                list = response.body()?.data ?: listOf()
                // For each heart, the code fills giftIds from its gifts, rewrites the Bg offer
                // image URL and formats updatedAt with 12-hour time and an AM/PM marker (hh and
                // aa).
                for (heart in list) {
                    val img = heart.bgOffer?.offerImage
                    // gift ids are only set when the heart has gifts
                    heart.heartGifts?.takeIf { it.isNotEmpty() }?.let { gifts ->
                        heart.giftIds = gifts.joinToString(",") { it.giftId.toString() }
                    }
                    heart.bgOffer?.offerImage = WebApiService.makeUrl(img)
                    heart.updatedDateTime = DateTimeUtil.getServiceDateAsString(
                        heart.updatedAt,
                        "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm aa"
                    )
                }
                msg.obj = list
                bundle.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                val e = ServiceValidationUtil.validateApiException(ex, "List not found", HttpURLConnection.HTTP_INTERNAL_ERROR)
                bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Lists Bg gifts redeemed at the stored branch. The caller's request object is changed in
     * place, because redeemedBranchId is overwritten before sending.
     */
    fun getRedeemedBgGifts(request: BgGiftRequest, handler: Handler) {
        Thread {
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            msg.data = bundle
            var list = listOf<BgGiftDetail>()
            try {
                val branchId = sharedPreferenceManager.branchId

                request.redeemedBranchId = branchId

                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).getBgGifts(request).execute()
                ServiceValidationUtil.validateApiResponse(response, "List not found")

                // A missing body or gift list becomes an empty list. Each gift then gets an
                // absolute image URL and a 12-hour formatted updatedDateTime.
                list = response.body()?.bgGiftDetails ?: listOf()
                for (bgGiftDetail in list) {
                    bgGiftDetail.giftImage = WebApiService.makeUrl(bgGiftDetail.giftImage)
                    bgGiftDetail.updatedDateTime = DateTimeUtil.getServiceDateAsString(
                        bgGiftDetail.updatedAt,
                        "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm aa"
                    )
                }
                msg.obj = list
                bundle.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                val e = ServiceValidationUtil.validateApiException(ex, "List not found", HttpURLConnection.HTTP_INTERNAL_ERROR)
                bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Fetches standard points with a fixed two-day window. The list is returned as the service
     * gives it, with no URL or date rewriting. An empty or missing list still reports SUCCESS.
     */
    fun fetchStandardPoints(request: BgGiftRequest, handler: Handler) {
        Thread {
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            msg.data = bundle
            var list = listOf<StandardPoint>()
            try {

                val body = HashMap<String, String>()
                body["from_days"] = "2"

                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).fetchStandardPoints(body).execute()
                ServiceValidationUtil.validateApiResponse(response, "List not found")

                list = response.body()?.standardPoints ?: listOf()
                msg.obj = list
                bundle.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                val e = ServiceValidationUtil.validateApiException(ex, "List not found", HttpURLConnection.HTTP_INTERNAL_ERROR)
                bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Looks up the gifts behind a scanned QR code: standard gifts first, then Bg gifts, both
     * filtered to VALID and TRASHED. Either call can fail without stopping the other unless it is
     * unauthorized. The app user is taken from whichever call last passes validation, so a Bg
     * response without appUserDetail replaces one found by the standard call with null.
     */
    fun getAvailableGifts(qrCode: String, handler: Handler) {
        Thread {
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            msg.data = bundle
            val data = arrayListOf<Any>()

            //API call for Standard Gifts list
            var appUserDetail: AppUser? = null

            try {
                val branchId = sharedPreferenceManager.branchId
                // A missing branch is raised here and mapped in the catch. The Bg gift call below
                // still runs, because it does not need the company id.
                val branchDetail =
                    getBranchDetails() ?: throw NullPointerException("Branch details not found")
                val stdGiftRequest = StdGiftRequest()
                stdGiftRequest.companyId = branchDetail.companyId
                stdGiftRequest.branchId = branchId
                // The two status values are joined with a comma, for example
                // "VALID-status,TRASHED-status" in the service's own spelling, as one filter
                // field.
                stdGiftRequest.giftStatus = "${GiftStatus.VALID.status},${GiftStatus.TRASHED.status}"
                stdGiftRequest.qr = qrCode

                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).getStandardGifts(stdGiftRequest).execute()
                ServiceValidationUtil.validateApiResponse(response, "Gifts not available")

                appUserDetail = response.body()?.appUserDetail
                response.body()?.stdGiftDetails?.let {

                    for (stdGiftDetail in it) {
                        // The lambda receives the colour and drawable resource ids together. A
                        // status that matches none of the cases leaves both fields at their
                        // previous values.
                        applyStatusIconColor(stdGiftDetail.giftStatus) { color, drawable ->
                            stdGiftDetail.statusColor = color
                            stdGiftDetail.statusDrawable = drawable
                        }
                        //update the offer image url and the expiry date
                        stdGiftDetail.standardOffer?.offerImage =
                            WebApiService.makeUrl(stdGiftDetail.standardOffer?.offerImage)
                        stdGiftDetail.expiredDateTime = DateTimeUtil.getServiceDateAsString(
                            stdGiftDetail.giftExpiryDate,
                            "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm aa"
                        )
                    }
                    data.addAll(it)
                }
            } catch (ex: Exception) {
                val e = ServiceValidationUtil.validateApiException(ex, "Gifts not available", HttpURLConnection.HTTP_INTERNAL_ERROR)
                bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
                if(e.isUnAuthorized) {
                    handler.sendMessage(msg)
                    return@Thread
                }
            }

            //API call for Bg Gifts list
            try {
                val branchId = sharedPreferenceManager.branchId

                val request = BgGiftRequest()
                request.branchId = branchId
                request.giftStatus = "${GiftStatus.VALID.status},${GiftStatus.TRASHED.status}"
                request.qr = qrCode

                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).getBgGifts(request).execute()
                ServiceValidationUtil.validateApiResponse(response, "Gifts not available")

                // The value is overwritten whenever this line is reached, even when the body
                // carries no user.
                appUserDetail = response.body()?.appUserDetail
                response.body()?.bgGiftDetails?.let {

                    for (bgGiftDetail in it) {
                        applyStatusIconColor(bgGiftDetail.giftStatus) { color, drawable ->
                            bgGiftDetail.statusColor = color
                            bgGiftDetail.statusDrawable = drawable
                        }
                        //update the gift image url and the expiry date
                        bgGiftDetail.giftImage =
                            WebApiService.makeUrl(bgGiftDetail.giftImage)
                        bgGiftDetail.expiredDateTime = DateTimeUtil.getServiceDateAsString(
                            bgGiftDetail.giftExpiryDate,
                            "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm aa"
                        )
                    }
                    data.addAll(it)
                }
            } catch (ex: Exception) {
                val e = ServiceValidationUtil.validateApiException(ex, "Gifts not Available", HttpURLConnection.HTTP_INTERNAL_ERROR)
                bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
                if(e.isUnAuthorized) {
                    handler.sendMessage(msg)
                    return@Thread
                }
            }

            bundle.putBoolean("SUCCESS", true)
            // Sent as a Parcelable alongside the list. It may be null if neither call yielded a
            // user. msg.what is never set in this method.
            bundle.putParcelable("app_user_details", appUserDetail)
            msg.obj = data
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Maps a gift status string to a colour resource id and a drawable resource id, passing them
     * to status. Exactly one call happens for VALID, CANCELLED, REDEEMED, TRASHED or DELETED. Any
     * other value, including null, produces no call. TRASHED and DELETED share the delete icon but
     * use different colours.
     */
    private fun applyStatusIconColor(giftStatus: String?, status: (Int, Int) -> Unit) {
        when {
            giftStatus == GiftStatus.VALID.status -> {
                status.invoke(
                    R.color.heart_active,
                    R.drawable.ic_done_white
                )//done icon if heart is Active
            }
            giftStatus == GiftStatus.CANCELLED.status -> {
                status.invoke(
                    R.color.heart_cancelled,
                    R.drawable.ic_close_24dp
                ) //close icon if the heart is cancelled
            }

            giftStatus == GiftStatus.REDEEMED.status -> {
                status.invoke(
                    R.color.heart_redeemed,
                    R.drawable.ic_gift
                )//gift icon if the heart is Redeemed
            }
            giftStatus == GiftStatus.TRASHED.status -> {
                status.invoke(
                    R.color.trashed_color,
                    R.drawable.ic_delete_24dp
                )//Delete icon if the heart is trashed
            }
            giftStatus == GiftStatus.DELETED.status -> {
                status.invoke(
                    R.color.deleted_color,
                    R.drawable.ic_delete_24dp
                )//Delete icon if the heart is Deleted
            }
        }
    }

    /**
     * Builds the branch's recent activity from two sources: standard gifts redeemed here in the
     * last two days (VALID, CANCELLED or REDEEMED, newest update first) and standard points from
     * the same two days. Both run in one try, so a failure in either discards everything and only
     * response_code and MESSAGE are sent.
     */
    fun getRedeemedPromotionGifts(handler: Handler) {
        Thread {
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            msg.data = bundle
            try {
                val data = arrayListOf<Any>()

                val branchId = sharedPreferenceManager.branchId
                val branchDetail =
                    getBranchDetails() ?: throw NullPointerException("Branch Details not found")
                val stdGiftRequest = StdGiftRequest()
                stdGiftRequest.companyId = branchDetail.companyId
                stdGiftRequest.redeemedBranchId = branchId
                // Both this gift filter and the from_days query below use 2 days, so the two lists
                // cover the same period.
                stdGiftRequest.fromDays = 2
                stdGiftRequest.orderBy = "updated_at"
                stdGiftRequest.order = "DESC"
                stdGiftRequest.giftStatus =
                    "${GiftStatus.VALID.status},${GiftStatus.CANCELLED.status},${GiftStatus.REDEEMED.status}"

                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).getStandardGifts(stdGiftRequest).execute()
                ServiceValidationUtil.validateApiResponse(response, "List not found")
                response.body()?.stdGiftDetails?.let {

                    for (stdGiftDetail in it) {
                        applyStatusIconColor(stdGiftDetail.giftStatus) { color, drawable ->
                            stdGiftDetail.statusColor = color
                            stdGiftDetail.statusDrawable = drawable
                        }
                        //update the offer image url and the updated date
                        stdGiftDetail.standardOffer?.offerImage =
                            WebApiService.makeUrl(stdGiftDetail.standardOffer?.offerImage)
                        stdGiftDetail.updatedDateTime = DateTimeUtil.getServiceDateAsString(
                            stdGiftDetail.updatedAt,
                            "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm aa"
                        )
                    }
                    data.addAll(it)
                }
                // The points call runs only after the gift list has been processed. An exception
                // in the gift call therefore skips it.
                val query: MutableMap<String, String> = HashMap()
                query["from_days"] = "2"
                val pointsResponse = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).fetchStandardPoints(query).execute()
                ServiceValidationUtil.validateApiResponse(pointsResponse, "List not found")

                pointsResponse.body()?.standardPoints?.let { standardPoints ->
                    for (standardPoint in standardPoints) {
                        try {
                            // Parses the points text. For example, "-5" gives red and "10" or "0"
                            // gives the green hex colour, since only values below zero count as
                            // negative. Text that is null or not a number leaves pointColor
                            // unchanged.
                            standardPoint.points?.toDoubleOrNull()?.let { points ->
                                standardPoint.pointColor =
                                    if (points < 0) Color.RED else Color.parseColor(
                                        "#43B041"
                                    )
                            }
                        } catch (e: Exception) {
                            // The error is only printed. The same item still gets its image URL
                            // and date rewritten, and the loop continues.
                            e.printStackTrace()
                        }
                        standardPoint.standardOffer?.offerImage = WebApiService.makeUrl(standardPoint.standardOffer?.offerImage)
                        standardPoint.updatedDateTime =
                            DateTimeUtil.getServiceDateAsString(
                                standardPoint.updatedAt,
                                "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm aa"
                            )
                    }

                    data.addAll(standardPoints)
                }
                // Runs on the combined list after both sources are added, so gifts and points are
                // ordered together. Its return value is not used.
                StdGiftResponse.sortGiftByDate(data)
                msg.obj = data
                bundle.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                val e = ServiceValidationUtil.validateApiException(ex, "List not found", HttpURLConnection.HTTP_INTERNAL_ERROR)
                bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Sends a heart assignment for the stored branch, writing branchId into the caller's request
     * first. A validated response with a null body is still treated as failure.
     * validateApiException is called without a fallback message here.
     */
    fun assignHeart(request: AssignHeartRequest, handler: Handler) {
        Thread {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle
            try {
                val branchId = sharedPreferenceManager.branchId
                request.branchId = branchId
                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).assignHeart(request).execute()
                ServiceValidationUtil.validateApiResponse(response, "Something went wrong. Try again")
                val res = response.body() ?: throw NullPointerException("Something went wrong. Try again")
                msg.obj = res
                bundle.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                val e = ServiceValidationUtil.validateApiException(ex)
                bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Same flow as assignHeart, but for a standard gift. branchId is written into the caller's
     * request before sending, and a null body is raised as an error.
     */
    fun assignStandardGift(request: AssignStdGiftRequest, handler: Handler) {
        Thread {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle
            try {
                val branchId = sharedPreferenceManager.branchId
                request.branchId = branchId
                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).assignStandardGift(request).execute()
                ServiceValidationUtil.validateApiResponse(response, "Something went wrong. Try again")
                val res =
                    response.body() ?: throw NullPointerException("Something went wrong. Try again")
                msg.obj = res
                bundle.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                val e = ServiceValidationUtil.validateApiException(ex)
                bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Unlike assignHeart and assignStandardGift, this does not write the branch id into the
     * request. The request is sent exactly as the caller built it.
     */
    fun assignPoint(request: AssignPointRequest, handler: Handler) {
        Thread {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle
            try {
                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).assignPoints(request).execute()
                ServiceValidationUtil.validateApiResponse(response, "Something went wrong. Try again")
                val res = response.body() ?: throw NullPointerException("Something went wrong. Try again")
                msg.obj = res
                bundle.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                val e = ServiceValidationUtil.validateApiException(ex)
                bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Loads one Bg offer by id, sent as the "id" body entry. Errors are reported differently from
     * the list methods. A WebServiceException puts its HTTP status into msg.what, and any other
     * exception leaves msg.what at its default. Only MESSAGE is set, with no response_code.
     */
    fun getBgOfferDetail(offerId: Int, handler: Handler) {
        Thread {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle
            try {
                val body = HashMap<String, String>()
                body["id"] = offerId.toString()
                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).getBgOfferDetail(body).execute()
                ServiceValidationUtil.validateApiResponse(response, "Offer details not found")
                // The whole response body goes into msg.obj unchanged, with no URL rewriting.
                msg.obj = response.body()
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if(e is WebServiceException) {
                    msg.what = e.statusCode
                }
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Loads one standard offer by id. Before delivery it turns every stored image path into a full
     * URL: each picture, the offer image, the gift image and the category icon. Errors follow the
     * msg.what rule of getBgOfferDetail.
     */
    fun getStandardOfferDetail(offerId: Int, handler: Handler) {
        Thread {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle
            try {
                val body = HashMap<String, String>()
                body["id"] = offerId.toString()
                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).getStandardOfferDetail(body).execute()
                ServiceValidationUtil.validateApiResponse(response, "Offer details not found")

                //Update the image urls
                response.body()?.data?.apply {
                    standardOfferPictures?.forEach {
                        it.imagePath = WebApiService.makeUrl(it.imagePath)
                    }
                    offerImage = WebApiService.makeUrl(offerImage)
                    giftImage = WebApiService.makeUrl(giftImage)
                    offerCategory?.categoryIcon = WebApiService.makeUrl(offerCategory?.categoryIcon)
                }

                msg.obj = response.body()
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if(e is WebServiceException) {
                    msg.what = e.statusCode
                }
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * On success msg.obj is the caller's own request, not the response body, and MESSAGE holds a
     * fixed success text. On failure a WebServiceException's status goes into msg.what.
     */
    fun updateHeart(request: UpdateHeartRequest, handler: Handler) {
        Thread {
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            msg.data = bundle
            try {
                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).updateHeart(request).execute()
                ServiceValidationUtil.validateApiResponse(response, "Heart not updated successfully")
                msg.obj = request
                bundle.putBoolean("SUCCESS", true)
                bundle.putString("MESSAGE", "Heart updated successfully")
            } catch (e: Exception) {
                if(e is WebServiceException) {
                    msg.what = e.statusCode
                }
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Sends a gift update and delivers the response body. Errors follow the same msg.what and
     * MESSAGE rule as updateHeart.
     */
    fun updateGift(request: UpdateGiftRequest, handler: Handler) {
        Thread {
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            msg.data = bundle
            try {
                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).updateGift(request).execute()
                ServiceValidationUtil.validateApiResponse(response, "Gift not redeemed")
                msg.obj = response.body()
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if(e is WebServiceException) {
                    msg.what = e.statusCode
                }
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Redeems points. HTTP 402 is checked before the general validation so the server's own
     * message can be shown. The error body is parsed as GenericResponse, the generic text is used
     * when it has no message, and the result is thrown with status 402, which ends up in msg.what.
     */
    fun redeemPoint(request: RedeemPointRequest, handler: Handler) {
        Thread {
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            msg.data = bundle
            try {
                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).redeemPoints(request).execute()
                if(response.code() == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                    val gson = Gson()
                    // errorBody().string() reads the error stream, which can be consumed only
                    // once. The message must be taken here, before anything else touches the body.
                    val message = gson.fromJson(response.errorBody()?.string(), GenericResponse::class.java).message ?: "Something went wrong. Try again"
                    throw WebServiceException(message, response.code())
                }
                ServiceValidationUtil.validateApiResponse(response, "Points not redeemed")
                msg.obj = response.body()
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if(e is WebServiceException) {
                    msg.what = e.statusCode
                }
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Reverts points with the same 402 handling as redeemPoint. Any other unsuccessful response is
     * left to validateApiResponse.
     */
    fun revertPoint(request: RevertPointRequest, handler: Handler) {
        Thread {
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            msg.data = bundle
            try {
                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).revertPoints(request).execute()
                if(response.code() == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                    val gson = Gson()
                    val message = gson.fromJson(response.errorBody()?.string(), GenericResponse::class.java).message ?: "Something went wrong. Try again"
                    throw WebServiceException(message, response.code())
                }
                ServiceValidationUtil.validateApiResponse(response, "Something went wrong. Try again")
                msg.obj = response.body()
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if(e is WebServiceException) {
                    msg.what = e.statusCode
                }
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Updates points with the same 402 error-body parsing as redeemPoint and revertPoint. On
     * success the response body is delivered.
     */
    fun updatePoints(request: UpdatePointRequest, handler: Handler) {
        Thread {
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            msg.data = bundle
            try {
                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    sharedPreferenceManager
                ).updatePoints(request).execute()
                if(response.code() == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                    val gson = Gson()
                    val message = gson.fromJson(response.errorBody()?.string(), GenericResponse::class.java).message ?: "Something went wrong. Try again"
                    throw WebServiceException(message, response.code())
                }
                ServiceValidationUtil.validateApiResponse(response, "Something went wrong. Try again")
                msg.obj = response.body()
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if(e is WebServiceException) {
                    msg.what = e.statusCode
                }
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Checks a QR code against the profile endpoint asynchronously with enqueue instead of a
     * thread and handler. Any successful HTTP status gives (true, "Success"). Any other status
     * gives (false, "Invalid QR Code") whatever the body says. A transport failure gives false
     * with the mapped exception's message.
     */
    fun validateProfile(qrCode: String, callback: (Boolean, String) -> Unit) {
        val service = ApiRetrofit.createService(ApiService::class.java, sharedPreferenceManager)
        service.getProfile(qrCode).enqueue(object : Callback<GenericResponse> {
            override fun onResponse(call: Call<GenericResponse>, response: Response<GenericResponse>) {
                if(response.isSuccessful) {
                    callback.invoke(true, "Success")
                } else {
                    callback.invoke(false, "Invalid QR Code")
                }
            }

            override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                // The message comes from the mapped exception; the generic retry text is used only
                // when that message is null.
                val err = ServiceValidationUtil.validateApiException(t as Exception)
                callback.invoke(false, err.message ?: "Something went wrong. Try again")
            }
        })
    }
}

/*
 * Declares the merchant backend's HTTP endpoints for Retrofit, which generates the implementation;
 * WebApiService creates it once, with its OkHttp client and a Gson converter that maps only
 * @Expose fields of the request and response models. A method only builds a Call: nothing is sent
 * until the caller runs execute or enqueue, and a Call runs once, so a retry needs clone. Paths
 * without a leading slash are resolved against the base URL. POST methods send a JSON body, except
 * refreshToken, while GET methods send query parameters or nothing.
 */
package com.galmebex.merchant.dao.api

import com.galmebex.merchant.dao.model.GenericResponse
import com.galmebex.merchant.dao.model.RefreshTokenResponse
import com.galmebex.merchant.dao.model.UpdateGiftRequest
import com.galmebex.merchant.dao.model.assign.AssignHeartRequest
import com.galmebex.merchant.dao.model.assign.AssignHeartResponse
import com.galmebex.merchant.dao.model.assign.AssignPointRequest
import com.galmebex.merchant.dao.model.assign.AssignPointResponse
import com.galmebex.merchant.dao.model.assign.AssignStdGiftRequest
import com.galmebex.merchant.dao.model.assign.AssignStdGiftResponse
import com.galmebex.merchant.dao.model.bg.BgOfferResponse
import com.galmebex.merchant.dao.model.bg.UpdateBgGiftRequest
import com.galmebex.merchant.dao.model.bg.detail.OfferDetailResponse
import com.galmebex.merchant.dao.model.bg.gift.BgGiftRequest
import com.galmebex.merchant.dao.model.bg.gift.BgGiftResponse
import com.galmebex.merchant.dao.model.heart.HeartRequest
import com.galmebex.merchant.dao.model.heart.HeartResponse
import com.galmebex.merchant.dao.model.heart.UpdateHeartRequest
import com.galmebex.merchant.dao.model.notification.NotificationDetailRequest
import com.galmebex.merchant.dao.model.notification.NotificationDetailResponse
import com.galmebex.merchant.dao.model.notification.NotificationRequest
import com.galmebex.merchant.dao.model.notification.NotificationResponse
import com.galmebex.merchant.dao.model.notification.Notifications
import com.galmebex.merchant.dao.model.standard.StandardOfferResponse
import com.galmebex.merchant.dao.model.standard.UpdateStdGiftRequest
import com.galmebex.merchant.dao.model.standard.detail.StandardDetailResponse
import com.galmebex.merchant.dao.model.standard.gift.StdGiftRequest
import com.galmebex.merchant.dao.model.standard.gift.StdGiftResponse
import com.galmebex.merchant.dao.model.standard.point.RedeemPointRequest
import com.galmebex.merchant.dao.model.standard.point.RevertPointRequest
import com.galmebex.merchant.dao.model.standard.point.StandardPointResponse
import com.galmebex.merchant.dao.model.standard.point.UpdatePointRequest
import com.galmebex.merchant.dao.model.support.CreateSupportRequest
import com.galmebex.merchant.dao.model.support.SendMessageResponse
import com.galmebex.merchant.dao.model.support.SendSupportRequest
import com.galmebex.merchant.dao.model.support.SupportDetailRequest
import com.galmebex.merchant.dao.model.support.SupportDetailResponse
import com.galmebex.merchant.dao.model.support.SupportResponse
import com.galmebex.merchant.dao.model.support.UpdateSupportRequest
import com.galmebex.merchant.dao.model.support.UpdateSupportResponse
import com.galmebex.merchant.dao.model.user.UserLoginRequest
import com.galmebex.merchant.dao.model.user.UserLoginResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiService {
    /**
     * The Accept header is set per method: only methods carrying this annotation add it, so calls
     * such as fetchMessages or the point endpoints send none from this interface.
     */
    @Headers("Accept: application/json")
    @POST("fetch_message_details")
    fun fetchMessageDetails(@Body request: SupportDetailRequest): Call<SupportDetailResponse>

    @GET("fetch_messages")
    fun fetchMessages(): Call<SupportResponse>

    @POST("create_message")
    fun createMessage(@Body supportRequest: CreateSupportRequest): Call<SupportResponse>

    /**
     * Posts to the same create_message path as createMessage; the two differ only in which model
     * is serialized as the body and which model the reply is parsed into.
     */
    @POST("create_message")
    fun sendMessage(@Body request: SendSupportRequest): Call<SendMessageResponse>

    @POST("update_message")
    fun updateMessage(@Body supportRequest: UpdateSupportRequest): Call<UpdateSupportResponse>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path the
     * base URL carries, unlike the endpoints without one; the qr value is percent-encoded into the
     * query string.
     */
    @GET("/get_profile")
    fun getProfile(@Query("qr") qrCode: String): Call<GenericResponse>
    
    /**
     * With encoded = true the map's keys and values go into the URL unescaped, so the caller must
     * percent-encode them first. For example a map of QueryKey.BRANCH_ID to 12 yields
     * get_standard_offers?branch_id=12, while a raw value containing '&' would split into an extra
     * parameter.
     */
    @GET("get_standard_offers")
    fun getStandardOffers(@QueryMap(encoded = true) queryMap: Map<String, String>): Call<StandardOfferResponse>

    /**
     * The same unescaped query-map rule holds here and for both bg offer requests below.
     */
    @GET("get_standard_offer_detail")
    fun getStandardOfferDetail(@QueryMap(encoded = true) queryMap: Map<String, String>): Call<StandardDetailResponse>

    @GET("get_bg_offers")
    fun getBgOffers(@QueryMap(encoded = true) queryMap: Map<String, String>): Call<BgOfferResponse>

    @GET("get_bg_offer_detail")
    fun getBgOfferDetail(@QueryMap(encoded = true) queryMap: Map<String, String>): Call<OfferDetailResponse>

    @Headers("Accept: application/json")
    @POST("branch_login")
    fun postLogin(@Body loginRequest: UserLoginRequest): Call<UserLoginResponse>

    /**
     * Also rooted at the host by its leading slash. The token is sent as a query parameter rather
     * than a body, so it becomes part of the request URL.
     */
    @Headers("Accept: application/json")
    @POST("/refresh_token")
    fun refreshToken(@Query("token") token: String): Call<RefreshTokenResponse>

    @Headers("Accept: application/json")
    @POST("assign_standard_gift")
    fun assignStandardGift(@Body request: AssignStdGiftRequest): Call<AssignStdGiftResponse>

    @Headers("Accept: application/json")
    @POST("get_standard_gifts")
    fun getStandardGifts(@Body request: StdGiftRequest): Call<StdGiftResponse>

    @Headers("Accept: application/json")
    @POST("assign_heart")
    fun assignHeart(@Body request: AssignHeartRequest): Call<AssignHeartResponse>

    /**
     * Deprecation only warns at compile time on call sites; Retrofit still builds and sends this
     * call, as it does for updateBgGift below.
     */
    @Headers("Accept: application/json")
    @Deprecated("See assignGift")
    @POST("update_standard_gift")
    fun updateStandardGift(@Body request: UpdateStdGiftRequest): Call<GenericResponse>

    @Headers("Accept: application/json")
    @Deprecated("See assignGift")
    @POST("update_bg_gift")
    fun updateBgGift(@Body request: UpdateBgGiftRequest): Call<GenericResponse>

    @Headers("Accept: application/json")
    @POST("get_hearts")
    fun getAssignedHearts(@Body request: HeartRequest): Call<HeartResponse>

    @Headers("Accept: application/json")
    @POST("register_notification_user")
    fun registerNotificationUser(@Body notificationRequest: NotificationRequest): Call<NotificationResponse>

    @GET("fetch_notifications")
    @Headers("Accept: application/json")
    fun fetchNotifications(): Call<Notifications>

    /**
     * This map isn't marked encoded, so Retrofit percent-encodes keys and values itself; passing
     * already-encoded values double-encodes them, turning %20 into %2520.
     */
    @GET("fetch_standard_points")
    fun fetchStandardPoints(@QueryMap map: Map<String, String>): Call<StandardPointResponse>

    @POST("revert_points")
    fun revertPoints(@Body request: RevertPointRequest): Call<GenericResponse>

    @POST("redeem_points")
    fun redeemPoints(@Body request: RedeemPointRequest): Call<GenericResponse>

    /**
     * Of the four point writes, only this one has its own response model; revert, redeem and
     * update parse into GenericResponse.
     */
    @POST("assign_points")
    fun assignPoints(@Body request: AssignPointRequest): Call<AssignPointResponse>

    @POST("update_points")
    fun updatePoints(@Body request: UpdatePointRequest): Call<GenericResponse>

    @Headers("Accept: application/json")
    @POST("update_heart")
    fun updateHeart(@Body request: UpdateHeartRequest): Call<GenericResponse>

    @Headers("Accept: application/json")
    @POST("update_gift")
    fun updateGift(@Body request: UpdateGiftRequest): Call<GenericResponse>

    @Headers("Accept: application/json")
    @POST("get_bg_gifts")
    fun getBgGifts(@Body request: BgGiftRequest): Call<BgGiftResponse>

    @Headers("Accept: application/json")
    @POST("fetch_notification_detail")
    fun fetchNotificationDetail(@Body request: NotificationDetailRequest): Call<NotificationDetailResponse>
}

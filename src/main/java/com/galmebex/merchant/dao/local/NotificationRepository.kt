/*
 * Manages push registration, notification lists and details, and support tickets for the merchant
 * app, reporting each outcome to an Android Handler as a Message. On success the payload goes in
 * message.obj, and the Bundle holds flags under the keys SUCCESS, STATUS, MESSAGE and
 * response_code. Registration has three stages: the public registerNotificationUser gets the FCM
 * token from FirebaseInstanceId; the private overload then starts a thread that runs
 * updateNewFCMToken; that method stores the token and calls registerUserToServer.
 * registerUserToServer in turn records pref_notify_from_date and isNotificationRegistered. Every
 * other public method starts its own thread, runs a blocking Retrofit call, and turns any
 * exception into a status code through ServiceValidationUtil.validateApiException. The only state
 * shared across calls lives in dataManager's shared preferences and database.
 */
package com.galmebex.merchant.dao.local

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.galmebex.merchant.dao.api.ApiService
import com.galmebex.merchant.dao.model.notification.NotificationDetailRequest
import com.galmebex.merchant.dao.model.notification.NotificationRequest
import com.galmebex.merchant.dao.model.notification.NotificationResponse
import com.galmebex.merchant.dao.model.support.Data
import com.galmebex.merchant.dao.model.support.MessageDetail
import com.galmebex.merchant.dao.model.support.SendSupportRequest
import com.galmebex.merchant.dao.model.support.SupportDetailRequest
import com.galmebex.merchant.dao.model.support.UpdateSupportRequest
import com.galmebex.merchant.helper.mvp.IDataManager
import com.galmebex.merchant.network.ApiRetrofit
import com.galmebex.merchant.utils.DateTimeUtil
import com.galmebex.merchant.utils.ServiceValidationUtil

/**
 * Keeps nothing between calls except dataManager, and every method builds a new ApiService through
 * ApiRetrofit.createService, so calls made at the same time do not share a connection object.
 */
class NotificationRepository(private val dataManager: IDataManager) {

    /**
     * STATUS is set to notificationEnabled only when the server registration succeeds. Every
     * failure path puts !notificationEnabled, so the receiver can treat STATUS as the state that
     * actually took effect.
     */
    fun registerNotificationUser(
        notificationEnabled: Boolean,
        handler: Handler
    ) {
        try {
            val firebaseInstanceId = FirebaseInstanceId.getInstance()
            // Task listeners added without an executor run on the main thread, so the blocking
            // network work is handed to the private overload, which starts its own thread.
            firebaseInstanceId.instanceId
                .addOnCompleteListener { task ->
                    val message = handler.obtainMessage()
                    val data = Bundle()
                    // setData stores this Bundle by reference, so the values put into it later
                    // still reach the handler when the message is sent.
                    message.data = data
                    if (task.isSuccessful) {
                        try {
                            val result = task.result
                            // A null result or null token throws here, and the catch below reports
                            // that error like a failed registration.
                            val fcmToken = result?.token!!
                            registerNotificationUser(
                                notificationEnabled,
                                fcmToken,
                                handler
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            val exception = ServiceValidationUtil.validateApiException(
                                e,
                                defaultFailedMessage,
                                500
                            )
                            // Of the failure paths in this method, only this one supplies
                            // response_code; the others send just STATUS, and sometimes MESSAGE.
                            data.putInt("response_code", exception.statusCode)
                            data.putString("MESSAGE", exception.message)
                            data.putBoolean("STATUS", !notificationEnabled)
                            handler.sendMessage(message)
                        }
                    } else {
                        // An unsuccessful task carries no MESSAGE and no response_code, only the
                        // reverted STATUS.
                        data.putBoolean("STATUS", !notificationEnabled)
                        handler.sendMessage(message)
                    }
                }
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        // Token failures are recorded in Crashlytics before the handler is told.
                        FirebaseCrashlytics.getInstance().recordException(e)
                        val message = handler.obtainMessage()
                        val data = Bundle()
                        message.data = data
                        Log.e(TAG, "####OnFailureListener -> " + e.message)
                        data.putBoolean(
                            "STATUS",
                            !notificationEnabled
                        )
                        handler.sendMessage(message)
                    }
                })
        } catch (e: Exception) {
            // Catches errors thrown while getting the FirebaseInstanceId or attaching the
            // listeners, before any callback has run.
            FirebaseCrashlytics.getInstance().recordException(e)
            val message = handler.obtainMessage()
            val data = Bundle()
            message.data = data
            data.putString(
                "MESSAGE",
                ServiceValidationUtil.validateApiException(e, defaultFailedMessage, 500).message
            )
            data.putBoolean("STATUS", !notificationEnabled)
            handler.sendMessage(message)
        }
    }

    /**
     * Runs on a fresh thread because updateNewFCMToken makes a blocking HTTP call and reads the
     * database. On success message.what stays 0; on failure it holds the status code from
     * validateApiException.
     */
    private fun registerNotificationUser(
        notificationEnabled: Boolean,
        fcmToken: String,
        handler: Handler
    ) {
        val thread = Thread {
            val message = handler.obtainMessage()
            val data = Bundle()
            message.data = data
            try {
                // updateNewFCMToken returns without throwing when no user is logged in, so this
                // path still reports SUCCESS with "Registered Successful" in that case.
                updateNewFCMToken(fcmToken)
                data.putBoolean("SUCCESS", true)
                data.putBoolean("STATUS", notificationEnabled)
                data.putString("MESSAGE", "Registered Successful")
            } catch (e: Exception) {
                e.printStackTrace()
                val exception = ServiceValidationUtil.validateApiException(
                    e,
                    defaultFailedMessage,
                    500
                )
                message.what = exception.statusCode
                data.putString("MESSAGE", exception.message)
                data.putBoolean("STATUS", !notificationEnabled)
            }
            handler.sendMessage(message)
        }
        thread.start()
    }

    /**
     * Blocks the calling thread for the whole HTTP round trip, so it must be called off the main
     * thread, as the private registerNotificationUser does. Errors from the request are thrown to
     * the caller.
     */
    fun updateNewFCMToken(fcmToken: String) {
        val mySharedPreferences = dataManager.sharedPreferenceManager
        // When logged out, the token is neither saved nor sent to the server.
        if (!mySharedPreferences.isUserLoggedIn) {
            return
        }

        mySharedPreferences.fcmToken = fcmToken

        val notificationRequest = NotificationRequest()
        notificationRequest.fcmToken = fcmToken
        notificationRequest.deviceId = dataManager.appUniqueId
        if (mySharedPreferences.isUserLoggedIn) {
            // appUserId is filled in only for a stored branch with a positive id. A missing branch
            // or an id of 0 leaves the field at whatever NotificationRequest defaults to.
            val id: Int? = dataManager.appDatabase.userDao().getBranchDetail()?.id
            if (id != null) {
                if (id > 0) {
                    notificationRequest.appUserId = id
                }
            }
        }
        registerUserToServer(notificationRequest)
    }

    /**
     * Runs the request on the calling thread and returns the parsed body. The sign-in state saved
     * to preferences is taken from the server's updatedAt value.
     */
    private fun registerUserToServer(notificationRequest: NotificationRequest): NotificationResponse {
        val mySharedPreferences = dataManager.sharedPreferenceManager
        val callService = ApiRetrofit.createService(
            ApiService::class.java,
            dataManager.sharedPreferenceManager
        )
            .registerNotificationUser(notificationRequest)
        val response = callService.execute()
        // Runs before the body is read, so a response the validator rejects never reaches the
        // force-unwrap below. A body that is still null throws a NullPointerException to the
        // caller.
        ServiceValidationUtil.validateApiResponse(response, defaultFailedMessage)
        val notificationResponse = response.body()!!
        val notificationUser = notificationResponse.notificationUser
        val updatedAt = notificationUser?.updatedAt
        // freshFlag is true when the server gives no updatedAt, or an empty one. For example,
        // updatedAt "" stores no date and sets isNotificationRegistered to false. A non-empty
        // value is saved as pref_notify_from_date and sets the flag to true. A freshFlag result
        // does not clear a date saved earlier.
        val freshFlag = updatedAt==null || updatedAt.isEmpty()
        if (!freshFlag) mySharedPreferences.putString(
            "pref_notify_from_date",
            updatedAt
        )
        mySharedPreferences.isNotificationRegistered = !freshFlag
        return notificationResponse
    }

    //region ////////FETCH NOTIFICATION LIST\\\\\\\\\
    fun getNotificationList(handler: Handler) {
        // On success the handler receives the notification list in obj, the HTTP code in
        // response_code and SUCCESS true, with what left at 0. On failure it receives what set to
        // the mapped status code and MESSAGE.
        val loadNotification = Thread {
            val message = handler.obtainMessage()
            val data = Bundle()
            message.data = data
            try {
                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    dataManager.sharedPreferenceManager
                ).fetchNotifications()
                    .execute()
                ServiceValidationUtil.validateApiResponse(response, "No Notifications")
                val result = response.body()
                // A body with no notifications list is treated as an error, so the handler gets
                // "No Notifications" rather than an empty success.
                val notifications = result?.notifications ?: throw Exception("No Notifications")
                // Each entry is prepared here on the worker thread, before the list is handed to
                // the handler.
                for (detail in notifications) detail.calculateDuration()

                message.obj = notifications
                data.putInt("response_code", response.code())
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val exception = ServiceValidationUtil.validateApiException(
                    e,
                    "No Notifications",
                    500
                )
                message.what = exception.statusCode
                data.putString("MESSAGE", exception.message)
            }
            handler.sendMessage(message)
        }
        loadNotification.start()
    }
    //endregion

    //region ////////FETCH SUPPORT LIST\\\\\\\\\
    fun getSupportList(handler: Handler) {
        // Follows the same message layout as getNotificationList, but the list comes from the
        // body's data field and the fallback text is "No Messages".
        val loadMessage = Thread {
            val message = handler.obtainMessage()
            val data = Bundle()
            message.data = data
            try {
                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    dataManager.sharedPreferenceManager
                )
                    .fetchMessages()
                    .execute()
                ServiceValidationUtil.validateApiResponse(response, "No Messages")
                val result = response.body()
                // A missing data list becomes an error; an empty list still counts as success and
                // is delivered as it is.
                val supportDetails = result?.data ?: throw Exception("No Messages")
                for (detail in supportDetails) detail.calculateDuration()

                message.obj = supportDetails
                data.putInt("response_code", response.code())
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val exception = ServiceValidationUtil.validateApiException(e, "No Messages", 500)
                message.what = exception.statusCode
                data.putString("MESSAGE", exception.message)
            }
            handler.sendMessage(message)
        }
        loadMessage.start()
    }
    //endregion

    //region ////////FETCH NOTIFICATION DETAILS\\\\\\\\\
    fun getNotificationDetail(notificationId: Int, handler: Handler) {
        // Sends the single detail object in obj. A body without a detail is reported with the same
        // text as a not-found response.
        val loadDetails = Thread {
            val message = handler.obtainMessage()
            val data = Bundle()
            message.data = data
            try {
                val callService = ApiRetrofit.createService(
                    ApiService::class.java,
                    dataManager.sharedPreferenceManager
                ).fetchNotificationDetail(
                    NotificationDetailRequest().apply { id = notificationId }
                )
                val response = callService.execute()
                ServiceValidationUtil.validateApiResponse(response, "Notification message not found")
                val result = response.body()
                val detail = result?.detail ?: throw Exception("Notification message not found")
                // As in the list, the date and time the screen shows are filled in here.
                detail.calculateDuration()
                message.obj = detail
                data.putInt("response_code", response.code())
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val exception = ServiceValidationUtil.validateApiException(
                    e,
                    "Notification message not found",
                    500
                )
                message.what = exception.statusCode
                data.putString("MESSAGE", exception.message)
            }
            handler.sendMessage(message)
        }
        loadDetails.start()
    }
    //endregion

    /**
     * The API has no route of its own for this: opening a notification's detail on the server marks
     * it read, so this asks for the detail and reports only whether that worked.
     */
    fun updateReadStatus(notificationId: Int, handler: Handler) {
        val markRead = Thread {
            val message = handler.obtainMessage()
            val data = Bundle()
            message.data = data
            try {
                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    dataManager.sharedPreferenceManager
                ).fetchNotificationDetail(
                    NotificationDetailRequest().apply { id = notificationId }
                ).execute()
                // Only the validation decides success here. The body is never read, so the call
                // succeeds even when the response carries no detail object.
                ServiceValidationUtil.validateApiResponse(response, "Read status not updated")
                data.putInt("response_code", response.code())
                data.putString("MESSAGE", "Marked as read")
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val exception = ServiceValidationUtil.validateApiException(e, "Read status not updated", 500)
                message.what = exception.statusCode
                data.putString("MESSAGE", exception.message)
            }
            handler.sendMessage(message)
        }
        markRead.start()
    }

    //region ////////FETCH SUPPORT DETAILS\\\\\\\\\
    fun getSupportDetails(subjectId: Int, handler: Handler) {
        // Delivers one list for a ticket: the ticket's own opening message comes first, followed
        // by its replies in the order the server returns them. For example, a ticket with 2
        // replies produces 3 entries.
        val loadDetails = Thread {
            val message = handler.obtainMessage()
            val data = Bundle()
            message.data = data
            try {
                // Branch details are loaded on this worker thread and may be null. The safe calls
                // below then leave the branch and brand names null.
                val branchDetail = BranchRepository(dataManager).getBranchDetails()
                val callService = ApiRetrofit.createService(
                    ApiService::class.java, dataManager.sharedPreferenceManager
                ).fetchMessageDetails(
                    SupportDetailRequest().apply { this.supportId = subjectId }
                )
                val response = callService.execute()
                ServiceValidationUtil.validateApiResponse(response, "No Messages")
                val result = response.body()
                // A body without data is reported through the catch below with "No Messages".
                val subject: Data = result?.data
                    ?: throw NullPointerException("No Messages")

                val details = ArrayList<MessageDetail>()
                // Converts the ticket itself into a MessageDetail so it can appear in the same
                // list as the replies. sentByAdmin is set to 0 for this entry.
                val messageDetail = MessageDetail().apply {
                    id = subject.id
                    messageType = subject.type
                    companyId = subject.companyId
                    branchId = subject.branchId
                    attachment = subject.attachment
                    this.message = subject.message
                    createdAt = subject.createdAt
                    updatedAt = subject.updatedAt
                    status = subject.status
                    sentByAdmin = 0
                }
                details.add(messageDetail)

                // This is the same data object as subject; when it has no messages list, the
                // result holds only the opening entry.
                val replyDetailArrayList = result.data?.messages
                replyDetailArrayList?.let { details.addAll(it) }

                // Every entry, including the synthesized first one, gets the branch and brand
                // names and a createdDateTime formatted with the pattern "dd MMM yyyy hh:mm aa".
                for (detail in details) {
                    detail.branchName = branchDetail?.branchName
                    detail.brandName = branchDetail?.brandName
                    detail.createdDateTime = DateTimeUtil.getServiceDateAsString(
                        detail.createdAt,
                        "dd MMM yyyy hh:mm aa"
                    )
                }

                message.obj = details
                data.putInt("response_code", response.code())
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val exception = ServiceValidationUtil.validateApiException(e, "No Messages", 500)
                message.what = exception.statusCode
                data.putString("MESSAGE", exception.message)
            }
            handler.sendMessage(message)
        }
        loadDetails.start()
    }

    /**
     * There is no route for a single message. The push service hands over the ticket's id as the
     * message id (MyMessagingService), so this reads that ticket and gives its newest message.
     */
    fun getMessageDetail(messageId: Int, handler: Handler) {
        // Reads the whole ticket and keeps only the last element of its messages list. Unlike
        // getSupportDetails, the ticket's own opening text is never a candidate.
        val loadMessage = Thread {
            val message = handler.obtainMessage()
            val data = Bundle()
            message.data = data
            try {
                val branchDetail = BranchRepository(dataManager).getBranchDetails()
                val response = ApiRetrofit.createService(
                    ApiService::class.java, dataManager.sharedPreferenceManager
                ).fetchMessageDetails(
                    SupportDetailRequest().apply { this.supportId = messageId }
                ).execute()
                ServiceValidationUtil.validateApiResponse(response, "Message not found")
                // A null body, null data, null messages or an empty list all end in "Message not
                // found".
                val messageDetail: MessageDetail = response.body()?.data?.messages?.lastOrNull()
                    ?: throw NullPointerException("Message not found")
                messageDetail.apply {
                    branchName = branchDetail?.branchName
                    brandName = branchDetail?.brandName
                    createdDateTime =
                        DateTimeUtil.getServiceDateAsString(createdAt, "dd MMM yyyy hh:mm aa")
                }
                message.obj = messageDetail
                data.putInt("response_code", response.code())
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val exception = ServiceValidationUtil.validateApiException(e, "Message not found", 500)
                message.what = exception.statusCode
                data.putString("MESSAGE", exception.message)
            }
            handler.sendMessage(message)
        }
        loadMessage.start()
    }
    //endregion

    //region ////////SEND MESSAGE\\\\\\\\\
    fun sendMessage(request: SendSupportRequest, handler: Handler) {
        // Success carries SUCCESS and obj but no response_code. Failure puts the status code under
        // response_code instead of in message.what, and unlike the fetch methods leaves what at 0.
        val sendReply = Thread {
            val data = Bundle()
            val message = handler.obtainMessage()
            message.data = data
            try {
                val branchDetail = BranchRepository(dataManager).getBranchDetails()
                val result = ApiRetrofit.createService(
                    ApiService::class.java,
                    dataManager.sharedPreferenceManager
                ).sendMessage(request)
                    .execute()
                ServiceValidationUtil.validateApiResponse(result, "Message not delivered")
                val sendMessageResponse = result.body()
                // The sent message comes back inside messageContents, and it is decorated below
                // the same way as the entries built in getSupportDetails.
                val messageDetail: MessageDetail = sendMessageResponse?.messageContents
                    ?: throw NullPointerException("Message not found")
                messageDetail.apply {
                    branchName = branchDetail?.branchName
                    brandName = branchDetail?.brandName
                    createdDateTime =
                        DateTimeUtil.getServiceDateAsString(createdAt, "dd MMM yyyy hh:mm aa")
                }
                data.putBoolean("SUCCESS", true)
                message.obj = messageDetail
            } catch (e: Exception) {
                val exception = ServiceValidationUtil.validateApiException(e, "Message not delivered")
                // MESSAGE is the raw exception text, not the text from validateApiException. So a
                // missing messageContents shows "Message not found", even though the fallback text
                // here is "Message not delivered".
                data.putString("MESSAGE", e.message)
                data.putInt("response_code", exception.statusCode)
            }
            handler.sendMessage(message)
        }
        sendReply.start()
    }
    //endregion

    //region ////////UPDATE MESSAGE STATUS\\\\\\\\\
    fun updateMessageStatus(subjectId: Int, status: String, handler: Handler) {
        // Reports failures the same way as sendMessage: status code in response_code, raw
        // exception text in MESSAGE.
        val updateStatus = Thread {
            val data = Bundle()
            val message = handler.obtainMessage()
            message.data = data
            try {
                val response = ApiRetrofit.createService(
                    ApiService::class.java,
                    dataManager.sharedPreferenceManager
                ).updateMessage(
                    UpdateSupportRequest().apply {
                        this.supportId = subjectId
                        this.status = status
                    }
                )
                    .execute()
                ServiceValidationUtil.validateApiResponse(response, "Status not updated")
                val result = response.body()
                message.obj = result
                // MESSAGE holds the server's data string when present, otherwise "Success". obj
                // holds the whole body, which may be null.
                data.putString("MESSAGE", result?.data ?: "Success")
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val exception = ServiceValidationUtil.validateApiException(e, "Status not updated")
                data.putString("MESSAGE", e.message)
                data.putInt("response_code", exception.statusCode)
            }
            handler.sendMessage(message)
        }
        updateStatus.start()
    }
    //endregion

    companion object{
        /**
         * Log tag for the token failure listener.
         */
        internal val TAG: String = NotificationRepository::class.java.simpleName
        const val NOTIFY_PAGINATION = "notify_pagination"
    }

    /**
     * The fallback error text for the registration paths, passed to validateApiException when an
     * exception brings no usable message. It is set at construction, so it is ready before any
     * method runs.
     */
    private val defaultFailedMessage = "Failed to register notification"
}

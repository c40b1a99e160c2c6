/*
 * Holds one notification as Gson reads it from the server's JSON, and lets it travel between
 * Android components as a Parcelable. The fields with @SerializedName come from the server.
 * createdDate, createdTime, createdDateTime and duration are filled only when calculateDuration
 * runs, and it derives all of them from updatedAt. writeToParcel and the Parcel constructor move
 * all eleven fields in one fixed order. The derived values therefore survive a parcel round trip
 * only if calculateDuration ran before writing. CREATOR is how Android rebuilds an instance from a
 * parcel.
 */
package com.galmebex.merchant.dao.model.notification

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.utils.DateTimeUtil
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class NotificationDetail() : Parcelable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    /**
     * It travels in the parcel as one byte, where 1 is true and 0 is false.
     */
    @SerializedName("is_read")
    @Expose
    var isRead: Boolean = false

    var createdDate: String? = null
    var createdTime: String? = null
    var createdDateTime: String? = null
    var duration: String? = null

    /**
     * For parcelable implementation
     */
    constructor(parcel: Parcel) : this() {
        // Reads fields in exactly the order writeToParcel writes them; id goes through readValue,
        // so a null id comes back as null rather than 0.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        message = parcel.readString()
        createdAt = parcel.readString()
        updatedAt = parcel.readString()
        status = parcel.readString()
        isRead = parcel.readByte() != 0.toByte()
        createdDate = parcel.readString()
        createdTime = parcel.readString()
        createdDateTime = parcel.readString()
        duration = parcel.readString()
    }

    /**
     * To calculate the duration based on updated at date
     */
    fun calculateDuration() {
        try {
            // All three display strings come from updatedAt, not createdAt, each formatted with
            // its own pattern.
            this.createdDate = DateTimeUtil.getServiceDateAsString(this.updatedAt, "dd MMM yyyy")
            this.createdTime = DateTimeUtil.getServiceDateAsString(this.updatedAt, "hh:mm aa")
            this.createdDateTime = DateTimeUtil.getServiceDateAsString(this.updatedAt, "dd MMM yyyy hh:mm aa")

            // updatedAt must match yyyy-MM-dd HH:mm:ss for the day comparison below. An exception
            // anywhere in the try block is only logged, so fields already assigned keep their new
            // values, and duration keeps its earlier value if the throw comes before it is set.
            val dDate: Date = DateTimeUtil.getDateTime(this.updatedAt, "yyyy-MM-dd HH:mm:ss")
            val strCreatedOnDate = DateTimeUtil.getDate("dd-MM-yyyy", dDate.time)
            val strTodayDate = DateTimeUtil.getTodayDate("dd-MM-yyyy")

            // Only a notification from the current calendar day, compared as dd-MM-yyyy strings,
            // reaches the elapsed-time cases. The day before shows "Yesterday", any other day
            // "dd MMM", e.g. "05 Mar".
            if (!TextUtils.isEmpty(strCreatedOnDate) && !TextUtils.isEmpty(strTodayDate) && strCreatedOnDate == strTodayDate) {
                // Format : hh:mm aa
                val strTime: String? = DateTimeUtil.getServiceDateAsString(this.updatedAt, "hh:mm aa")
                val calendar = Calendar.getInstance()
                val today: Date = calendar.time

                // Elapsed time from updatedAt to now. Example: updated at 09:15 today and now
                // 14:00 gives 4 h 45 m, so seconds and minutes both pass 59, hours is 4 < 24, and
                // duration becomes the time, e.g. "09:15 AM". A future updatedAt makes the
                // difference negative, which lands in the first case and also shows the time.
                val diffInMilliSeconds: Long = today.time - dDate.time
                // Format : < 1m
                val seconds: Long = TimeUnit.SECONDS.convert(
                    diffInMilliSeconds,
                    TimeUnit.MILLISECONDS
                )
                if (seconds < 59) {
                    this.duration = strTime
                } else {
                    //1m - 59m
                    val minutes: Long = TimeUnit.MINUTES.convert(
                        diffInMilliSeconds,
                        TimeUnit.MILLISECONDS
                    )
                    if (minutes < 59) {
                        this.duration = minutes.toString() + "m"
                        this.duration = strTime //time
                    } else if (TimeUnit.HOURS.convert(
                            diffInMilliSeconds,
                            TimeUnit.MILLISECONDS
                        ) < 24
                    ) {
                        //Time
                        this.duration = strTime //time
                    } else {
                        //Yesterday
                        val diffDays: Long = TimeUnit.DAYS.convert(
                            diffInMilliSeconds,
                            TimeUnit.MILLISECONDS
                        )
                        if (diffDays <= 1) {
                            this.duration = "Yesterday"
                        } else {
                            this.duration = DateTimeUtil.getServiceDateAsString(this.updatedAt, "dd MMM")
                        }
                    }
                }
            } else if (strCreatedOnDate == DateTimeUtil.getDate("dd-MM-yyyy", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))) {
                this.duration = "Yesterday"
            } else {
                // Format : dd MMM
                this.duration = DateTimeUtil.getServiceDateAsString(this.updatedAt, "dd MMM")
            }
        } catch (ex: Exception) {
            Log.d("Calculate", "####Calculate Duration - " + ex.message)
            ex.printStackTrace()
        }
    }

    /**
     * Writes in the same order the Parcel constructor reads; a new field must go at the same
     * position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeString(status)
        parcel.writeByte(if (isRead) 1 else 0)
        parcel.writeString(createdDate)
        parcel.writeString(createdTime)
        parcel.writeString(createdDateTime)
        parcel.writeString(duration)
    }

    /**
     * 0 tells Android the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR for Android to find it when unparcelling; newArray gives
     * a null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<NotificationDetail> {
        override fun createFromParcel(parcel: Parcel): NotificationDetail {
            return NotificationDetail(parcel)
        }

        override fun newArray(size: Int): Array<NotificationDetail?> {
            return arrayOfNulls(size)
        }
    }
}

package com.galmebex.merchant.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateTimeUtil {

    private const val SERVICE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /**
     * Reformats a server date; null when the date is null or does not match inFormat.
     */
    @JvmStatic
    fun getServiceDateAsString(date: String?, inFormat: String, outFormat: String): String? {
        return try {
            SimpleDateFormat(outFormat, Locale.getDefault()).format(getDateTime(date, inFormat))
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun getServiceDateAsString(date: String?, outFormat: String): String? {
        return getServiceDateAsString(date, SERVICE_DATE_FORMAT, outFormat)
    }

    /**
     * Throws ParseException when the date is null or does not match the format.
     */
    @JvmStatic
    fun getDateTime(date: String?, format: String): Date {
        return SimpleDateFormat(format, Locale.getDefault()).parse(date ?: "")!!
    }

    @JvmStatic
    fun getDate(format: String, millis: Long): String? {
        return SimpleDateFormat(format, Locale.getDefault()).format(Date(millis))
    }

    @JvmStatic
    fun getTodayDate(format: String): String {
        return SimpleDateFormat(format, Locale.getDefault()).format(Date())
    }
}

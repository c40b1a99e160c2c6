package com.galmebex.merchant.extension

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.request.RequestOptions
import com.galmebex.merchant.service.MyMessagingService
import com.galmebex.merchant.utils.DeviceUtil

/**
 * Top-level forms. The receiver forms with the same JVM signatures are in Extensions.kt.
 */
fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
    context.showToast(message, duration)
}

fun hideSoftInput(activity: Activity, view: View) {
    activity.hideSoftInput(view)
}

fun gotoApplicationSetting(activity: Activity) {
    activity.gotoApplicationSetting()
}

fun getDeviceId(context: Context): String? {
    return DeviceUtil.getDeviceId(context)
}

/**
 * Notifications are posted with a tag, so the same tag is needed to cancel one.
 */
fun cancelNotificationById(context: Context, id: Int) {
    NotificationManagerCompat.from(context).cancel(MyMessagingService.TAG_NOTIFICATION, id)
}

fun inflateView(parent: ViewGroup, inflater: LayoutInflater, @LayoutRes layoutId: Int): View {
    return parent.inflateView(inflater, layoutId)
}

fun onBindThumbnailImage(imageView: ImageView, url: String?, options: RequestOptions = RequestOptions()) {
    imageView.onBindThumbnailImage(url, options)
}

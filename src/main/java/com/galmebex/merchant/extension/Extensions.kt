/*
 * Extension helpers for screens: toasts, a blocking error dialog, hiding the keyboard, launching
 * settings, the dialer or maps, Glide image loading, and app bar sizing and collapse tracking.
 */
package com.galmebex.merchant.extension

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galmebex.merchant.R
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Receiver forms. The top-level forms with the same JVM signatures are in ExtensionFunctions.kt.
 */
fun Context.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

/**
 * Not cancelable, so the dialog closes only through OK, which also calls listener when one is
 * given.
 */
fun Activity.showErrorDialog(title: String? = null, message: String, listener: DialogInterface.OnClickListener? = null) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.ok, listener)
        .setCancelable(false)
        .show()
}

fun Activity.hideSoftInput(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun Activity.gotoApplicationSetting() {
    // The package URI opens this app's own page in system settings.
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
}

fun Activity.openDialApp(phone: String?) {
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
    // resolveActivity is null when no app handles the intent; starting it anyway would throw
    // ActivityNotFoundException.
    if (intent.resolveActivity(packageManager) != null) startActivity(intent)
}

fun Activity.openGoogleMaps(uri: Uri) {
    // Limited to the Google Maps package, so without that app installed nothing opens and no other
    // map app is tried.
    val intent = Intent(Intent.ACTION_VIEW, uri).setPackage("com.google.android.apps.maps")
    if (intent.resolveActivity(packageManager) != null) startActivity(intent)
}

fun Context.cancelAllNotifications() {
    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
}

fun ViewGroup.inflateView(inflater: LayoutInflater, @LayoutRes layoutId: Int): View {
    // attachToRoot is false: the parent only supplies layout params, and the caller, such as a
    // RecyclerView, attaches the view.
    return inflater.inflate(layoutId, this, false)
}

fun ImageView.onBindThumbnailImage(url: String?, options: RequestOptions = RequestOptions()) {
    // into(this) cancels any earlier Glide request into the same view before loading url.
    Glide.with(this).load(url).apply(options).into(this)
}

fun ImageView.onBindImage(url: String?, options: RequestOptions = RequestOptions()) {
    Glide.with(this).load(url).apply(options).into(this)
}

fun ImageView.onBindAssetImage(fileName: String) {
    Glide.with(this).load("file:///android_asset/$fileName").into(this)
}

/**
 * Makes the app bar as tall as three quarters of the screen width.
 */
fun AppBarLayout.updateHeight() {
    // For a screen 1080 px wide the height becomes 1080 * 3 / 4 = 810. Reassigning layoutParams
    // makes the view lay out again.
    layoutParams = layoutParams.apply { height = resources.displayMetrics.widthPixels * 3 / 4 }
}

/**
 * Reports true once the app bar is fully collapsed, false otherwise.
 */
fun AppBarLayout.addOnOffsetListener(listener: (isCollapsed: Boolean) -> Unit) {
    // offset runs from 0 when expanded down to -totalScrollRange when collapsed; with a range of
    // 600, -600 reports true and -599 reports false. This is called on every offset change, so the
    // same value repeats.
    addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBar, offset ->
        listener(abs(offset) >= appBar.totalScrollRange)
    })
}

/**
 * Shows the menu item icons, which a PopupMenu hides by default.
 */
@Suppress("RestrictedApi")
fun PopupMenu.setForceIconShow() {
    // If the private mPopup field cannot be read, the exception is printed and the icons stay
    // hidden.
    try {
        val field = PopupMenu::class.java.getDeclaredField("mPopup")
        field.isAccessible = true
        (field.get(this) as MenuPopupHelper).setForceShowIcon(true)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

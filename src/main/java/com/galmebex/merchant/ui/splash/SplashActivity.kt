/*
 * Sends the launch to login, home, or a notification or support detail screen, chosen by login
 * state and the "nav_to" extra. It then finishes in every branch, so the splash screen never stays
 * in the back stack. For the two detail routes it builds a task stack with NotificationActivity
 * under the detail screen, so pressing back on the detail returns to the list.
 */
package com.galmebex.merchant.ui.splash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.core.app.TaskStackBuilder
import com.galmebex.merchant.R
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.ui.home.HomePageActivity
import com.galmebex.merchant.ui.login.LoginActivity
import com.galmebex.merchant.ui.notification.detail.NotificationDetailActivity
import com.galmebex.merchant.ui.ns.NotificationActivity
import com.galmebex.merchant.ui.support.chat.SupportChatActivity
import com.galmebex.merchant.utils.ColorUtil

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The window flags and the background colour are set before super.onCreate and
            // setContentView. The splash then draws a translucent status bar over the theme's
            // primary colour.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        getWindow().getDecorView().setBackgroundColor(ColorUtil.getAttributeColor(this, R.attr.colorPrimary))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // A logged-out user goes to login no matter which extras the launch intent carries.
        if (mPrefManager.isUserLoggedIn) {
            val intent: Intent? = getIntent()
            var navTo: String?
            if (intent != null)
                navTo = intent.getExtras()?.getString("nav_to", null)
            else
                navTo = null
            if (navTo != null) {
                when (navTo) {
                    "notification", "support" -> {
                        val detailIntent: Intent?
                        val id: Int
                        if ("notification" == navTo) {
                            // The id arrives as a string and is parsed to Int; if the extra is
                            // missing it falls back to "0", so the detail screen gets id 0.
                            id = Integer.parseInt(getIntent()?.getExtras()?.getString("notification_id", null) ?: "0")
                            detailIntent = Intent(this, NotificationDetailActivity::class.java).putExtra("notification_id", id)
                        } else {
                            // The id is read from the subject_id extra but passed on under the key
                            // support_id.
                            id = Integer.parseInt(getIntent()?.getExtras()?.getString("subject_id", null) ?: "0")
                            detailIntent = Intent(this, SupportChatActivity::class.java).putExtra("support_id", id)
                        }
                        val listIntent: Intent?
                        listIntent = Intent(this@SplashActivity, NotificationActivity::class.java).putExtra("nav_to", navTo)
                        val stackBuilder = TaskStackBuilder.create(this)
                        // Only the notification route adds the parent stack of the list screen
                        if ("notification" == navTo)
                            // addNextIntentWithParentStack also adds the parent activities
                            // declared for NotificationActivity below it. The support route adds
                            // only the list screen.
                            stackBuilder.addNextIntentWithParentStack(listIntent)
                        else
                            stackBuilder.addNextIntent(listIntent)
                        // startActivities launches the whole stack at once, with the detail intent
                        // on top.
                        stackBuilder
                                .addNextIntent(detailIntent)
                                .startActivities()
                    }
                    else -> navigateTo(HomePageActivity::class.java)
                }
            } else {
                navigateTo(HomePageActivity::class.java)
            }
        } else {
            navigateTo(LoginActivity::class.java)
        }
        finish()
    }
}

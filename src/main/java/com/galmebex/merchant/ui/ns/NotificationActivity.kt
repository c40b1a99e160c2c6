/*
 * Hosts a notification tab and a support tab in a ViewPager tied to a TabLayout, and picks the
 * starting tab from the "nav_to" intent extra. The adapter and tabs are set up before handleIntent
 * runs, so getTabAt can find the tabs.
 */
package com.galmebex.merchant.ui.ns

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.galmebex.merchant.R
import com.galmebex.merchant.ui.base.BaseActivity

class NotificationActivity: BaseActivity() {

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        setStatusLightMode()
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)

        setUpToolbar(toolbar)
        val sectionsPagerAdapter = SectionsPagerAdapter(this, supportFragmentManager)
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        tabLayout.setupWithViewPager(viewPager)

        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // handleIntent reads intent, so the new one must be stored first. Otherwise a reused
        // instance would keep selecting tabs from its first intent.
        setIntent(intent)
        handleIntent()
    }

    private fun handleIntent(){
        val bundle = intent.extras
        // A missing bundle or key falls back to "notification". Any value other than the two
        // handled leaves the current tab selected.
        val navTo = bundle?.getString("nav_to", "notification") ?: "notification"

        when(navTo){
            "notification" -> tabLayout.getTabAt(0)?.select()
            "support" -> {
                tabLayout.getTabAt(1)?.select()
            }
        }
    }
}

/*
 * Shows three transaction log pages in a ViewPager with matching tabs: promotions, assigned hearts
 * and redeemed gifts. onCreate fills the pager adapter's fragment list before attaching the
 * adapter to the pager. The tab layout then takes its labels from the adapter's page titles.
 */
package com.galmebex.merchant.ui.transaction

import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.galmebex.merchant.R
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.ui.gift.redeemed.RedeemedGiftFragment
import com.galmebex.merchant.ui.heart.AssignedHeartFragment
import com.galmebex.merchant.ui.promotion.PromotionGiftFragment

class TransactionLogActivity : BaseActivity() {
    private lateinit var tabLayout: TabLayout
    private lateinit var mPagerAdapter: TransactionPagerAdapter
    private lateinit var viewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_log)
        setStatusLightMode()

        val toolbar: Toolbar = findViewById(R.id.app_toolbar)
        setUpToolbar(toolbar)

        mPagerAdapter = TransactionPagerAdapter(supportFragmentManager)
        // The order here must match mTitles, since both lists are read with the same page
        // position.
        mPagerAdapter.mFragments.add(PromotionGiftFragment.newInstance())
        mPagerAdapter.mFragments.add(AssignedHeartFragment.newInstance())
        mPagerAdapter.mFragments.add(RedeemedGiftFragment.newInstance())

        viewPager = findViewById(R.id.view_pager)
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // rebuild the fragments.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = mPagerAdapter

        tabLayout = findViewById(R.id.tab_layout)
        // Tabs are built from the adapter's count and titles, so the adapter must be set before
        // this call.
        tabLayout.setupWithViewPager(viewPager)
    }

    class TransactionPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

        /**
         * getItem returns these prebuilt instances instead of creating a fragment on each call.
         */
        var mFragments: ArrayList<Fragment> = arrayListOf()
        /**
         * There are exactly three titles, so getPageTitle would go out of bounds if more than
         * three fragments were added.
         */
        var mTitles: Array<String> = arrayOf("Promotions", "Assigned Hearts", "Redeemed Gifts")


        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mTitles[position]
        }

    }
}

package com.galmebex.merchant.ui.ns

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.galmebex.merchant.R
import com.galmebex.merchant.ui.notification.NotificationFragment
import com.galmebex.merchant.ui.support.list.SupportFragment

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter(private val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * This order fixes tab positions: 0 is notification and 1 is support.
     */
    private val titles = arrayOf(R.string.tab_notification, R.string.tab_support)

    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate the fragment for the given page.
        val id = position+1
        // Fragments get a 1-based id, so position 1 gets 2. Every position other than 0 yields a
        // SupportFragment.
        return when(position){
            0 -> NotificationFragment.newInstance(id)
            else -> SupportFragment.newInstance(id)
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.resources.getString(titles[position])
    }

    /**
     * The count follows titles, so getPageTitle never indexes past the array.
     */
    override fun getCount(): Int {
        return titles.size
    }
}

/*
 * Supplies a ViewPager with one ImageFragment per photo and passes the photo's imageUrl as that
 * fragment's argument; only the current page is resumed.
 */
package com.galmebex.merchant.helper.gallery

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class ImagePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var list: List<PhotoDetail> = ArrayList()

    fun setImages(details: List<PhotoDetail>) {
        list = details
        // notifyDataSetChanged makes the pager count its pages again after the list is replaced.
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment =
            ImageFragment.newInstance(Bundle().apply {
                putString(ImageFragment.IMAGE_URL, list[position].imageUrl)
            })

    override fun getCount(): Int {
        return list.size;
    }

}

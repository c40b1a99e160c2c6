/*
 * Shows a full-screen dialog that pages through photos with a ViewPager, one ImageFragment per
 * photo. onCreate reads the arguments set through newInstance: the photo list, the start position,
 * and a brand name and logo. initView, run from onViewCreated, wires the toolbar, the pager
 * adapter and the page listener, then jumps to the start position. onStart stretches the window to
 * fill the screen.
 */
package com.galmebex.merchant.helper.gallery

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.galmebex.merchant.R
import com.galmebex.merchant.dao.api.WebApiService
import com.galmebex.merchant.ui.base.BaseDialogFragment

import java.util.Collections

class GalleryFragment : BaseDialogFragment() {

    private var selectedPosition = 0
    private var photos: List<PhotoDetail>? = null
    private var brandName: String? = null
    private var brandLogo: String? = null
    private lateinit var viewPager: ViewPager
    private lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            selectedPosition = getInt(SELECTED_POSITION, 0)
            // getParcelableArrayList gives null when the key is missing; initView then uses an
            // empty list.
            photos = getParcelableArrayList(GALLERY_IMAGES)
            brandName = getString(BRAND_NAME)
            brandLogo = getString(BRAND_LOGO)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_gallery, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This throws if baseActivity is null.
        val dialog = Dialog(baseActivity!!, R.style.DialogFragment_FullScreen)
        dialog.setCanceledOnTouchOutside(false)
        // With both flags off, back presses and outside touches leave the dialog open; the toolbar
        // navigation button dismisses it.
        dialog.setCancelable(false)
        val window = dialog.window
        if (window != null) {
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            val params = window.attributes
            params.windowAnimations = R.style.DialogAnimation
            window.attributes = params

        }
        return dialog
    }

    private fun initView(rootView: View) {
        toolbar = rootView.findViewById(R.id.gallery_toolbar)
        viewPager = rootView.findViewById(R.id.view_pager)

        toolbar.setNavigationOnClickListener { dialog?.dismiss() }
        brandLogo = WebApiService.makeUrl(brandLogo)
        toolbar.title=brandName
        val adapter = ImagePagerAdapter(childFragmentManager)
        adapter.setImages(photos ?: Collections.emptyList())
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // photos is non-null whenever pages exist, because the adapter's list is photos or
                // else empty.
                toolbar.subtitle=photos?.get(position)?.title
            }

        })
        // setCurrentItem fires onPageSelected only when the position changes, so position 0 would
        // otherwise get no subtitle; selectedPosition must be a valid index into photos when
        // photos is set.
        toolbar.subtitle=photos?.get(selectedPosition)?.title
        viewPager.setCurrentItem(selectedPosition, false)
    }

    override fun onStart() {
        super.onStart()
        // Sizing is applied in onStart, once the dialog's window exists, so the dialog matches the
        // parent instead of wrapping its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        const val GALLERY_IMAGES = "gallery_images"
        const val SELECTED_POSITION = "selected_position"
        const val BRAND_NAME = "brand_name_key"
        const val BRAND_LOGO = "brand_logo_key"
        /**
         * Callers put the companion keys into the bundle; the default empty bundle gives no
         * photos, position 0 and no title.
         */
        fun newInstance(bundle: Bundle = Bundle()): GalleryFragment {
            val fragment = GalleryFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}

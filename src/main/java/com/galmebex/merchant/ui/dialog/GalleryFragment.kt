/*
 * Shows a brand name above a zoomable, swipeable pager of images in a full-screen dialog.
 * newInstance packs the name, logo and picture list into the fragment arguments, and onCreate
 * reads them back. onCreateDialog builds the full-screen window. onViewCreated binds the views and
 * fills the pager, and onStart stretches the window to fill the screen. The back image dismisses
 * the dialog, because back presses and outside touches are disabled.
 */
package com.galmebex.merchant.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.api.WebApiService
import com.galmebex.merchant.ui.base.BaseDialogFragment
import com.galmebex.merchant.ui.detail.OfferDetailActivity

class GalleryFragment : BaseDialogFragment() {

    private var brandName:String?=null
    private var brandLogo:String?=null
    private var pictures: List<String>?=null

    private lateinit var imgBack: AppCompatImageView
    private lateinit var textBrandName: TextView
    private lateinit var viewPager: ViewPager

    private var layoutHeader: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            pictures = it.getStringArrayList(BRAND_IMAGES_KEY)
            brandName = it.getString(BRAND_NAME)
            brandLogo = it.getString(BRAND_LOGO)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_gallery_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The !! throws a NullPointerException if baseActivity is null when the dialog is built.
        val dialog = Dialog(baseActivity!!, R.style.DialogFragment_FullScreen)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.window?.apply {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // The attributes are read, changed and assigned back so the window picks up the enter
            // and exit animation.
            val params = attributes
            params.windowAnimations = R.style.DialogAnimation
            attributes = params
        }
        return dialog
    }

    private fun initView(view: View) {
        imgBack = view.findViewById(R.id.img_back)
        textBrandName = view.findViewById(R.id.text_brand_name)
        viewPager = view.findViewById(R.id.view_pager)
        layoutHeader = requireView().findViewById<LinearLayout>(R.id.layout_header)

        brandLogo = WebApiService.makeUrl(brandLogo)
        textBrandName.text = brandName

        // The pages belong to this fragment's child fragment manager, so they live and die with
        // the dialog rather than with the host activity.
        val adapter = OfferDetailActivity.ImagePagerAdapter(childFragmentManager)
        adapter.imgScaleType = ImageView.ScaleType.FIT_CENTER
        adapter.zoomEnabled = true
        // If no picture list was passed, the pager gets an empty list and shows no pages instead
        // of failing.
        adapter.setImages(pictures ?: emptyList())
        viewPager.adapter = adapter

        imgBack.setOnClickListener {
            dialog?.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, when the dialog window exists and is about to show, so the
        // MATCH_PARENT size replaces the size the dialog theme gave it.
        dialog?.window?.apply {
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
    }


    companion object {

        /**
         * These are the argument keys shared by newInstance, which writes them, and onCreate,
         * which reads them.
         */
        const val BRAND_IMAGES_KEY = "brand_images_key"
        const val BRAND_NAME = "brand_name_key"
        const val BRAND_LOGO = "brand_logo_key"

        fun newInstance(
            brandName: String?,
            brandLogo: String?,
            pictures: List<String>
        ): GalleryFragment {
            val fragment = GalleryFragment()
            val args = Bundle().apply {
                putString(BRAND_NAME, brandName)
                putString(BRAND_LOGO, brandLogo)
                // At runtime pictures must be a java.util.ArrayList; any other List implementation
                // makes this cast throw ClassCastException.
                putStringArrayList(BRAND_IMAGES_KEY, pictures as ArrayList<String>)
            }
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Displays one zoomable image: onViewCreated loads the URL given under IMAGE_URL into the layout's
 * PhotoView through onBindThumbnailImage, scaled with fitCenter.
 */
package com.galmebex.merchant.helper.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView
import com.galmebex.merchant.R
import com.galmebex.merchant.extension.onBindThumbnailImage
import com.galmebex.merchant.ui.base.BaseFragment

class ImageFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onBindThumbnailImage(requireView().findViewById<PhotoView>(R.id.photo_view), arguments?.getString(IMAGE_URL), RequestOptions().fitCenter())
    }

    companion object {
        const val IMAGE_URL = "image_url"
        /**
         * ImagePagerAdapter builds each page through this with one image URL in the bundle; with
         * no URL, a null string reaches the loader.
         */
        fun newInstance(bundle: Bundle = Bundle()): ImageFragment {
            val fragment = ImageFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}

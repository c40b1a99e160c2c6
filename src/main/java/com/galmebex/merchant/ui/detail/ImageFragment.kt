package com.galmebex.merchant.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.api.WebApiService
import com.galmebex.merchant.dao.model.bg.detail.OfferPicture
import com.galmebex.merchant.extension.onBindThumbnailImage
import com.galmebex.merchant.ui.base.BaseFragment

/**
 * Shows one image. Pinch zoom works only if zoomEnabled is set before the view is created.
 */
class ImageFragment : BaseFragment(),View.OnTouchListener{

    private lateinit var imgView : ImageView
    private var imageDetail : Any? = null
    /**
     * This is read only in onCreateView, so changing it later has no effect on a created view.
     */
    var zoomEnabled : Boolean = false
    var scaleType : ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP

    /**
     * Accepts an OfferPicture or a String path. Any other type leaves the url null.
     */
    fun setImageDetail(imageDetail : Any) {
        this.imageDetail = imageDetail
    }

    /**
     * A fragment that the system makes anew (a rotation, a restored process) gets its image path,
     * zoom flag and scale type back from here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            imageDetail = it.getString(IMAGE_PATH)
            zoomEnabled = it.getBoolean(ZOOM_ENABLED)
            scaleType = it.getSerializable(SCALE_TYPE) as ImageView.ScaleType
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(IMAGE_PATH, (imageDetail as? OfferPicture)?.imagePath ?: imageDetail as? String)
        outState.putBoolean(ZOOM_ENABLED, zoomEnabled)
        outState.putSerializable(SCALE_TYPE, scaleType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_image_item_view,container,false)
        imgView = view.findViewById(R.id.img_pic)
        if(zoomEnabled) {
            // The listener starts from mScaleFactor, 1.0, the image's own scale. Each pinch
            // clamps the factor into 1..5.
            mScaleGestureDetector = ScaleGestureDetector(baseActivity, ScaleListener(imgView,mScaleFactor))
            // The listener is set on the root view, so a pinch anywhere in the fragment zooms the
            // image.
            view.setOnTouchListener(this)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = when (imageDetail) {
            is OfferPicture -> {
                WebApiService.makeUrl((imageDetail as OfferPicture).imagePath)
            }
            is String -> {
                WebApiService.makeUrl(imageDetail as String)
            }
            else -> {
                null
            }
        }
        // The scale type is applied before loading, so the image is first drawn with it.
        imgView.scaleType = scaleType
        onBindThumbnailImage(
            imgView,
            url, RequestOptions().error(R.drawable.img_error_drawable)
        )
    }

    companion object{
        private const val IMAGE_PATH = "image_path"
        private const val ZOOM_ENABLED = "zoom_enabled"
        private const val SCALE_TYPE = "scale_type"

        fun newInstance(
        ) : ImageFragment{
            val bundle = Bundle().apply {

            }
            return ImageFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        mScaleGestureDetector?.onTouchEvent(event)
        // Every event is consumed, so the detector receives the whole gesture.
        return true
    }

    private inner class ScaleListener(
        private val mImageView: ImageView,
        private var mScaleFactor : Float
    ) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        /**
         * Example: from 3.0, a pinch factor of 2.0 gives 6.0, clamped to 5.0. From 1.0, a factor
         * of 0.5 gives 0.5, raised to 1.0.
         */
        override fun onScale(scaleGestureDetector: ScaleGestureDetector) : Boolean {

            // Change the scale factor
            mScaleFactor *= scaleGestureDetector.scaleFactor

            // Don't let the object get too small or too large.

            mScaleFactor = mScaleFactor.coerceAtLeast(1f)
                .coerceAtMost(5.0f)
            // Change the size of the displayed image
            mImageView.scaleX = mScaleFactor
            mImageView.scaleY = mScaleFactor
            return true
        }
    }
    // Created only when zoom is enabled
    private var mScaleGestureDetector: ScaleGestureDetector? = null
    private val mScaleFactor = 1f

}

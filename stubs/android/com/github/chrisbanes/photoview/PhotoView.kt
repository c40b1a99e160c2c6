// Stand-in for the PhotoView library, which no registry here serves: a plain ImageView (no pinch zoom).
// The app only looks it up by id and hands it to Glide.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)

package com.galmebex.merchant.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The empty-list notice; its children come from the layout.
 */
class EmptyStateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr)

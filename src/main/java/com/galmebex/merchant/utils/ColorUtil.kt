/*
 * Offers stateless helpers for colors and styled text. One group resolves and changes colors:
 * theme attributes, color resources tinted onto drawables, and ARGB or HSV arithmetic on packed
 * color ints. The other group builds SpannableStrings that color, bold, underline or link the
 * first match or every match of a phrase inside a longer text. The Context-taking getSpanText
 * overloads only resolve the primary color and then pass to the plain overload.
 */
package com.galmebex.merchant.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.util.TypedValue
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.galmebex.merchant.R

import java.util.regex.Pattern

object ColorUtil {

    private val TAG = ColorUtil::class.java.simpleName

    @JvmStatic
    fun isDarkMode(context: Context): Boolean {
        // Only the night bits of uiMode are compared, so UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED both give false.
        return context.resources
            .configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    @JvmStatic
    fun applyDrawableColor(
        mContext: Context,
        drawable: Drawable,
        alpha: Int,
        color: Int
    ): Drawable? {
        // The result stays null for any drawable that is not a GradientDrawable, so callers must
        // handle null. The color argument is a color resource id, resolved through ContextCompat,
        // not a packed color.
        var result: Drawable? = null
        if (drawable is GradientDrawable) {
            // mutate gives this drawable its own state, so the new color and alpha do not spread
            // to other drawables loaded from the same resource.
            result = drawable.mutate() as GradientDrawable

            // An alpha of 0 or less leaves the drawable's current alpha as it is.
            if (alpha > 0) {
                result.alpha = alpha
            }
            result.setColor(ContextCompat.getColor(mContext, color))
        }
        return result
    }

    @JvmStatic
    fun getAttributeColor(context: Context, @AttrRes attributeId: Int): Int {
        val typedValue = TypedValue()
        // With resolveRefs set to true, resourceId holds the color resource that the attribute
        // finally points to. If the attribute holds a literal color, resourceId is 0 and the
        // lookup below throws NotFoundException.
        context.theme.resolveAttribute(attributeId, typedValue, true)
        val colorRes = typedValue.resourceId
        var color = -1
        try {
            color = ContextCompat.getColor(context, colorRes)
        } catch (e: Resources.NotFoundException) {
            Log.e(TAG, "Not found color resource by id: $colorRes")
            color = ContextCompat.getColor(context, R.color.md_grey_800)
        }

        return color
    }

    @Deprecated("")
    @JvmStatic
    private fun stripUnderlines(textView: TextView) {
        val s = SpannableString(textView.text)
        val spans = s.getSpans(0, s.length, URLSpan::class.java)
        for (span in spans) {
            val start = s.getSpanStart(span)
            val end = s.getSpanEnd(span)
            s.removeSpan(span)
            s.setSpan(span, start, end, 0)
        }
        textView.text = s
    }

    @JvmStatic
    fun adjustAlpha(color: Int, factor: Float): Int {
        // Only the alpha channel is scaled and rounded. For example, alpha 255 with factor 0.5
        // gives 127.5, which rounds to 128, and RGB stays the same.
        val alpha = Math.round(Color.alpha(color) * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    @JvmStatic
    fun manipulateColor(color: Int, factor: Float = 0.8f): Int {
        // Alpha is kept and each RGB channel is scaled, then capped at 255. For example, 128 times
        // 0.8 gives 102.4, which becomes 102, and 200 times 1.5 gives 300, which is capped to 255.
        val a = Color.alpha(color)
        val r = Math.round(Color.red(color) * factor)
        val g = Math.round(Color.green(color) * factor)
        val b = Math.round(Color.blue(color) * factor)
        return Color.argb(
            a,
            Math.min(r, 255),
            Math.min(g, 255),
            Math.min(b, 255)
        )
    }

    @JvmStatic
    fun darkColor(color: Int): Int {
        val darkenFactor = 0.8f
        val hsv = FloatArray(3)
        // Darkening goes through HSV so hue and saturation stay fixed and only brightness drops by
        // 20 percent. The one-argument HSVToColor returns a fully opaque color whatever the input
        // alpha was.
        Color.colorToHSV(color, hsv)
        hsv[2] = hsv[2] * darkenFactor// value component
        return Color.HSVToColor(hsv)
    }


    @JvmStatic
    fun getUnderLineSpan(text: String?): Spannable {
        // Null or empty text gives an empty SpannableString. Otherwise the underline spans the
        // whole text.
        return if (text == null || text.isEmpty()) SpannableString("") else {
            val paint = TextPaint(Paint())
            paint.baselineShift = 5
            val underlineSpan = UnderlineSpan()
            underlineSpan.updateDrawState(paint)
            val htmlText = SpannableString(text)
            htmlText.setSpan(underlineSpan, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            htmlText
        }
    }

    fun getSpanText(
        context: Context,
        @StringRes resId: Int,
        content: String
    ): SpannableString {
        // The resource is formatted with content as its argument, and then the same content is
        // highlighted in colorPrimary inside the formatted result.
        val fullContent = context.getString(resId, content)
        return getSpanText(
            fullContent,
            content,
            ContextCompat.getColor(context, R.color.colorPrimary)
        )
    }

    fun getSpanText(
        context: Context,
        fullContent: String,
        content: String
    ): SpannableString {

        return getSpanText(
            fullContent,
            content,
            ContextCompat.getColor(context, R.color.colorPrimary)
        )
    }

    fun getSpanText(fullContent: String, content: String, color: Int): SpannableString {
        try {
            // Matching ignores case and colors only the first occurrence. For example, in "Total:
            // 50 Points" with content "points", index is 10 and endIndex is 16. If there is no
            // match or an exception occurs, the text comes back unstyled.
            if (fullContent.lowercase().contains(content.lowercase())) {
                val index = fullContent.lowercase().indexOf(content.lowercase())
                val endIndex = content.length + index
                val string = SpannableString(fullContent)
                string.setSpan(ForegroundColorSpan(color), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                return string
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return SpannableString(fullContent)
    }

    fun getBoldSpanText(fullContent: String, content: String): SpannableString {
        try {
            // Same first-match, case-insensitive lookup as getSpanText, but the span applied is
            // bold.
            if (fullContent.lowercase().contains(content.lowercase())) {
                val index = fullContent.lowercase().indexOf(content.lowercase())
                val endIndex = content.length + index
                val string = SpannableString(fullContent)
                string.setSpan(StyleSpan(Typeface.BOLD), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                return string
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return SpannableString(fullContent)
    }

    fun getURLSpan(fullContent: String, content: String, urlSpan: URLSpan, color: Int): SpannableString {
        // content is inserted into the pattern unescaped, so any regex metacharacters in it keep
        // their regex meaning. Each match may include one whitespace character on each side, and
        // that whitespace falls inside the span range.
        val pattern = Pattern.compile("(\\s?($content)\\s?)", Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(fullContent)

        val hrefSpannable = SpannableString(fullContent)

        if (matcher != null) {
            while (matcher.find()) {
                val startIndex = matcher.start()
                val endIndex = matcher.end()
                try {
                    hrefSpannable.setSpan(urlSpan, startIndex, endIndex, 0)
                    hrefSpannable.setSpan(ForegroundColorSpan(color), startIndex, endIndex, 0)

                    val found = fullContent.substring(startIndex, endIndex)
                    Log.d(
                        "UrlSpan", "#### Found Text ->" + found + "- Start = " + startIndex + " - End = " + endIndex
                    )
                } catch (e: java.lang.Exception) {
                    Log.e("UrlSpan", "FindText failed " + e.message)
                }
            }
        }
        return hrefSpannable
    }

    fun makeUrlSpan(spannable: Spannable, content: String, urlSpan: URLSpan, color: Int) {
        // Unlike getURLSpan, this method styles the Spannable it is given in place and returns
        // nothing.
        val pattern = Pattern.compile("(\\s?($content)\\s?)", Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(spannable)

        if (matcher != null) {
            while (matcher.find()) {
                val startIndex = matcher.start()
                val endIndex = matcher.end()
                try {
                    // The URL span starts at the content itself, after any leading whitespace,
                    // while the color span covers the whole match.
                    spannable.setSpan(urlSpan, matcher.start(2), endIndex, 0)
                    spannable.setSpan(ForegroundColorSpan(color), startIndex, endIndex, 0)

                    val found = spannable.subSequence(startIndex, endIndex).toString()
                    Log.d(
                        "UrlSpan", "#### Found Text ->" + found + "- Start = " + startIndex + " - End = " + endIndex
                    )
                } catch (e: java.lang.Exception) {
                    Log.e("UrlSpan", "FindText failed " + e.message)
                }
            }
        }
    }

    /**
     * Builds content followed by " See T&C", then puts the link, the color and the underline on
     * one shared index range of that combined text.
     */
    fun getTCSpan(content: String, color: Int, urlSpan: URLSpan): SpannableString {
        val termSpan = "T&C"
        val seeSpan = "See"
        val builder = StringBuilder()
        builder.append(content)
        builder.append(" $seeSpan")
        val startSeeIndex = builder.length + 2
        builder.append(" $termSpan")
        val endSeeIndex = builder.length
        val paint = TextPaint(Paint())
        paint.baselineShift = 5
        val underlineSpan = UnderlineSpan()
        underlineSpan.updateDrawState(paint)
        val htmlText = SpannableString(builder.toString())
        htmlText.setSpan(urlSpan, startSeeIndex, endSeeIndex, 0)
        htmlText.setSpan(ForegroundColorSpan(color), startSeeIndex, endSeeIndex, 0)
        htmlText.setSpan(underlineSpan, startSeeIndex, endSeeIndex, 0)
        return htmlText
    }
}

/*
 * Shows an about screen with a titled toolbar, a logo loaded from the app's assets through Glide,
 * a version line and two text views in which a matching phrase becomes a tappable, blue link.
 * onCreate binds the views and assigns both lateinit text fields before calling initSpan and
 * initDevelopmentSpan. Those two methods need that order, because each one sets its view's text as
 * spannable and then reads it back. Both link builders pass into makeUrlSpan, which searches the
 * view's own Spannable and styles every match.
 */
package com.galmebex.merchant.ui

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.galmebex.merchant.R
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.utils.NetworkUtil
import java.util.Locale
import java.util.regex.Pattern

class AboutActivity : BaseActivity() {

    private lateinit var textLink: TextView
    private lateinit var textFooterContent: TextView

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The decor view background is set before super.onCreate and setContentView, so the window
        // has the card colour before the layout is inflated.
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.card_background_color))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setStatusLightMode()

        setUpToolbar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.about_app)
        }

        // Both lateinit fields must be assigned here, before the span builders run, or reading
        // them throws UninitializedPropertyAccessException.
        textLink = findViewById(R.id.text_link)
        textFooterContent = findViewById(R.id.text_developed_by)

        val img = findViewById<AppCompatImageView>(R.id.img_logo)
        Glide.with(this)
            .asBitmap()
            .load("file:///android_asset/ic_galmebex_shadow.png")
            .into(img)

        val version = findViewById<AppCompatTextView>(R.id.text_version)
        version.text = String.format(Locale.getDefault(), "Version %s", "1.0.15")

        initSpan()
        initDevelopmentSpan()
    }

    private fun initSpan() {
        // Subclassing URLSpan keeps the address in the span's url property but sends taps to
        // NetworkUtil.openChromeBrowser instead of URLSpan's own onClick.
        val txtClickSpan = object : URLSpan(getString(R.string.galmebex_website_url)) {
            override fun onClick(widget: View) {
                NetworkUtil.openChromeBrowser(this@AboutActivity, url)
            }
        }

        val str = getString(R.string.text_link_display)
        // BufferType.SPANNABLE makes the view keep a Spannable, which the cast below depends on.
        // LinkMovementMethod is what delivers taps to the span's onClick.
        textLink.setText(str, TextView.BufferType.SPANNABLE)
        textLink.movementMethod = LinkMovementMethod.getInstance()

        val mySpannable = textLink.text as Spannable
        // The whole display string is passed as the target, so a match covers the full text and
        // the entire line becomes the link.
        makeUrlSpan(mySpannable, str, txtClickSpan, Color.BLUE)
    }

    private fun initDevelopmentSpan() {
        val txtClickSpan = object : URLSpan(getString(R.string.q_website_url)) {
            override fun onClick(widget: View) {
                NetworkUtil.openChromeBrowser(this@AboutActivity, url)
            }
        }

        val spannable = SpannableString(getString(R.string.designed_amp_developed_by_q))
        textFooterContent.setText(spannable, TextView.BufferType.SPANNABLE)
        textFooterContent.movementMethod = LinkMovementMethod.getInstance()

        val mySpannable = textFooterContent.text as Spannable
        // Only the literal "devstudio.example" inside the longer footer string is linked. If the
        // resource text does not contain it, no span is set and the footer stays plain.
        makeUrlSpan(mySpannable, "devstudio.example", txtClickSpan, Color.BLUE)
    }

    /**
     * Wraps target in a capture group, compiles it case-insensitively and loops over every find().
     * For each match it sets the shared click span and a new ForegroundColorSpan over [start,
     * end). For example, the text "About x.y" with target "x.y" matches at start 6 and end 9. A
     * null target is concatenated as the text "null".
     */
    private fun makeUrlSpan(
        mySpannable: Spannable,
        target: String?,
        myClickableSpan: URLSpan,
        spanColor: Int
    ) {
        val pattern = Pattern.compile("(" + target + ")", Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(mySpannable)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            // Failures are caught and logged for each match, so one bad range does not end the
            // loop.
            try {
                mySpannable.setSpan(myClickableSpan, start, end, 0)
                mySpannable.setSpan(ForegroundColorSpan(spanColor), start, end, 0)
                Log.d(
                    "UrlSpan", "#### Found Text ->" + mySpannable.subSequence(
                        start, end
                    ).toString() + "- Start = " + start + " - End = " + end
                )
            } catch (ex: Exception) {
                Log.e("UrlSpan", "FindText failed " + ex.message)
            }
        }
    }
}

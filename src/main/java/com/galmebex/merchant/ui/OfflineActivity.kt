/*
 * Displays an error screen whose title is the message passed in the launching intent under
 * ERR_MESSAGE, with a logo and a single button that finishes the activity. The window flags and
 * the white background are set before super.onCreate. The extra is read before the title is bound,
 * and the logo is bound later through a delayed post.
 */
package com.galmebex.merchant.ui

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.galmebex.merchant.R
import com.galmebex.merchant.custom.CardButton
import com.galmebex.merchant.extension.onBindAssetImage
import com.galmebex.merchant.ui.base.BaseActivity

class OfflineActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key that callers use to pass the text shown as the title.
         */
        const val ERR_MESSAGE = "err_message"
    }

    private var errorMessage: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Translucent status is requested only on KitKat and later, so the layout can draw under
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
        window.decorView.setBackgroundColor(Color.WHITE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline)

        val intent: Intent? = intent
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                errorMessage = bundle.getString(ERR_MESSAGE, null)
            }
        }

        // A Handler() built without arguments uses this thread's looper. The logo is bound 200 ms
        // later on the main thread.
        Handler().postDelayed({
            findViewById<AppCompatImageView>(R.id.img_logo)
                .onBindAssetImage("ic_galmebex_shadow.png")
        },200)

        findViewById<AppCompatTextView>(R.id.text_title).apply {
            // When the intent or its extras are missing, errorMessage stays null and the title
            // shows no text.
            text = errorMessage
        }

        findViewById<CardButton>(R.id.btn_ok).apply {
            setOnClickListener {
                finish()
            }
        }
    }
}

/*
 * Logs in, opens the drawer by tapping the app name, and picks About. It then checks the version
 * text and that the logo has a drawable. Two link taps must send outside intents whose data equal
 * two string resources, in tap order.
 */
package com.galmebex.merchant.ui

import android.widget.ImageView
import com.galmebex.merchant.Phone
import com.galmebex.merchant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J8: the about screen, opened from the home screen's drawer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AboutActivityTest {
    @Test
    fun aboutShowsVersionLogoAndLinks() {
        val phone = Phone()
        phone.launch().type("edit_username", "cedar.downtown").type("edit_password", "secret123").tap("btn_login")
            .tap(phone.app.getString(R.string.app_name)).tap("About")
        assertTrue(phone.texts().contains("Version 1.0.15"))
        // A non-null drawable means the logo image was set on img_logo.
        assertNotNull(phone.activity.findViewById<ImageView>(R.id.img_logo).drawable)
        phone.tapLink("www.northwind.example").tapLink("devstudio.example")
        // phone.outside holds intents sent out of the app. The comparison is ordered, so the first
        // link must send the first URL.
        assertEquals(
            listOf(R.string.galmebex_website_url, R.string.q_website_url).map { phone.app.getString(it) },
            phone.outside.map { it.dataString })
    }
}

/*
 * Shows one notification's title, send time and HTML body, with data reaching the screen by one of
 * two paths. A NotificationDetail passed in the intent is bound at once; otherwise the presenter
 * fetches it by the id extra. Both paths end in onBindInboxDetail, which also asks the presenter
 * to mark the notification read. The presenter gets this view on every resume and is released in
 * onDestroy. Web links tapped in the body leave the WebView for an external browser.
 */
package com.galmebex.merchant.ui.notification.detail

import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.model.notification.NotificationDetail
import com.galmebex.merchant.extension.cancelNotificationById
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.utils.NetworkUtil

class NotificationDetailActivity: BaseActivity(), NotificationDetailContract.View {

    companion object {
        const val NOTIFICATION_ID = "notification_id"
        const val NOTIFICATION_DETAIL = "notification_detail"


    }

    /**
     * Created in onCreate only when still null, so the same presenter is kept for this activity
     * instance.
     */
    private var presenter: NotificationDetailContract.Presenter? = null
    /**
     * Stays 0 when the intent has no id; it is the id used for fetching, for the read-status
     * update and for cancelling the system notification.
     */
    private var notificationId: Int = 0
    private var notificationDetail: NotificationDetail? = null

    private lateinit var webView: WebView
    private lateinit var textTime: TextView
    private lateinit var textTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_detail)
        setStatusLightMode()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        webView = findViewById(R.id.web_view)
        val webSettings = webView.settings
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.mediaPlaybackRequiresUserGesture = false
        }
        webView.webChromeClient = WebChromeClient()
        // Both overrides apply the same rule, so behaviour matches whichever one the platform
        // calls. An http or https URL goes to NetworkUtil.openChromeBrowser and returns true, so
        // the WebView itself does not navigate. Any other URL, or null, returns false and is left
        // to the WebView.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    NetworkUtil.openChromeBrowser(this@NotificationDetailActivity, url)
                    return true
                }
                return false
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString()
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    NetworkUtil.openChromeBrowser(this@NotificationDetailActivity, url)
                    return true
                }
                return false
            }
        }
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = true

        textTime = findViewById(R.id.text_time)
        textTitle = findViewById(R.id.text_title)


        if (presenter == null) {
            presenter = NotififcationDetailPresenter(this)
        }

        val extras = intent.extras
        // A missing bundle or key gives 0, which the branch below treats as no id.
        notificationId = extras?.getInt(NOTIFICATION_ID, 0) ?: 0
        val inboxDetailFromList = extras?.getParcelable<NotificationDetail>(NOTIFICATION_DETAIL)
        // The parcelable wins over the id. With the detail extra, it binds without a fetch. With
        // no detail and id 5, it calls fetchInboxDetail(5). With no detail and id 0, it shows a
        // toast and finishes.
        inboxDetailFromList?.also { detail ->
            onBindInboxDetail(detail)
        } ?: run {
            if (notificationId > 0) {
                presenter?.fetchInboxDetail(notificationId)
            } else {
                showToastMessage("Message not found")
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
        // Runs on every resume, so reopening the screen clears the notification for notificationId
        // each time.
        cancelNotificationById(this, notificationId)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    override fun onBindInboxDetail(inboxDetail: NotificationDetail) {
        this.notificationDetail = inboxDetail
        // Marks read with the id from the intent, not one taken from inboxDetail. When only the
        // parcelable was supplied, this id is 0.
        presenter?.updateReadStatus(notificationId)
        textTitle.text = inboxDetail.title
        val message = inboxDetail.message
        val html = "<html><body>$message</body></html>"
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        // A missing date or time becomes an empty string. For example, date "12/05" and time null
        // gives "12/05 " with a trailing space.
        val sent = String.format("%s %s", inboxDetail.createdDate ?: "", inboxDetail.createdTime ?: "")
        textTime.text = sent
    }
}

/*
 * Hosts the merchant home screen, made of a navigation drawer, a "powered by" footer with
 * clickable links and the home fragment. onCreate binds the views, fills the drawer menu, builds
 * the footer spans and then loads the branch detail through handleIntent; onNewIntent reloads it
 * the same way. BranchRepository answers on a main-looper Handler, and only a successful answer
 * sets mBranchDetail, registers notifications, shows the profile and attaches the fragment.
 * mBranchDetail, the drawer views and the drawer toggle are shared by the callbacks, so
 * getBranchDetail only works after a successful load. A toast appears on the first back press, and
 * only a second press within two seconds leaves.
 */
package com.galmebex.merchant.ui.home

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.api.WebApiService
import com.galmebex.merchant.dao.local.BranchRepository
import com.galmebex.merchant.dao.local.NotificationRepository
import com.galmebex.merchant.dao.model.NavMenuData
import com.galmebex.merchant.dao.model.user.BranchDetail
import com.galmebex.merchant.extension.onBindThumbnailImage
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.merchant.ui.AboutActivity
import com.galmebex.merchant.ui.assign.HomeV2Fragment
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.ui.home.adapter.NavMenuAdapter
import com.galmebex.merchant.ui.ns.NotificationActivity
import com.galmebex.merchant.ui.promotion.special.SpecialPromoActivity
import com.galmebex.merchant.ui.transaction.TransactionLogActivity
import com.galmebex.merchant.utils.DimensionUtil
import com.galmebex.merchant.utils.NetworkUtil
import com.galmebex.merchant.utils.VerticalImageSpan
import java.util.ArrayList
import java.util.regex.Pattern

class HomePageActivity : BaseActivity(), IHomeCallback {

    /**
     * Set only in the success branch of initUserDetail; reading it through getBranchDetail before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var mBranchDetail: BranchDetail
    lateinit var mImgLogo: ImageView
    private lateinit var textPoweredBy: AppCompatTextView
    lateinit var mDrawerLayout: DrawerLayout
    lateinit var mDrawerView: View
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    lateinit var mNavProfileView: ViewGroup
    lateinit var mImgUser: AppCompatImageView
    private lateinit var rvNavigation: RecyclerView
    /**
     * Handles taps on drawer rows by comparing view.id with the ids that getNavMenuList gives each
     * NavMenuData; ids that match no branch do nothing but close the drawer.
     */
    private val mSideMenuClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(
            obj: Any,
            parent: ViewGroup?,
            view: View,
            position: Int
        ) {
            when (view.id) {
                R.id.nav_item_support -> navigateTo(NotificationActivity::class.java)
                R.id.nav_item_about -> navigateTo(AboutActivity::class.java)
                R.id.nav_item_transaction_log -> navigateTo(TransactionLogActivity::class.java)
                R.id.nav_item_special_promo -> navigateTo(SpecialPromoActivity::class.java)
                R.id.nav_item_sign_out -> {
                    val builder =
                        AlertDialog.Builder(this@HomePageActivity, R.style.AlertDialogTheme)
                            .setTitle(R.string.sign_out)
                            .setMessage(R.string.msg_sign_out)
                            .setPositiveButton(
                                R.string.yes,
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        forceLogOut(null)
                                    }
                                })
                            .setNegativeButton(R.string.cancel, null)
                    val signOutDialog = builder.create()
                    // With both flags off, back presses and outside taps cannot dismiss the
                    // dialog, so only Yes or Cancel close it.
                    signOutDialog.setCancelable(false)
                    signOutDialog.setCanceledOnTouchOutside(false)
                    signOutDialog.show()
                }
            }
            // Runs for every tapped row, sign-out included, so the drawer is already closing while
            // the dialog is on screen.
            mDrawerLayout.closeDrawer(mDrawerView)
        }
    }

    override fun getBranchDetail(): BranchDetail = mBranchDetail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setStatusLightMode()
        // Pushes the logo below the status bar by its height; the cast requires the logo's parent
        // to be a LinearLayout, or it throws ClassCastException.
        mImgLogo = findViewById<AppCompatImageView>(R.id.img_logo).also {
            val params = it.layoutParams as LinearLayout.LayoutParams
            params.topMargin = DimensionUtil.getStatusBarHeight(it.context)
            it.layoutParams = params
        }
        textPoweredBy = findViewById(R.id.text_powered_by)
        mDrawerLayout = findViewById(R.id.drawer_layout)
        mDrawerView = findViewById(R.id.drawer_view)
        mNavProfileView = findViewById(R.id.nav_profile_view)
        mImgUser = findViewById(R.id.img_user)
        rvNavigation = findViewById<RecyclerView>(R.id.rv_navigation).also {
            it.layoutManager = LinearLayoutManager(this)
            // The menu items are added once here and are not rebuilt when a new intent arrives.
            it.adapter = NavMenuAdapter(this, mSideMenuClickListener).apply {
                addItems(getNavMenuList())
            }
        }
        initSpan()
        handleIntent()
    }

    /**
     * Builds the five drawer rows in display order; each row pairs a view id, which the click
     * listener switches on, with a label and an icon.
     */
    private fun getNavMenuList(): List<NavMenuData> {
        val list = ArrayList<NavMenuData>()
        list.add(
            NavMenuData(
                R.id.nav_item_special_promo,
                getString(R.string.nav_menu_special_promo),
                R.drawable.ic_offer_twotone_24dp
            )
        )
        list.add(
            NavMenuData(
                R.id.nav_item_transaction_log,
                getString(R.string.nav_menu_transaction_log), R.drawable.ic_twotone_history
            )
        )
        list.add(
            NavMenuData(
                R.id.nav_item_support, getString(R.string.nav_menu_notification),
                R.drawable.ic_notifications_black
            )
        )
        list.add(
            NavMenuData(
                R.id.nav_item_about,
                getString(R.string.about_app),
                R.drawable.ic_info_outline_24dp
            )
        )
        list.add(
            NavMenuData(
                R.id.nav_item_sign_out,
                getString(R.string.nav_menu_sign_out),
                R.drawable.ic_log_out
            )
        )
        return list
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent before reloading, so getIntent gives the newest intent and
        // the branch detail is fetched again.
        setIntent(intent)
        handleIntent()
    }

    /**
     * Builds the footer text: a clickable logo image in place of the second space of the prefix,
     * then a URL line and a rights line, with the URL text made clickable after the text is set.
     */
    private fun initSpan() {
        val qUrlSpan = object : URLSpan(getString(R.string.q_website_url)) {
            override fun onClick(widget: View) {
                // The browser opens 200 ms after the tap while the drawer starts closing at once.
                Handler().postDelayed({
                    NetworkUtil.openChromeBrowser(this@HomePageActivity, url)
                }, 200)
                mDrawerLayout.closeDrawer(mDrawerView)
            }
        }
        // The logo is drawn 5.6 times the large font size wide and 0.75 times it high; with a 20
        // px font size that gives bounds of 112 by 15 px.
        val qLogoSize = resources.getDimensionPixelSize(R.dimen.text_font_size_lg)
        val builder = SpannableStringBuilder("Product of  ")
        ContextCompat.getDrawable(this, R.drawable.ic_img_q_svg)?.also { drawable ->
            val scaleFactor = 0.8f
            val width = (qLogoSize * 7 * scaleFactor).toInt()
            val height = (qLogoSize * 0.75f).toInt()
            drawable.setBounds(0, 0, width, height)
            DrawableCompat.wrap(drawable)?.also { originalWrapped ->
                // the logo image and its click target replace the trailing space of the prefix
                builder.setSpan(
                    VerticalImageSpan(originalWrapped),
                    11,
                    12,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // A second span on the same one-character range makes the logo image open the same
                // address as the URL text.
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        Handler().postDelayed({
                            NetworkUtil.openChromeBrowser(
                                this@HomePageActivity,
                                getString(R.string.q_website_url)
                            )
                        }, 200)
                        mDrawerLayout.closeDrawer(mDrawerView)
                    }
                }, 11, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        // These appends come after the spans were set, so offsets 11 to 12 still point at the logo
        // character.
        builder
            .append("\n")
            .append("www.vendor.example")
            .append("\n")
            .append(" All rights reserved.")
        textPoweredBy.setText(builder, TextView.BufferType.SPANNABLE)
        // Removes any selection and makes the highlight transparent before LinkMovementMethod
        // handles the touch, so tapping a link leaves no coloured highlight behind.
        textPoweredBy.movementMethod = object : LinkMovementMethod() {
            override fun onTouchEvent(
                widget: TextView?,
                buffer: Spannable,
                event: MotionEvent
            ): Boolean {
                Selection.removeSelection(buffer)
                widget?.highlightColor = Color.argb(0, 0, 0, 0)
                return super.onTouchEvent(widget, buffer, event)
            }
        }
        // Because the text was set with BufferType.SPANNABLE, the view returns a Spannable, and
        // spans added to it here appear in the shown text.
        val spannable = textPoweredBy.text as Spannable
        val patternExp: String? = "(" + "www.vendor.example" + ")"
        val pattern = Pattern.compile(patternExp, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(spannable)
        // Each match of the URL text gets qUrlSpan; a failed setSpan is only logged, and the rest
        // of the footer stays as it is.
        while (matcher.find()) {
            try {
                spannable.setSpan(qUrlSpan, matcher.start(), matcher.end(), 0)
            } catch (ex: Exception) {
                Log.e("Home.UrlSpan", "####FindText failed ${ex.message}")
            }
        }
    }

    /**
     * Both onCreate and onNewIntent come through here, so each one triggers a fresh branch-detail
     * request.
     */
    private fun handleIntent() {
        initUserDetail()
    }

    private fun initUserDetail() {
        // The callback runs on the main thread, so it can touch views directly; isSuccess and
        // message are read from MyHandlerCallback after its receiveMessage has run.
        val detailSuccessHandler =
            Handler(Looper.getMainLooper(), object : MyHandlerCallback(this) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    // The header logo is loaded from the app assets 200 ms after every reply,
                    // whether or not the request succeeded.
                    Handler().postDelayed({
                        Glide.with(this@HomePageActivity)
                            .asBitmap()
                            .load("file:///android_asset/ic_galmebex_shadow.png")
                            .into(mImgLogo)
                    }, 200)
                    if (isSuccess) {
                        validateRegNotification()
                        mNavProfileView.visibility = View.VISIBLE
                        // On success msg.obj is expected to hold a BranchDetail; any other type
                        // makes this cast throw.
                        val detail = msg.obj as BranchDetail
                        mBranchDetail = detail
                        detail.let { userDetail ->
                            val textUsername =
                                mNavProfileView.findViewById<AppCompatTextView>(R.id.text_username)
                            textUsername.text = userDetail.branchName
                        }
                        // The fragment is attached only after mBranchDetail is set, so a fragment
                        // that calls getBranchDetail finds it filled in.
                        attachFragment()
                        // The brand logo URL is built from the detail's brandLogo and loaded a
                        // second later, with an error drawable if loading fails.
                        Handler().postDelayed({
                            mImgUser.onBindThumbnailImage(
                                WebApiService.makeUrl(detail.brandLogo),
                                RequestOptions().error(R.drawable.img_error_drawable)
                            )
                        }, 1000)
                    } else {
                        showToastMessage(message)
                    }
                }
            })
        BranchRepository(this).getBranchDetail(detailSuccessHandler)
    }

    /**
     * Looks the fragment up by tag so that repeated successful loads, such as after onNewIntent,
     * reattach the existing fragment instead of adding a second one.
     */
    internal fun attachFragment() {
        val tag = "Assign"
        Log.d("Attach", "####AttachFragment -> $tag ")
        val fragmentManager = supportFragmentManager
        var fragment = fragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            fragment = HomeV2Fragment.newInstance()
            // commitAllowingStateLoss lets the commit go through even when the reply arrives after
            // the activity state was saved.
            fragmentManager.beginTransaction()
                .add(R.id.container_home, fragment, tag).commitAllowingStateLoss()
        } else {
            fragmentManager.beginTransaction().attach(fragment).commitAllowingStateLoss()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The toggle is null until setupDrawerToggle runs, and the safe call then skips syncing.
        mDrawerToggle?.syncState()
    }

    /**
     * Makes the toolbar the action bar and links its drawer icon to the drawer, then syncs at once
     * so the icon matches the current drawer state.
     */
    override fun setupDrawerToggle(toolbar: Toolbar, titleResId: Int) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        toolbar.setTitle(titleResId)
        mDrawerToggle = object : ActionBarDrawerToggle(
            this,
            findViewById(R.id.drawer_layout),
            toolbar,
            titleResId, titleResId
        ) {
        }
        mDrawerLayout.addDrawerListener(mDrawerToggle!!)
        mDrawerToggle!!.syncState()
    }

    /**
     * True only within two seconds of a back press that showed the exit toast.
     */
    private var exit: Boolean = false
    override fun onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
            mDrawerLayout.closeDrawer(mDrawerView, true)
        } else {
            // First press with the drawer shut: show the toast, set exit and clear it 2000 ms
            // later. A second press within that window calls super and finish, and a later one
            // only shows the toast again.
            if (exit) {
                super.onBackPressed()
                finish()
            } else {
                Handler().postDelayed({ exit = false }, 2000)
                showToastMessage("Press back again to exit", Toast.LENGTH_SHORT)
                exit = true
            }
        }
    }

    /**
     * Registers the device for notifications when the preference allows it (true if never set) and
     * either no registration is stored or the stored from-date is null or empty.
     */
    internal fun validateRegNotification() {
        val isNotificationEnabled =
            sharedPreferenceManager.getBoolean("pref_is_notification_enabled", true)
        val isNotificationRegistered = sharedPreferenceManager.isNotificationRegistered
        val notificationFromDate =
            sharedPreferenceManager.getString("pref_notify_from_date")
        // For example, enabled and registered but with an empty from-date still registers again,
        // while a disabled preference never does.
        if (isNotificationEnabled &&
            (!isNotificationRegistered || notificationFromDate.isNullOrEmpty())
        ) {
            val repository = NotificationRepository(this)
            val msgHandler =
                Handler(Looper.getMainLooper(), object : MyHandlerCallback(this) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        Log.i("Register", "####registerNotification - ${isSuccess}")

                    }
                })
            // The result is only logged, so a failed registration is tried again on the next
            // successful branch-detail load.
            repository.registerNotificationUser(isNotificationEnabled, msgHandler)
        }
    }

    companion object {
        /**
         * Restarts this screen as the only activity of a fresh task, then finishes the caller; the
         * cast means the context passed in must be an Activity.
         */
        @JvmStatic
        fun navigateTo(context: Context) {
            val intent = Intent(context, HomePageActivity::class.java).apply {
                flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            context.startActivity(intent)
            (context as Activity).finish()
        }
    }
}

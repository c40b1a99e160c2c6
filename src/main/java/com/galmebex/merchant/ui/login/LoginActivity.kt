/*
 * Shows the merchant sign-in screen, checks the typed username and password, and posts them to the
 * login endpoint. onCreate binds the two input fields and sends both the keyboard Done action and
 * the login button to onLoginClick, then turns phrases in the welcome and sign-up captions into
 * clickable links. onLoginClick runs the request asynchronously, and a 200 or 201 reply passes its
 * body to saveBranchDetail. saveBranchDetail stores the token and branch data on a worker thread
 * and hands the outcome back to the main looper, which opens the home page on success. Other
 * replies and failures end in an error dialog, or in offlineMode for 503.
 */
package com.galmebex.merchant.ui.login

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.GsonBuilder
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.api.ApiService
import com.galmebex.merchant.dao.model.ErrorResponse
import com.galmebex.merchant.dao.model.user.BranchDetail
import com.galmebex.merchant.dao.model.user.UserLoginRequest
import com.galmebex.merchant.dao.model.user.UserLoginResponse
import com.galmebex.merchant.exception.WebServiceException
import com.galmebex.merchant.extension.hideSoftInput
import com.galmebex.merchant.extension.showErrorDialog
import com.galmebex.merchant.extension.showToast
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.network.ApiRetrofit
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.ui.home.HomePageActivity
import com.galmebex.merchant.utils.ColorUtil
import com.galmebex.merchant.utils.NetworkUtil
import com.galmebex.merchant.utils.ServiceValidationUtil
import java.util.regex.Pattern
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : BaseActivity() {

    /**
     * Both fields are assigned in onCreate and read in onLoginClick, so a login can only run after
     * onCreate has bound the views.
     */
    private lateinit var editUsername: EditText

    private lateinit var editPassword: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        // The translucent status flag is set on the window before super.onCreate and
        // setContentView, so the layout can draw behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_v2)

        editUsername = findViewById<TextInputEditText>(R.id.edit_username)

        editPassword = findViewById<TextInputEditText>(R.id.edit_password).apply {
            // The listener returns true for every action, so it consumes each editor action. Only
            // IME_ACTION_DONE starts a login.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onLoginClick(v)
                }
                true
            }
        }

        findViewById<FrameLayout>(R.id.btn_login).apply {
            setOnClickListener { v ->
                onLoginClick(v)
            }
        }

        // Both images load from the app assets 200 ms after onCreate, on the main thread that
        // created the Handler. The background bitmap uses DiskCacheStrategy.ALL, and the logo uses
        // Glide's default caching.
        Handler().postDelayed({
            Glide.with(this).asBitmap()
                    .load("file:///android_asset/img_login_2.jpg")
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .into(findViewById<AppCompatImageView>(R.id.img_background))
            Glide.with(this).asBitmap()
                    .load("file:///android_asset/ic_galmebex_shadow.png")
                    .into(findViewById<AppCompatImageView>(R.id.img_logo))
        }, 200)

        // Both captions are built after setContentView because each looks up its TextView by id.
        initSignUp()
        initWelcome()
    }

    private fun initWelcome() {

        // onClick is overridden so a tap opens the span's own url through
        // NetworkUtil.openChromeBrowser instead of the default URLSpan handling.
        val websiteURL = object : URLSpan(getString(R.string.galmebex_website_url)) {
            override fun onClick(widget: View) {
                NetworkUtil.openChromeBrowser(this@LoginActivity, url)
            }
        }

        val welcomeSpanString = SpannableString(getString(R.string.msg_welcome_galmebex))
        // The match ignores case. If the welcome string has no match, the loop never runs and the
        // text is shown without a link.
        val pattern = Pattern.compile("(www.northwind.example)", Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(welcomeSpanString)

        // Every match gets the same URLSpan instance plus colour and bold spans. A failure inside
        // the try is only logged, and the loop moves on to the next match.
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()

            try {

                welcomeSpanString.setSpan(websiteURL, start, end, 0)
                welcomeSpanString.setSpan(ColorUtil.getAttributeColor(this, R.attr.colorAccent), start, end, 0)
                welcomeSpanString.setSpan(StyleSpan(Typeface.BOLD), start, end, 0)

            } catch (e: Exception) {
                Log.e("UrlSpan", "FindText failed ${e.message}")
            }
        }

        val welcomeTextView = findViewById<AppCompatTextView>(R.id.text_welcome)
        welcomeTextView.setText(welcomeSpanString, TextView.BufferType.SPANNABLE)
        // LinkMovementMethod routes taps to the URLSpan. Without it, the link would be styled but
        // not clickable.
        welcomeTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initSignUp() {

        val signUpURL = object : URLSpan(getString(R.string.galmebex_register_url)) {
            override fun onClick(widget: View) {
                NetworkUtil.openChromeBrowser(this@LoginActivity, url)
            }
        }

        val signUpSpanString = SpannableString(getString(R.string.signup_caption))
        // This works like initWelcome, but it matches a phrase in the sign-up caption and opens
        // the register URL. Because case is ignored, text such as "SIGN UP NOW" also becomes a
        // link.
        val pattern = Pattern.compile("(Sign up now)", Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(signUpSpanString)

        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()

            try {
                signUpSpanString.setSpan(signUpURL, start, end, 0)
                signUpSpanString.setSpan(ColorUtil.getAttributeColor(this, R.attr.colorAccent), start, end, 0)
                signUpSpanString.setSpan(StyleSpan(Typeface.BOLD), start, end, 0)
                Log.d("UrlSpan", "#### Found Text ->" + signUpSpanString.subSequence(start, end).toString() + "- Start = $start - End = $end")

            } catch (e: Exception) {
                Log.e("UrlSpan", "FindText failed ${e.message}")
            }
        }

        val signUpTextView = findViewById<AppCompatTextView>(R.id.text_sign_up)
        signUpTextView.setText(signUpSpanString, TextView.BufferType.SPANNABLE)
        signUpTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun onLoginClick(v: View) {
        // The keyboard is hidden first. The connectivity check then runs before any field is read,
        // so a tap while offline only shows a toast.
        hideSoftInput(v)

        if (!NetworkUtil.isInternetConnected(this)) {
            showToast(getString(R.string.no_connection))
            return
        }

        val loginRequest = UserLoginRequest().apply {
            username = editUsername.text.toString()
            password = editPassword.text.toString()
        }

        // The fields are checked in order, so with both empty only the username error is shown. In
        // that case no request is sent and no progress dialog appears.
        if (loginRequest.username == null || loginRequest.username!!.isEmpty()) {
            showToast(getString(R.string.err_username), Toast.LENGTH_SHORT)
            return
        }

        if (loginRequest.password == null || loginRequest.password!!.isEmpty()) {
            showToast(getString(R.string.err_password), Toast.LENGTH_SHORT)
            return
        }

        // This dialog is hidden as the first step of both onResponse and onFailure, so it closes
        // whatever the outcome.
        showProgressDialog(R.string.signing_in)

        // Retrofit on Android delivers these callbacks on the main thread, so dialogs and toasts
        // can be shown directly from them.
        ApiRetrofit.createService(ApiService::class.java)
                .postLogin(loginRequest)
                .enqueue(object : Callback<UserLoginResponse> {
                    override fun onResponse(call: Call<UserLoginResponse>, response: Response<UserLoginResponse>) {
                        hideProgressDialog()
                        try {

                            // Only 200 and 201 count as success. A success with an empty body
                            // throws inside the try, and the catch below shows that exception's
                            // message in the error dialog.
                            when (response.code()) {
                                200,
                                201 -> {
                                    val loginResponse = response.body()
                                            ?: throw WebServiceException("Something went wrong. Please contact the Northwind team.", 500)
                                    saveBranchDetail(loginResponse)
                                }
                                // A 503 reply is parsed as ErrorResponse. Its message, or the
                                // fixed fallback text, goes to offlineMode instead of an error
                                // dialog.
                                503 -> {
                                    val errorBody = response.errorBody()?.string()
                                    val errorResponse = GsonBuilder().create().fromJson(errorBody, ErrorResponse::class.java)
                                    offlineMode(errorResponse.message ?: "App status is in-active, Contact administrator")
                                }
                                else -> {
                                    // If there is no error body, Gson yields null and reading
                                    // message throws. The catch below then shows the exception
                                    // message or the fallback text.
                                    val errorBody = response.errorBody()?.string()
                                    val errorResponse = GsonBuilder().create().fromJson(errorBody, ErrorResponse::class.java)
                                    this@LoginActivity.showErrorDialog(getString(R.string.err_title_login_failed), errorResponse.message
                                            ?: "Something went wrong. Please contact the Northwind team.")
                                }
                            }

                        } catch (e: Exception) {
                            this@LoginActivity.showErrorDialog(getString(R.string.err_title_login_failed), e.message
                                    ?: "Something went wrong. Please contact the Northwind team.")
                        }
                    }

                    override fun onFailure(call: Call<UserLoginResponse>, t: Throwable) {
                        hideProgressDialog()

                        // The throwable is cast to Exception and passed to
                        // ServiceValidationUtil.validateApiException with a fallback message and
                        // code 500. The message of the returned exception fills the dialog.
                        val e = ServiceValidationUtil.validateApiException(t as Exception, "Something went wrong. Try again", 500)
                        this@LoginActivity.showErrorDialog(getString(R.string.err_title_login_failed), e.message
                                ?: "Something went wrong. Try again")
                    }

                })
    }


    private fun saveBranchDetail(response: UserLoginResponse) {
        // receiveMessage runs on the main looper, so navigation and toasts happen on the UI thread
        // even though the saving work runs on a plain Thread.
        val handler = Handler(Looper.getMainLooper(), object : MyHandlerCallback(this) {
            override fun receiveMessage(msg: Message) {
                if (isSuccess) {
                    // go to merchant homepage with saved data
                    HomePageActivity.navigateTo(this@LoginActivity)
                } else {
                    showToastMessage(message)
                }
            }
        })

        Thread(Runnable {
            // The bundle is attached to the message before the work starts and filled afterwards.
            // SUCCESS is set only if every step completes; otherwise MESSAGE holds the exception
            // text.
            val bundle = Bundle()
            val msg = handler.obtainMessage().apply { data = bundle }
            try {

                // A missing branchData throws with code 500. A missing id or companyId throws with
                // code 404 and "Branch Details not found". In each of these cases nothing is
                // written.
                val branchData = response.branchData
                        ?: throw WebServiceException("Something went wrong. Try again", 500)

                val branchID = branchData.id ?: throw WebServiceException("Branch Details not found", 404)
                val companyID = branchData.companyId ?: throw WebServiceException("Branch Details not found", 404)

                // The preferences are saved before the database row. If the database save throws,
                // the token and is_user_logged_in are already stored while the callback receives
                // the failure message.
                mPrefManager.editor
                        .putString("token", response.token)
                        .putInt("branch_id", branchID)
                        .putInt("company_id", companyID)
                        .putBoolean("is_user_logged_in", true)
                        .apply()

                // The branch fields are copied into a new BranchDetail. brandLogo and brandName
                // stay null when the branch has no company.
                val branchDetail = BranchDetail().apply {
                    id = branchID
                    companyId = companyID
                    username = branchData.username
                    branchName = branchData.branchName
                    branchLocation = branchData.branchLocation
                    branchPhone = branchData.branchPhone
                    brandLogo = branchData.company?.brandLogo
                    brandName = branchData.company?.brandName
                    mapLatitude = branchData.mapLatitude
                    mapLongitude = branchData.mapLongitude
                }
                appDatabase.userDao().saveBranchDetail(branchDetail)

                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                bundle.putString("MESSAGE", e.message)
            }
            // The message is sent after both the success and the failure path, so receiveMessage
            // runs once per call.
            handler.sendMessage(msg)
        }).start()
    }
}

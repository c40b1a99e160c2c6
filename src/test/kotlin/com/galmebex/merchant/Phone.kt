package com.galmebex.merchant

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galmebex.merchant.dao.preferences.SharedPreferenceManager
import com.galmebex.merchant.helper.SingletonHolder
import com.galmebex.merchant.network.CustomAuthenticatorV2
import com.galmebex.merchant.service.MyMessagingService
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.api.ApiStub
import java.io.File
import java.time.Duration

/**
 * The host's part when the app runs under Robolectric, as a phone would run it: it starts the activities the
 * app asks for and keeps their back stack, hands results back, and passes on a user's taps and typing, a
 * camera's scan and a push message. Everything it shows comes from the app itself.
 */
class Phone(val api: ApiStub = Server.fresh()) {
    val app: Application = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private var toastsSeen = 0
    private val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))

    init {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        // The phone has a camera app, and its public folders (DCIM) are on its external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath())
        android.content.ComponentName("com.android.camera", "com.android.camera.Camera").let { camera ->
            shadowOf(app.packageManager).addActivityIfNotPresent(camera)
            shadowOf(app.packageManager).addIntentFilterForActivity(camera,
                android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        // Each phone is a new app process: the process-wide token authenticator reads this app's preferences.
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(CustomAuthenticatorV2)?.let {
            CustomAuthenticatorV2::class.java.getDeclaredField("sharedPreferences").apply { isAccessible = true }.set(it, SharedPreferenceManager(app))
        }
    }

    val activity: Activity get() = stack.last().get()

    /** Intents the app handed to other apps (dialer, maps, browser), oldest first. */
    val outside = mutableListOf<Intent>()

    /** True once the app has finished every activity. */
    val closed: Boolean get() = stack.isEmpty()

    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): Phone {
        start(intent)
        return settle()
    }

    /** Runs the main looper until the app and the server have been quiet for a while. */
    fun settle(quietMs: Long = 300, maxMs: Long = 15_000): Phone {
        val until = System.currentTimeMillis() + maxMs
        var quietSince = System.currentTimeMillis()
        var clock = quietSince
        while (System.currentTimeMillis() < until) {
            val looper = shadowOf(Looper.getMainLooper())
            val busy = !looper.isIdle || api.busy() || working() || follow()
            // The phone's clock keeps pace with real time, so what the app posts with a delay comes due.
            val now = System.currentTimeMillis()
            looper.idleFor(Duration.ofMillis(now - clock))
            clock = now
            // The screen is redrawn as a display would, so what moves on draw (a drawer sliding) moves on.
            stack.lastOrNull()?.get()?.window?.decorView?.draw(frame)
            looper.idle()
            if (busy) quietSince = System.currentTimeMillis()
            else if (System.currentTimeMillis() - quietSince > quietMs) break
            Thread.sleep(20)
        }
        return this
    }

    /** True while another thread runs the app's code or one of its HTTP calls (a slow start leaves the server idle). */
    private fun working() = Thread.getAllStackTraces().any { (t, stack) ->
        t !== Thread.currentThread() && (t.name.startsWith("OkHttp http") || stack.any { it.className.startsWith("com.galmebex.merchant.") } ||
            // A call handed to OkHttp's dispatcher thread before that thread takes it up.
            t.name == "OkHttp Dispatcher" && t.state == Thread.State.RUNNABLE)
    }

    /** Starts what the app asked for and drops what it finished; true when anything changed. */
    private fun follow(): Boolean {
        var changed = false
        // Robolectric hands the newest first; a stack of activities started at once is started bottom first.
        generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed().forEach {
            start(it)
            changed = true
        }
        while (stack.isNotEmpty() && activity.isFinishing) {
            val done = stack.removeAt(stack.size - 1)
            val finished = done.get()
            done.pause().stop().destroy()
            stack.lastOrNull()?.let {
                val request = finished.intent
                shadowOf(it.get()).receiveResult(request, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
                it.restart().resume()
            }
            changed = true
        }
        return changed
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        val clearTask = intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0
        val className = intent.component?.className ?: return run { outside += intent }
        if (clearTask) {
            stack.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
            stack.clear()
        } else stack.lastOrNull()?.pause()?.stop()
        val type = Class.forName(className, true, app.classLoader) as Class<Activity>
        stack += Robolectric.buildActivity(type, intent).setup()
    }

    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The windows on screen, bottom first: the activity, then each dialog over it. */
    private fun windows(): List<View> = listOf(activity.window.decorView) + dialogs().map { it.window!!.decorView } +
        WindowManagerGlobal.getInstance().windowViews.filter { it.javaClass.name.endsWith("PopupDecorView") && it.isShown }

    fun view(name: String, roots: List<View> = windows().reversed()): View? {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        // What is in sight comes first: a pager lays its other pages out beside the one shown.
        for (seen in listOf<(View) -> Boolean>({ it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) }, { it.isShown }))
        for (root in roots) {
            if (id != 0) find(root) { it.id == id && seen(it) }?.let { return it }
            find(root) { seen(it) && it.contentDescription?.toString() == name }?.let { return it }
            find(root) { it is TextView && seen(it) && it.text.toString().trim() == name }?.let { return it }
        }
        return null
    }

    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    fun tap(name: String): Phone {
        var view: View? = view(name) ?: error("nothing on screen is called or says \"$name\"\n${texts()}")
        // A row of a list (a popup menu's) is picked through its list.
        generateSequence(view) { it.parent as? View }.zipWithNext().firstOrNull { it.second is AdapterView<*> }?.let { (row, list) ->
            (list as AdapterView<*>).run { getPositionForView(row).let { performItemClick(row, it, getItemIdAtPosition(it)) } }
            return settle()
        }
        while (view != null && !view.isClickable) view = view.parent as? View
        checkNotNull(view) { "\"$name\" can't be tapped" }.performClick()
        return settle()
    }

    fun type(name: String, text: String): Phone {
        // A compound field (a view holding an EditText) takes the typing in its EditText.
        (view(name)?.let { v -> find(v) { it is EditText } } as? EditText ?: error("no field \"$name\"")).setText(text)
        return settle()
    }

    /** Taps [name] in the smallest part of the screen (a list row, say) that also shows [text]. */
    fun tapIn(text: String, name: String): Phone {
        var row = view(text)
        while (row != null && view(name, listOf(row)) == null) row = row.parent as? View
        var target: View? = row?.let { view(name, listOf(it)) } ?: error("no \"$name\" next to \"$text\"\n${texts()}")
        while (target != null && !target.isClickable) target = target.parent as? View
        checkNotNull(target) { "\"$name\" can't be tapped" }.performClick()
        return settle()
    }

    /** Taps the link (a clickable span) over [text] in a text on screen, as a finger on it would. */
    fun tapLink(text: String): Phone {
        for (root in windows().reversed()) {
            val view = find(root) { it is TextView && it.isShown && it.text.contains(text) } as TextView? ?: continue
            val at = view.text.indexOf(text)
            val span = (view.text as? Spanned)?.getSpans(at, at + text.length, ClickableSpan::class.java)?.lastOrNull() ?: continue
            span.onClick(view)
            return settle()
        }
        error("no link \"$text\" on screen\n${texts()}")
    }

    /** Drags a finger down the named pull-to-refresh view from its top, as a user pulls a list to refresh it. */
    fun pull(name: String): Phone {
        val v = view(name) as? SwipeRefreshLayout ?: error("no pull-to-refresh view \"$name\" on screen\n${texts()}")
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, v.width / 2f, y, 0)
            .also { v.dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, 1f)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, i * v.height / 10f)
        touch(MotionEvent.ACTION_UP, v.height.toFloat())
        check(v.isRefreshing) { "the pull on \"$name\" started no refresh" }
        // The layout calls its listener when the spinner's animation ends on a drawn frame, and no frame is drawn here.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(v) as SwipeRefreshLayout.OnRefreshListener?)?.onRefresh()
        return settle()
    }

    fun back(): Phone {
        dialogs().lastOrNull()?.onBackPressed() ?: activity.onBackPressed()
        return settle()
    }

    /** Turns the phone: the activity on top is made anew from its saved state, as a rotation does. */
    fun rotate(): Phone {
        stack.last().recreate()
        return settle()
    }

    /** Answers the activity's last permission request as the system's dialog would (a denial leaves a rationale due). */
    fun allow(grant: Boolean = true): Phone {
        val request = shadowOf(activity).lastRequestedPermission ?: error("no permission was asked for")
        val perms = request.requestedPermissions
        if (grant) shadowOf(app).grantPermissions(*perms)
        else perms.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        val result = IntArray(perms.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // The system's prompt is a window over the app: the activity pauses under it, gets the answer, then resumes.
        stack.last().pause()
        // As the system's answer does, it ends the pending request, so the app may ask again (else a new ask is cancelled at once).
        Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.setBoolean(activity, false)
        activity.onRequestPermissionsResult(request.requestCode, perms, result)
        stack.last().resume()
        return settle()
    }

    fun deny(): Phone = allow(false)

    /** Hands a scanned code to the visible scanner's ResultHandler, as the camera would. */
    fun scan(text: String): Phone {
        val scanner = find(activity.window.decorView) { it is ZXingScannerView } ?: error("no scanner on screen")
        val field = ZXingScannerView::class.java.getDeclaredField("mResultHandler").apply { isAccessible = true }
        val handler = field.get(scanner) as ZXingScannerView.ResultHandler
        handler.handleResult(Result(text, null, null, BarcodeFormat.QR_CODE))
        return settle()
    }

    /** Delivers a push message to the app's messaging service, as the push service would. */
    fun push(data: Map<String, String>): Phone {
        val service = Robolectric.buildService(MyMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("push@stand-in").setData(data).build())
        return settle()
    }

    /** Taps the [n]-th system notification still shown (oldest first), as the system would: starts its content intent's activities. */
    fun notification(n: Int): Phone {
        val manager = app.getSystemService(android.app.NotificationManager::class.java)
        val shown = shadowOf(manager).activeNotifications.sortedBy { it.postTime }
        val posted = shown.getOrNull(n) ?: error("no notification $n: ${shown.size} shown")
        if (posted.notification.flags and android.app.Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(posted.tag, posted.id)
        posted.notification.contentIntent.send() // its saved intents, started as from outside the app
        return settle()
    }

    /** Answers the camera app the app opened: saves a picture where the app asked (EXTRA_OUTPUT) and returns RESULT_OK. */
    fun photo(): Phone {
        val intent = outside.lastOrNull { it.action == android.provider.MediaStore.ACTION_IMAGE_CAPTURE } ?: error("no camera was opened")
        val uri = intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT) ?: error("no place for the picture")
        android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).mkdirs()
        val picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        // Written through the app's provider; the stream is closed, not the descriptor (Robolectric can't close that on JDK 17).
        java.io.FileOutputStream(app.contentResolver.openFileDescriptor(uri, "w")!!.fileDescriptor).use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
        return settle()
    }

    /** The texts on screen, the activity's first, then each dialog's, then any new toast. */
    fun texts(): String {
        val lines = mutableListOf(if (closed) "[app closed]" else "[${activity.javaClass.simpleName}]")
        if (!closed) windows().forEach { collect(it, lines) }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount()
            lines += "toast: ${ShadowToast.getTextOfLatestToast()}"
        }
        return lines.joinToString("\n")
    }

    /** The texts shown inside the view called [name] (one list of several, say). */
    fun textsIn(name: String): String =
        mutableListOf<String>().also { collect(view(name) ?: error("nothing on screen is called \"$name\""), it) }.joinToString("\n")

    private fun collect(view: View, lines: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView) {
            val text = view.text?.toString().orEmpty().ifEmpty { view.hint?.let { "($it)" }.orEmpty() }
            if (text.isNotBlank()) lines += text
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), lines)
    }

    /** Draws what the screen shows into a PNG. */
    fun screenshot(file: File) {
        file.parentFile?.mkdirs()
        if (closed) { // a closed app leaves the screen blank
            val blank = app.resources.displayMetrics.let { Bitmap.createBitmap(it.widthPixels, it.heightPixels, Bitmap.Config.ARGB_8888) }
            blank.eraseColor(Color.BLACK)
            file.outputStream().use { blank.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        for (dialog in dialogs()) {
            val decor = dialog.window!!.decorView
            canvas.drawColor(Color.argb(100, 0, 0, 0))
            canvas.save()
            canvas.translate((root.width - decor.width) / 2f, (root.height - decor.height) / 2f)
            decor.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** One API stand-in for the whole test JVM, at one URL; each phone starts it anew from its seed. */
object Server {
    private var stub: ApiStub? = null
    private var port = 0

    init {
        // A phone's VM is Dalvik, and Retrofit reads that once to hand its callbacks to the main thread.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
    }

    fun fresh(seed: File = File("stubs/seed.json")): ApiStub {
        stub?.stop()
        val next = ApiStub(seed)
        val url = next.start(port)
        port = java.net.URI(url).port
        System.setProperty("api.base.url", url)
        stub = next
        return next
    }
}

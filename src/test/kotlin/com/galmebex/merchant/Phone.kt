package com.galmebex.merchant

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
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

/**
 * The host's part when the app runs under Robolectric, as a phone would run it: it starts the activities the
 * app asks for and keeps their back stack, hands results back, and passes on a user's taps and typing, a
 * camera's scan and a push message. Everything it shows comes from the app itself.
 */
class Phone(val api: ApiStub = Server.fresh()) {
    val app: Application = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private var toastsSeen = 0

    init {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
    }

    val activity: Activity get() = stack.last().get()

    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): Phone {
        start(intent)
        return settle()
    }

    /** Runs the main looper until the app and the server have been quiet for a while. */
    fun settle(quietMs: Long = 300, maxMs: Long = 15_000): Phone {
        val until = System.currentTimeMillis() + maxMs
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < until) {
            val looper = shadowOf(Looper.getMainLooper())
            val busy = !looper.isIdle || api.busy() || follow()
            looper.idle()
            if (busy) quietSince = System.currentTimeMillis()
            else if (System.currentTimeMillis() - quietSince > quietMs) break
            Thread.sleep(20)
        }
        return this
    }

    /** Starts what the app asked for and drops what it finished; true when anything changed. */
    private fun follow(): Boolean {
        var changed = false
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            start(next)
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
        val className = intent.component?.className ?: return
        if (clearTask) {
            stack.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
            stack.clear()
        } else stack.lastOrNull()?.pause()?.stop()
        val type = Class.forName(className, true, app.classLoader) as Class<Activity>
        stack += Robolectric.buildActivity(type, intent).setup()
    }

    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The windows on screen, bottom first: the activity, then each dialog over it. */
    private fun windows(): List<View> = listOf(activity.window.decorView) + dialogs().map { it.window!!.decorView }

    fun view(name: String): View? {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        for (root in windows().reversed()) {
            if (id != 0) root.findViewById<View>(id)?.takeIf { it.isShown }?.let { return it }
            find(root) { it.isShown && it.contentDescription?.toString() == name }?.let { return it }
            find(root) { it is TextView && it.isShown && it.text.toString().trim() == name }?.let { return it }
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
        while (view != null && !view.isClickable) view = view.parent as? View
        checkNotNull(view) { "\"$name\" can't be tapped" }.performClick()
        return settle()
    }

    fun type(name: String, text: String): Phone {
        (view(name) as? EditText ?: error("no field \"$name\"")).setText(text)
        return settle()
    }

    fun back(): Phone {
        dialogs().lastOrNull()?.onBackPressed() ?: activity.onBackPressed()
        return settle()
    }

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

    /** The texts on screen, the activity's first, then each dialog's, then any new toast. */
    fun texts(): String {
        val lines = mutableListOf("[${activity.javaClass.simpleName}]")
        windows().forEach { collect(it, lines) }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount()
            lines += "toast: ${ShadowToast.getTextOfLatestToast()}"
        }
        return lines.joinToString("\n")
    }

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
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** One API stand-in for the whole test JVM, at one URL; each phone starts it anew from its seed. */
object Server {
    private var stub: ApiStub? = null
    private var port = 0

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

/*
 * Scans QR codes with the camera and opens UserGiftActivity with each decoded text in the
 * "qr_code" extra. The scanner view is built in onCreateView and runs only between onResume and
 * onPause. The fragment registers itself as the result handler each time the camera starts. On M
 * and above the camera permission is requested once the host activity exists. The answer either
 * hides layoutDenied or leads to a rationale dialog or the denied layout, and the resume path, the
 * permission callback and the dialog's cancel button all set that same view.
 */
package com.galmebex.merchant.ui.redeem

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.Result
import com.galmebex.merchant.R
import com.galmebex.merchant.ui.base.BaseFragment
import com.galmebex.merchant.ui.gift.redeem.UserGiftActivity
import com.galmebex.merchant.utils.PermissionUtil
import me.dm7.barcodescanner.zxing.ZXingScannerView

class RedeemFragment : BaseFragment(), ZXingScannerView.ResultHandler {
    private lateinit var mScannerView: ZXingScannerView
    private lateinit var layoutDenied: ViewGroup
    private lateinit var frameLayout: FrameLayout
    private lateinit var layoutCoordinator: CoordinatorLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.redeem_fragment, container, false)
        frameLayout = view.findViewById(R.id.frame_container)
        // Each inflated view gets a new scanner as a child of the frame container, and the other
        // lifecycle methods reach it only through mScannerView.
        mScannerView = ZXingScannerView(context)
        frameLayout.addView(mScannerView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onResume and the permission callback both change layoutDenied, so it must be bound here
        // before the fragment resumes.
        layoutCoordinator = requireView().findViewById(R.id.layout_coordinator)
        layoutDenied = requireView().findViewById(R.id.layout_denied)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            // The prompt appears only when the permission is missing; if it is already granted,
            // onResume starts the camera with no prompt.
            if (!PermissionUtil.hasPermission(context as Activity, Manifest.permission.CAMERA))
                requestCameraPermission()
    }

    override fun onResume() {
        super.onResume()
        // Below M the permission is granted at install time, so the else branch starts the camera
        // without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission the camera is not started here; once it is granted, the
            // resume that follows the system's prompt starts it.
            if (PermissionUtil.hasPermission(context as Activity, Manifest.permission.CAMERA)) {
                layoutDenied.visibility = View.GONE
                startCamera()
            }
        } else
            startCamera()
    }

    private fun requestCameraPermission() {
        // 101: camera permission request code
        requestPermissions(arrayOf(Manifest.permission.CAMERA), 101)
    }

    private fun startCamera() {
        mScannerView.setResultHandler(this) // Register resultHandler
        mScannerView.startCamera() // Start camera
    }

    override fun onPause() {
        super.onPause()
        // Stopping here pairs with the start in onResume, so when the user comes back from
        // UserGiftActivity the fragment resumes and scanning starts again.
        mScannerView.stopCamera() // Stop camera on pause
    }

    override fun handleResult(rawResult: Result) {
        Log.v(TAG, rawResult.getText()) // Prints scan results
        Log.v(TAG, rawResult.getBarcodeFormat().toString()) // Prints the scan format (qrcode, pdf417 etc.)
        // When baseActivity is null the scan is only logged and nothing is opened.
        if (baseActivity != null) {
            val intent = Intent(baseActivity!!, UserGiftActivity::class.java)
            intent.putExtra("qr_code", rawResult.getText())
            startActivity(intent)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            layoutDenied.visibility = View.GONE
            // The resume that follows the system's prompt starts the camera; starting it here too
            // would open it twice. It starts here only when no resume follows.
            if (isResumed) startCamera()
        } else {
            // This is true after an ordinary denial and false once the user has chosen not to be
            // asked again, so a permanent denial goes straight to the denied layout.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                            context as Activity,
                            Manifest.permission.CAMERA)) {
                val alertDialog = AlertDialog.Builder(baseActivity!!)
                        .setTitle("Permission Required")
                        .setMessage(R.string.permission_rationale)
                        .setPositiveButton(R.string.retry) { _, _ -> requestCameraPermission() }
                        .setNegativeButton(R.string.cancel) { _, _ -> layoutDenied.visibility = View.VISIBLE }
                        .create()
                // With cancel and outside touches disabled, the user must press a button: retry
                // asks again, and cancel shows the denied layout.
                alertDialog.setCancelable(false)
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.show()
            } else
                layoutDenied.visibility = View.VISIBLE
        }
    }

    private fun showSnackBarMessage(msg: String) {
        val snackbar = Snackbar
                .make(layoutCoordinator, msg, Snackbar.LENGTH_INDEFINITE)
        // The snackbar's own text view is found by the Material library's snackbar_text id and its
        // text is set to white.
        snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
        snackbar.show()
    }

    companion object {
        const val TAG = "RedeemFragment"
        fun newInstance(): RedeemFragment {
            return RedeemFragment()
        }
    }
}

/*
 * Scans a code with the camera and hands its text to UserGiftActivity. onCreate builds the scanner
 * view and, on Android M and above, asks for the camera permission when it isn't held. onResume
 * starts the camera once the permission is held, and onPause stops it, so the camera runs only
 * while the screen is in the foreground. After a denial, a rationale dialog lets the user ask
 * again, or the denied layout appears; its button opens the app settings. Coming back from
 * settings passes through onResume, which checks the permission again.
 */
package com.galmebex.merchant.ui.redeem

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import com.google.zxing.Result
import com.galmebex.merchant.R
import com.galmebex.merchant.extension.gotoApplicationSetting
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.ui.gift.redeem.UserGiftActivity
import com.galmebex.merchant.utils.PermissionUtil
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * Activity to Scan QR Code and fetch Barcode
 * Should Check if CAMERA Permission is allowed or not
 */
class RedeemActivity : BaseActivity(), ZXingScannerView.ResultHandler {

    companion object {
        private const val TAG = "RedeemActivity"
    }

    private lateinit var mScannerView: ZXingScannerView
    private lateinit var frameLayout: FrameLayout
    /**
     * Overlay shown after the camera permission is refused. It is hidden again whenever the
     * permission turns out to be granted.
     */
    private lateinit var layoutDenied: ViewGroup
    private lateinit var layoutCoordinator: CoordinatorLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redeem)
        setStatusLightMode()
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(toolbar)
        frameLayout = findViewById(R.id.frame_container)
        mScannerView = ZXingScannerView(this)
        frameLayout.addView(mScannerView)
        layoutCoordinator = findViewById(R.id.layout_coordinator)
        layoutDenied = findViewById(R.id.layout_denied)
        findViewById<AppCompatButton>(R.id.btn_turn_on).setOnClickListener { onClickTurnOn() }
        // Below M the permission is granted at install time, so only M and above ask at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                requestCameraPermission()
            }
        }
    }

    /**
     * Method to view application info
     */
    private fun onClickTurnOn() {
        // Returning from the settings screen triggers onResume, which hides the denied layout and
        // starts the camera if the permission was turned on there.
        gotoApplicationSetting()
    }


    override fun onResume() {
        super.onResume()

        // On M and above with no permission, nothing starts here. The request made in onCreate, or
        // the dialog's Retry, decides what happens next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                layoutDenied.visibility = View.GONE
                startCamera()
            }
        } else {
            startCamera()
        }
    }

    /**
     * Method to request camera permission
     */
    private fun requestCameraPermission() {
        requestPermissions(arrayOf(Manifest.permission.CAMERA), 101)
    }


    private fun startCamera() {
        // Scan results reach handleResult through this handler once the camera is running.
        mScannerView.setResultHandler(this) // Register ourselves as a handler for scan results.
        mScannerView.startCamera() // Start camera.
    }


    override fun onPause() {
        super.onPause()
        mScannerView.stopCamera() // Stop camera on pause.
    }

    override fun handleResult(rawResult: Result) {
        Log.v(TAG, rawResult.text) // Prints scan results.
        Log.v(TAG, rawResult.barcodeFormat.toString()) // Prints the scan format (qrcode, pdf417 etc.)

        // The scanned text goes to UserGiftActivity as the "qr_code" extra. finish() removes this
        // screen from the back stack, so Back from there skips the scanner.
        val intent = Intent(this, UserGiftActivity::class.java)
        intent.putExtra("qr_code", rawResult.text)

        startActivity(intent)
        finish()

    }

    /**
     * An empty grantResults, as when the request is interrupted, counts as a denial.
     * shouldShowRequestPermissionRationale is true after an ordinary denial and false once the
     * user has chosen not to be asked again. That choice decides between showing the dialog and
     * showing the denied layout.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //If camera permission granted
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            layoutDenied.visibility = View.GONE
            startCamera()
        }else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            //When permission is denied but rationale needs to be provided
            val alertDialog = AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .setMessage(R.string.permission_rationale)
                    .setPositiveButton(R.string.retry, DialogInterface.OnClickListener { _, _ -> requestCameraPermission() })
                    .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { _, _ ->
                        layoutDenied.visibility = View.VISIBLE
                    })
                    .create()
            // The dialog can't be dismissed by Back or an outside tap, so the user must pick Retry
            // or Cancel. Either choice leaves the screen in a known state.
            alertDialog.setCancelable(false)
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()

        }else {
            layoutDenied.visibility = View.VISIBLE
        }
    }

}

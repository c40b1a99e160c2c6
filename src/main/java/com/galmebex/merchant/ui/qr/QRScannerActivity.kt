package com.galmebex.merchant.ui.qr

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import com.google.zxing.Result
import com.galmebex.merchant.R
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.ui.transaction.add.TransactionDetail
import com.galmebex.merchant.utils.PermissionUtil
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * The QR Scanner Activity
 * Can be used to scan the QR Code
 */
class QRScannerActivity : BaseActivity(), ZXingScannerView.ResultHandler {

    companion object {
        private const val TAG = "QRScannerActivity"
        /**
         * These keys are shared with callers, both for the launch extras and for the returned
         * result.
         */
        const val TRANSACTION_DETAIL = "transaction_detail"
        const val ID_KEY = "id_key"
        const val TITLE = "title_key"
        const val DEAL_TYPE = "deal_type"
        const val QR_CODE = "qr_code"
    }


    private var mTransactionDetail: TransactionDetail? = null
    private var mId: Int = 0
    private var mType: Int = 0
    private var mTitle: String? = null
    private lateinit var mScannerView: ZXingScannerView
    private lateinit var frameLayout: FrameLayout
    // Set once the camera permission has been asked for: the resume that follows the system's
    // prompt doesn't ask again, and after a denial the rationale dialog's Retry is what asks.
    private var permissionRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanner)
        setStatusLightMode()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        frameLayout = findViewById(R.id.frame_container)
        mScannerView = ZXingScannerView(this)
        frameLayout.addView(mScannerView)

        // If no extras were passed, mId and mType stay 0 and mTitle stays null. If extras exist
        // but have no title, the default title is used.
        intent?.extras?.apply {
            mTransactionDetail = getParcelable(TRANSACTION_DETAIL)
            mId = getInt(ID_KEY, 0)
            mType = getInt(DEAL_TYPE, 0)
            mTitle = getString(TITLE, "Scan QR Code")
        }
        findViewById<Toolbar>(R.id.toolbar).title = mTitle


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(TRANSACTION_DETAIL, mTransactionDetail)
    }

    override fun onResume() {
        super.onResume()
        // Before API 23 the camera permission is granted at install time, so the camera can start
        // without a runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                mScannerView.setResultHandler(this) // Register ourselves as a handler for scan results.
                mScannerView.startCamera() // Start camera on resume.
            } else if (!permissionRequested) {
                requestPermission()
            }
        } else {
            mScannerView.setResultHandler(this) // Register ourselves as a handler for scan results.
            mScannerView.startCamera() // Start camera on resume.
        }

    }

    private fun requestPermission() {
        permissionRequested = true
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),
                10)
    }

    override fun onPause() {
        super.onPause()
        mScannerView.stopCamera() // Stop camera on pause.

    }

    override fun handleResult(rawResult: Result) {
        val scanResult = rawResult.text
        Log.v(TAG, scanResult) // Prints scan results.

        Log.v(TAG, rawResult.barcodeFormat.toString()) // Prints the scan format (qrcode, pdf417 etc.)

        // The scanner stops delivering results after each decode until this re-registers the
        // handler.
        mScannerView.resumeCameraPreview(this)
        // With no TransactionDetail passed in, nothing is updated. The scan is still returned
        // under QR_CODE.
        mTransactionDetail?.apply {
            qrCode = scanResult
        }

        val intent = Intent()
        intent.putExtra(TRANSACTION_DETAIL, mTransactionDetail)
        intent.putExtra(QR_CODE, scanResult)
        intent.putExtra(ID_KEY, mId)
        intent.putExtra(DEAL_TYPE, mType)

        // The result must be set before the activity closes so the caller receives RESULT_OK with
        // these extras.
        setResult(Activity.RESULT_OK, intent)

        closeActivity()
    }

    /**
     * Method that tells whether a rationale should be shown to the user for the camera permission
     */
    private fun provideRationale(): Boolean {

        val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
        if (showRationale)
            return true
        return false
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 10 must match the request code used in requestPermission(). Results with any other code
        // are ignored.
        if (requestCode == 10) {
            // grantResults can be empty when the request is interrupted, so check that before
            // reading index 0.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The resume that follows the system's prompt starts the camera; starting it here
                // too would open it twice. It starts here only when no resume follows.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    mScannerView.setResultHandler(this) // Register ourselves as a handler for scan results.
                    mScannerView.startCamera() // Start camera
                }
            } else {
                // This is false once the user has chosen not to be asked again. In that case no
                // dialog is shown and the activity finishes.
                if (provideRationale()) {
                    //When permission is denied but rationale needs to be provided
                    val alertDialog = AlertDialog.Builder(this)
                            .setTitle("Permission Required")
                            .setMessage(R.string.permission_rationale)
                            .setPositiveButton(R.string.retry, DialogInterface.OnClickListener { _, _ -> requestPermission() })
                            .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { _, _ ->
                                showToastMessage("Enable camera permission to read QR Code")
                                finish()
                            })
                            .create()
                    // A non-cancellable dialog forces a choice: Retry asks again, and Cancel
                    // finishes the activity.
                    alertDialog.setCancelable(false)
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.show()
                } else {
                    //When user made permanent denial
                    showToastMessage("Enable camera permission to read QR Code")
                    finish()
                }

            }
        }
    }
}

/*
 * Collects a support request made of a type from a radio group, a message and an optional image,
 * and submits it to the server on a background thread. The image comes from the gallery or the
 * camera, each behind a runtime permission check that can loop back through
 * onRequestPermissionsResult. The chosen file's path is kept in imagePath, and
 * invalidateAttachment mirrors it in the attachment card. On save the form is validated, the file
 * is Base64-encoded into the request, and callCreateSupport posts the outcome to
 * CreateSupportHandler on the main looper.
 */
package com.galmebex.merchant.ui.support.add

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider

import com.galmebex.merchant.R
import com.galmebex.merchant.custom.CardButton
import com.galmebex.merchant.custom.FormEditText
import com.galmebex.merchant.dao.api.ApiService
import com.galmebex.merchant.dao.model.support.CreateSupportRequest
import com.galmebex.merchant.extension.gotoApplicationSetting
import com.galmebex.merchant.extension.hideSoftInput
import com.galmebex.merchant.network.ApiRetrofit
import com.galmebex.merchant.ui.base.BaseActivity
import com.galmebex.merchant.utils.DateTimeUtil
import com.galmebex.merchant.utils.FileValidation
import com.galmebex.merchant.utils.PermissionUtil
import com.galmebex.merchant.utils.ServiceValidationUtil

import java.io.File

class AddSupportActivity : BaseActivity() {

    private lateinit var rgSupport: RadioGroup
    private lateinit var editMessage: FormEditText
    private lateinit var layoutAttachment: ViewGroup
    private lateinit var clearAttachment: ImageView

    /**
     * Absolute path of the current attachment, or null when there is none. openCamera sets it
     * before a capture, the gallery and document results set it, and the clear button and a
     * cancelled capture reset it. onClickSave and invalidateAttachment read it.
     */
    private var imagePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_support)
        setStatusLightMode()

        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(toolbar)

        rgSupport = findViewById(R.id.rg_support)
        editMessage = findViewById(R.id.edit_message)
        layoutAttachment = findViewById(R.id.card_attached)
        // Clearing hides the card directly, which has the same effect as invalidateAttachment with
        // a null path.
        clearAttachment = findViewById<AppCompatImageView>(R.id.clear_attachment).apply {
            setOnClickListener {
                imagePath = null
                layoutAttachment.visibility = View.GONE
            }
        }

        findViewById<CardButton>(R.id.btn_save).setOnClickListener {
            onClickSave(it)
        }

        findViewById<AppCompatTextView>(R.id.btn_upload).setOnClickListener {
            onClickImage()
        }
    }

    private fun onClickSave(v: View) {
        hideSoftInput(this, v)
        editMessage.setError(null)

        // checkedRadioButtonId is -1 when nothing is checked, so any non-positive id means no type
        // was chosen.
        val typeId = rgSupport.checkedRadioButtonId
        if (typeId <= 0) {
            showToastMessage("Please select support type")
            return
        }

        val message = editMessage.text.toString()
        // Only an empty string is rejected; a message made only of spaces passes.
        if (message.isEmpty()) {
            editMessage.setError("Please fill in the support message.")
            return
        }

        val request = CreateSupportRequest().apply {
            // The type sent is the visible label of the checked button. The subject compares that
            // label exactly and case-sensitively, so "Report an issue" gives "Issue has been
            // reported", and a label such as "Feedback" gives "Feedback has been submitted".
            val rbType = rgSupport.findViewById<RadioButton>(typeId)
            messageType = rbType.text.toString()
            subject = if (messageType?.contentEquals("Report an issue") == true) {
                "Issue has been reported"
            } else {
                "$messageType has been submitted"
            }
            this.message = message
        }

        // Verify Attachment Image
        try {
            // Any failure while encoding, including the converted out-of-memory case, stops the
            // save with a toast, and no request is sent.
            if (imagePath != null) {
                val attachment = File(imagePath!!)
                request.attachment = encodeString(attachment.absolutePath)
                // The extension is the text after the last dot, so IMG_1.jpg gives "jpg" and a
                // path with no dot gives an empty string.
                request.fileType = attachment.extension
            }
        } catch (e: Exception) {
            showToastMessage(e.message ?: "Something went wrong. Try again")
            return
        }

        callCreateSupport(request)
    }

    @Throws(Exception::class)
    fun encodeString(filePath: String): String {
        return try {
            Base64.encodeToString(File(filePath).readBytes(), Base64.DEFAULT)
        } catch (e: OutOfMemoryError) {
            throw Exception("File size too big")
        }
    }

    private fun callCreateSupport(request: CreateSupportRequest) {

        // Bound to the main looper, so CreateSupportHandler runs on the UI thread even though the
        // message is sent from the worker. The activity is passed both as the target and as the
        // ICredentialCallback.
        val handler = Handler(Looper.getMainLooper(), CreateSupportHandler(this, this))
        showProgressDialog(null)

        val workerThread = Thread {

            // The bundle is attached to the message first and filled in afterwards, before
            // sendMessage. SUCCESS is only put on the success path, so it is absent after a
            // failure.
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            msg.data = bundle

            try {
                // Any exception from building, executing or validating the call lands in the catch
                // below, where validateApiException maps it to a status code and a message.
                val service = ApiRetrofit.createService(ApiService::class.java, sharedPreferenceManager)
                val call = service.createMessage(request)
                val response = call.execute()
                ServiceValidationUtil.validateApiResponse(response, "Something went wrong. Try again")
                bundle.putInt("response_code", response.code())
                bundle.putString("MESSAGE", getString(R.string.msg_support_sent_success))
                bundle.putBoolean("SUCCESS", true)

            } catch (e: Exception) {
                val exception = ServiceValidationUtil.validateApiException(e)
                bundle.putInt("response_code", exception.statusCode)
                bundle.putString("MESSAGE", exception.message)
            }

            // Exactly one message is sent per call, whether the call succeeded or failed, so the
            // handler always gets a chance to close the progress dialog.
            handler.sendMessage(msg)
        }
        workerThread.start()
    }

    private fun onClickImage() {
        // Item index 0 is Gallery and 1 is Camera, matching the when branches below.
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.select_an_option)
            .setItems(arrayOf("Gallery", "Camera")) { di, which ->
                when (which) {
                    0 -> validateGalleryPermission()
                    1 -> validateCameraPermission()
                }
                di.dismiss()
            }
            .create()
        alertDialog.show()
    }

    private fun openGallery() {
        val galleryIntent = Intent(Intent.ACTION_PICK)
        // The pick is limited to images, and the result arrives in onActivityResult under
        // REQ_PICK_IMAGE_CODE.
        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(galleryIntent, REQ_PICK_IMAGE_CODE)
    }

    private fun openCamera() {
        // The name is "IMG_", a 12-digit timestamp (day, month, two-digit year, hour, minute,
        // second) and ".jpg". Two captures in the same second get the same name.
        val cameraStoragePath = "IMG_" + DateTimeUtil.getTodayDate("ddMMyyHHmmss") + ".jpg"
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath, cameraStoragePath)
        val photoURI: Uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri.fromFile(file)
        } else {
            FileProvider.getUriForFile(applicationContext, "com.galmebex.merchant.authority", file)
        }
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        }
        // The path is stored before launch because, with EXTRA_OUTPUT, the camera writes to that
        // file and the result gives no path back. If no camera app resolves, imagePath is left
        // unchanged.
        if (cameraIntent.resolveActivity(packageManager) != null) {
            imagePath = file.absolutePath
            startActivityForResult(cameraIntent, REQ_CAPTURE_IMAGE)
        } else {
            showToastMessage("Camera not found")
        }
    }

    private fun validateGalleryPermission() {
        // Below Android M, permissions are granted at install, so the gallery opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val WRITE_EXTERNAL = Manifest.permission.WRITE_EXTERNAL_STORAGE
            if (!PermissionUtil.hasPermission(this, WRITE_EXTERNAL)) {
                // When a rationale is due, the user is sent to the app settings instead of being
                // asked again. Otherwise the system request uses code 102, which
                // onRequestPermissionsResult routes back here.
                if (PermissionUtil.showRationale(this, WRITE_EXTERNAL)) {
                    val dialog = AlertDialog.Builder(this)
                        .setTitle(R.string.permission_required)
                        .setMessage("Enable storage access to pick image from gallery")
                        .setPositiveButton(R.string.go_to_setting) { _, _ ->
                            gotoApplicationSetting(this)
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                    dialog.show()
                } else {
                    PermissionUtil.requestPermission(this, arrayOf(WRITE_EXTERNAL), 102)
                }
            } else {
                openGallery()
            }
        } else {
            openGallery()
        }
    }

    private fun validateCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val CAMERA_PERM = Manifest.permission.CAMERA
            val WRITE_EXTERNAL = Manifest.permission.WRITE_EXTERNAL_STORAGE

            // Camera is checked before storage. Both requests use code 101, and each grant re-runs
            // this method, so whichever permission is still missing is handled on the next pass.
            if (!PermissionUtil.hasPermission(this, CAMERA_PERM)) {
                if (PermissionUtil.showRationale(this, CAMERA_PERM)) {
                    val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setTitle(getString(R.string.msg_title_perm_required))
                        .setMessage("Enable camera access to capture image document")
                        .setPositiveButton(getString(R.string.go_to_setting)) { _, _ ->
                            gotoApplicationSetting(this)
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                    dialog.show()
                } else {
                    PermissionUtil.requestPermission(this, arrayOf(CAMERA_PERM, WRITE_EXTERNAL), 101)
                }
            } else if (!PermissionUtil.hasPermission(this, WRITE_EXTERNAL)) {
                if (PermissionUtil.showRationale(this, WRITE_EXTERNAL)) {
                    val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setTitle(getString(R.string.msg_title_perm_required))
                        .setMessage("Enable storage access to pick image from gallery")
                        .setPositiveButton(getString(R.string.go_to_setting)) { _, _ ->
                            gotoApplicationSetting(this)
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                    dialog.show()
                } else {
                    PermissionUtil.requestPermission(this, arrayOf(WRITE_EXTERNAL), 101)
                }
            } else {
                openCamera()
            }
        } else {
            openCamera()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            101 -> {
                // Only the first result is checked, which for the combined request is the camera.
                // Re-running validateCameraPermission re-checks both permissions, so a denied
                // storage permission is asked for or explained on that pass.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    validateCameraPermission()
                } else {
                    showToastMessage("Permission denied")
                }
            }
            102 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    validateGalleryPermission()
                } else {
                    showToastMessage("Permission denied")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQ_PICK_IMAGE_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val selectedImage = data?.data
                    Log.d(TAG, "####Gallery - $selectedImage")
                    if (selectedImage != null) {
                        // The DATA column turns the content URI into a file path. If the cursor is
                        // null or empty, imagePath and the card stay as they were.
                        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                        val cursor: Cursor? = contentResolver.query(selectedImage, filePathColumn, null, null, null)
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]))
                                invalidateAttachment()
                            }
                        }
                        cursor?.close()
                    }
                }
            }
            REQ_CAPTURE_IMAGE -> {
                when (resultCode) {
                    // The path was already set in openCamera, so only the card needs refreshing.
                    Activity.RESULT_OK -> invalidateAttachment()
                    // A cancelled capture leaves no attachment, and the card no longer shows one.
                    RESULT_CANCELED -> {
                        imagePath = null
                        invalidateAttachment()
                    }
                }
            }
            REQ_PICK_PDF_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val pdfUri = data?.data
                    Log.d(TAG, "####Pdf - $pdfUri")
                    if (pdfUri != null) {
                        Log.e(TAG, "+++ Downloads External Document URI")

                        // Get Document Content Uri
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            val docId = DocumentsContract.getDocumentId(pdfUri)
                            val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), docId.toLong())
                            imagePath = FileValidation.getDataColumn(contentResolver, contentUri, null, null)
                            invalidateAttachment()
                        }
                    }
                }
            }
        }
    }

    private fun invalidateAttachment() {
        if (imagePath != null) {
            // The card shows the last path segment, so "/a/b/IMG_1.jpg" is shown as "IMG_1.jpg".
            val uri = Uri.parse(imagePath)
            val filename = uri.lastPathSegment
            layoutAttachment.findViewById<AppCompatTextView>(R.id.text_file_name).text = filename
            layoutAttachment.visibility = View.VISIBLE
        } else {
            layoutAttachment.visibility = View.GONE
        }
    }

    companion object {
        private const val TAG = "Add_Support"
        /**
         * These request codes are told apart in onActivityResult. Permission requests use the
         * separate literals 101 and 102.
         */
        const val REQ_CAPTURE_IMAGE = 2
        const val REQ_PICK_IMAGE_CODE = 1
        private const val REQ_PICK_PDF_CODE = 3
    }

}

/*
 * Collects the app's shared constants in one place: user-facing error texts, HTTP and response
 * codes, Intent extra and map keys, deal and store status strings, and URLs for images bundled in
 * assets. Each value is a compile-time const, so callers compare against these names rather than
 * repeating literals. The asset URLs are built from one private directory prefix.
 */
package com.galmebex.merchant.utils

object Constants {

    // Token errors
    const val TOKEN_EXPIRED_MESSAGE = "Session expired. Please login again."
    const val INVALID_TOKEN = "Invalid Token"
    /**
     * These are HTTP status codes compared against server responses, kept apart from the string
     * messages around them.
     */
    const val HTTP_PAYMENT_REQUIRED = 402
    const val HTTP_TEMPORARY_REDIRECT = 307
    const val UNPROCESSED_ENTITY = 422
    const val INVALID_FCM_TOKEN = 4

    //navigate to support
    const val NAV_TO_SUPPORT = "support"
    const val NAV_TO_NOTIFICATION = "notification"

    // Module specific messages
    const val KEY_SECRET_ERROR = "Something went wrong. Please contact the Acme team."

    // Branch Response Code
    const val BAD_REQUEST = "App status is in-active, Contact administrator"
    /**
     * BAD_REQUEST and APP_OFFLINE share the same text, so the user sees one message for both
     * cases.
     */
    const val APP_OFFLINE = "App status is in-active, Contact administrator"
    const val SOME_ERROR_OCCURRED = "Something went wrong. Try again"

    //Extra names
    const val TITLE = "title"
    const val BODY = "body"

    const val STATUS = "STATUS"
    const val MESSAGE = "MESSAGE"
    const val RESPONSE_CODE = "response_code"

    //  Booking Type
    const val DEAL_TYPE_STANDARD = "standard"

    // Standard Type
    const val DEAL_TYPE_BG = "bg"
    const val SUCCESS = "SUCCESS"

    const val DEVICE_CLASS = "Android"

    // Store Status
    const val STATUS_ONLINE = "Online"
    const val STATUS_CLOSED = "Closed"
    const val STATUS_OPEN = "Open"

    // Prompt Dialog
    const val PROMPT_DIALOG_TAG = "dialog-tag"

    // File asset dir
    private const val ASSET_DIR = "file:///android_asset"
    const val ASSET_IMG_BG_URL = "$ASSET_DIR/img_login.png"
    const val ASSET_IMG_BG_URL_2 = "$ASSET_DIR/img_login_2.jpg"
    const val ASSET_LOGO_FILE_NAME = "ic_galmebex_shadow.png"
    /**
     * Building the URL from ASSET_LOGO_FILE_NAME keeps the bare file name and its full URL in
     * step.
     */
    const val ASSET_SHADOW_LOGO_URL = "$ASSET_DIR/" +
            ASSET_LOGO_FILE_NAME
    const val ASSET_REDEMPTION_BG_URL = "$ASSET_DIR/redemptions_bg.jpg"

    //App User Keys
    const val APP_USER_DETAILS = "app_user_details"
}

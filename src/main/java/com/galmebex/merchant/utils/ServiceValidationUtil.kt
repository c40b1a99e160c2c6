/*
 * Turns Retrofit responses and thrown exceptions into WebServiceException values that carry a
 * user-facing message and a status code, and routes a status code either to a forced logout or to
 * a caller-supplied message callback. validateApiResponse returns normally only for a 200 or 201
 * with a body; validateUnProcessEntity throws for every code; validateApiException builds an
 * exception that the caller then throws itself. Error bodies are parsed into ErrorResponse with
 * Gson, and a fixed or default message is used whenever the body is missing, malformed or has no
 * message. The object holds no state.
 */
package com.galmebex.merchant.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.galmebex.merchant.dao.model.ErrorResponse
import com.galmebex.merchant.exception.WebServiceException
import com.galmebex.merchant.helper.mvp.ICredentialCallback
import org.json.JSONObject
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ServiceValidationUtil {

    fun <T> validateApiResponse(
        response: Response<T>,
        defaultMessage: String = "Something went wrong. Try again"
    ) {
        // Success is decided by status code alone, so a 2xx such as 204 goes to the else branch
        // and throws.
        when (response.code()) {
            200, 201 -> {
                // A 200 or 201 with a null body still fails, with a message such as "Response not
                // found - 201".
                response.body() ?: throw WebServiceException("Response not found - ${response.code()}", response.code())
            }
            400 -> {
                throw WebServiceException("App status is in-active, Contact administrator", response.code())
            }
            401, 403 -> {
                throw WebServiceException("Session expired. Please login again.", response.code())
            }
            503 -> {
                try {
                    // string() consumes the body stream, so the body is read once and the same
                    // text is used for both the JSON check and Gson.
                    val errorBody = response.errorBody()?.string()
                    // Only checks that the body is valid JSON
                    JSONObject(errorBody)
                    // This Gson fills only ErrorResponse fields marked @Expose, unlike the plain
                    // Gson in the else branch.
                    val gson: Gson = GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create()
                    val errorResponse = gson.fromJson<ErrorResponse>(
                        errorBody, ErrorResponse::class.java)

                    var message = errorResponse.message
                    message = if (message != null) {
                        message
                    } else {
                        "App status is in-active, Contact administrator"
                    }
                    throw WebServiceException(message, response.code())
                } catch (e: Exception) {
                    // The exception built from the body is rethrown unchanged; any parse failure,
                    // including a body that is not JSON, becomes the fixed in-active message.
                    if (e is WebServiceException) throw e
                    else
                        throw WebServiceException("App status is in-active, Contact administrator", response.code())
                }
            }
            // A 500 always uses this fixed text and ignores both defaultMessage and the body.
            500-> {
                throw WebServiceException("Something went wrong. Try again", response.code())
            }
            else -> {
                // For example, a 404 with body {"message":"Not found"} throws "Not found" with
                // code 404; when no usable message is found, defaultMessage is used.
                try {
                    val errorBody = response.errorBody()?.string()
                    // Only checks that the body is valid JSON
                    JSONObject(errorBody)
                    val gson = Gson()
                    val errorResponse = gson.fromJson<ErrorResponse>(
                        errorBody, ErrorResponse::class.java)

                    var message = errorResponse.message
                    message = if (message != null) {
                        message
                    } else {
                        defaultMessage
                    }
                    throw WebServiceException(message, response.code())
                } catch (e: Exception) {
                    if (e is WebServiceException) throw e
                    else throw WebServiceException(defaultMessage, response.code())
                }
            }
        }
    }

    fun validateApiException(
        e: Exception,
        defaultMessage: String = "Something went wrong. Try again",
        defaultStatusCode: Int = 500
    ): WebServiceException {

        // ConnectException extends SocketException, so its branch must come first or connection
        // failures would report "No Internet Connection".
        return when (e) {
            is NullPointerException -> WebServiceException(defaultMessage, 404)
            is ConnectException -> WebServiceException(
                "Connection failed, Please make sure your internet connection", 500)
            is SocketException, is UnknownHostException -> WebServiceException(
                "No Internet Connection", 500)
            is SocketTimeoutException -> WebServiceException(
                "Connection Timeout, Try Again", 500)
            else -> {
                // An existing WebServiceException passes through with its own message and code;
                // any other exception gets defaultMessage and defaultStatusCode.
                e as? WebServiceException ?: WebServiceException(defaultMessage, defaultStatusCode)
            }
        }
    }

    fun validateResponseCode(
        responseCode: Int,
        callback: ICredentialCallback, showMessage: () -> Unit
    ) {
        // Unlike validateApiResponse, 503 here forces logout just as 401 and 403 do; every other
        // code, including 400 and 500, only runs showMessage.
        when (responseCode) {
            401, 403, 503 -> {
                callback.forceLogOut("Session expired. Please login again.")
            }
            else -> {
                showMessage()
            }
        }
    }

    /**
     * Every branch throws, so callers never get a normal return and only the message varies; for
     * example, a 404 with a body throws "<defaultMessage> - 404".
     */
    fun<T> validateUnProcessEntity(response: Response<T>, defaultMessage: String) {
        when (response.code()) {
            400 -> throw WebServiceException("App status is in-active, Contact administrator", response.code())
            401, 403 -> throw WebServiceException("Session expired. Please login again.", response.code())
            422 -> throw WebServiceException("Unprocessed Entity", 422)
            503 -> throw WebServiceException("App status is in-active, Contact administrator", response.code())
            else -> {
                // Retrofit gives a null body for non-2xx responses, which yields "Response has
                // been failed - <code>".
                if (response.body() == null) throw WebServiceException("Response has been failed - ${response.code()}", response.code())
                else throw WebServiceException("$defaultMessage - ${response.code()}", response.code())
            }
        }
    }

    private fun <T, E> unProcessedEntity(response: Response<T>, c: Class<E>): E {
        val errorBody = response.errorBody()?.string()
        // Uses the same @Expose-only Gson setup as the 503 branch, but returns the requested
        // class.
        return GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create().fromJson<E>(errorBody, c)
    }

    /**
     * Joins lines with newlines and no trailing one, so ["a","b"] gives "a\nb"; a null or empty
     * list gives an empty string.
     */
    private fun getErrorMessage(list: List<String>?): String {
        var errorMessage = ""
        list?: return errorMessage
        for ((index, value) in list.withIndex()) {
            errorMessage += if(index == 0) value else "\n$value"
        }
        return errorMessage
    }
}

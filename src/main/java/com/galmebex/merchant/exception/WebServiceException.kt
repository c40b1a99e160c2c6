/*
 * API failure holding its HTTP status; 401 and 403 both count as unauthorized.
 */
package com.galmebex.merchant.exception

class WebServiceException(message: String, val statusCode: Int) : Exception(message) {
    val isUnAuthorized: Boolean
        get() = statusCode == 401 || statusCode == 403
}

/*
 * Exposes a single flag telling whether a network connection is available.
 */
package com.galmebex.merchant.helper.mvp

interface INetworkManager {
 val isNetworkConnected:Boolean
}

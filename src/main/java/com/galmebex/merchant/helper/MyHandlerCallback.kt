/*
 * Sends each Handler message on by a response code: 401 and 403 force a logout, 503 passes the
 * bundle's message to offline mode, and any other code goes to receiveMessage for subclasses. The
 * message's data bundle is stored first, so isSuccess and message read from the current message.
 */
package com.galmebex.merchant.helper

import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.galmebex.merchant.helper.mvp.ICredentialCallback

abstract class MyHandlerCallback(private val callback: ICredentialCallback?) : Handler.Callback {
    protected var responseCode = 0
        private set
    private var bundle: Bundle? =null

    override fun handleMessage(msg: Message): Boolean {
        bundle = msg.data
        // The code comes from the bundle's response_code and falls back to msg.what if that key is
        // absent; for example, what = 200 with no key gives 200, which reaches receiveMessage.
        responseCode = bundle?.getInt("response_code",msg.what)?:0
        when (responseCode) {
            // Unauthorized or forbidden: the session is no longer valid
            401->{
                callback?.forceLogOut("Session expired. Please login again.")
            }
            403->{
                callback?.forceLogOut("Session expired. Please login again.")
            }
            // Service unavailable
            503->{
                callback?.offlineMode(message)
            }
            else ->{
                receiveMessage(msg)
            }
        }
        // Returning false lets the Handler's own handleMessage still run after this callback.
        return false
    }

    protected open fun receiveMessage(msg: Message) {
    }

    protected val isSuccess:Boolean get(){
        return bundle?.getBoolean("SUCCESS")?:false
    }

    protected val message:String get(){
        return bundle?.getString("MESSAGE","Something went wrong. Try again")?:"Something went wrong. Try again"
    }
}

/*
 * BridgeWebView gives one to each handler and keeps one per native call.
 */
package com.brireno.moduleweb.jsbridge.callback

/**
 * Carries an answer across the bridge: to the page's callback, or from the page's handler.
 */
interface CallBackFunction {
    fun onCallBack(data: String?)
}

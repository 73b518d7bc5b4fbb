/*
 * Implemented natively; BridgeWebView finds it by handlerName and passes the call's data.
 */
package com.brireno.moduleweb.jsbridge.callback

/**
 * A native handler the page calls by name; the answer goes back through [function].
 */
interface BridgeHandler {
    fun handler(data: String?, function: CallBackFunction)
}

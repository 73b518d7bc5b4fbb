/*
 * BridgeWebView calls onSuccess after the injection, and onFail on a main-frame error or one
 * without a request.
 */
package com.brireno.moduleweb.jsbridge.callback

/**
 * Told when the page has loaded ([onSuccess]) or the main frame failed ([onFail]).
 */
interface PageFinishListener {
    fun onSuccess(url: String)
    fun onFail(url: String)
}

/*
 * BridgeWebView calls it on each scroll change, after its own handling.
 */
package com.brireno.moduleweb.jsbridge.callback

interface OnScrollChangedCallback {
    fun onScroll(x: Int, y: Int, oldX: Int, oldY: Int)
}

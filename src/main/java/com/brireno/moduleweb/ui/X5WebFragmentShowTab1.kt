package com.brireno.moduleweb.ui

import com.brireno.moduleweb.jsbridge.callback.JsCallback

/**
 * The reply is ignored; this instance only gives the bridge a callback to call.
 */
class X5WebFragmentShowTab1 : JsCallback {
    override fun onCallBack(result: String?) {}
}

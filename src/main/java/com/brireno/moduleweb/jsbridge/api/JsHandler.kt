package com.brireno.moduleweb.jsbridge.api

import com.brireno.moduleweb.jsbridge.callback.BridgeHandler

/**
 * A native handler registered through X5WebFragment.registerJsFunction: a [BridgeHandler].
 */
typealias JsHandler = BridgeHandler

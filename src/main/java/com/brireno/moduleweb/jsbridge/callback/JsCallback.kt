package com.brireno.moduleweb.jsbridge.callback

/**
 * The callback of a native call into the page: the same type as [CallBackFunction].
 */
typealias JsCallback = CallBackFunction

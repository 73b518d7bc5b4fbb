package com.brireno.moduleweb.jsbridge.api

import com.brireno.moduleweb.jsbridge.callback.CallBackFunction

/**
 * The answer callback given to a [JsHandler]: a [CallBackFunction].
 */
typealias JsCallback = CallBackFunction

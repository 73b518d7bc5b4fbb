/*
 * Carries messages both ways between native code and the loaded page. Native calls pass through
 * callHandler and queueMessage and wait in pendingMessages until onPageFinished has run the
 * injected script and set bridgeReady. Page messages enter through BridgeInterface.send, move to
 * the main thread and must pass isTrustedPage before handleMessageFromPage hands them to a waiting
 * native callback or a registered handler. Each page start clears bridgeReady again, so native
 * messages wait for the next injection.
 */
package com.brireno.moduleweb.jsbridge

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.moduleweb.jsbridge.callback.BridgeHandler
import com.brireno.moduleweb.jsbridge.callback.CallBackFunction
import com.brireno.moduleweb.jsbridge.callback.OnScrollChangedCallback
import com.brireno.moduleweb.jsbridge.callback.PageFinishListener
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

/**
 * WebView with a JS bridge. After each page load it injects `window.WebViewJavascriptBridge`
 * (`registerHandler(name, fn)`, `callHandler(name, data, callback)`) and fires the
 * `WebViewJavascriptBridgeReady` event. The page sends its messages through the
 * JavascriptInterface [BRIDGE_NAME] (`send(json)`); native messages reach the page through
 * `WebViewJavascriptBridge._handleMessageFromNative(json)`. A call is
 * `{handlerName, data, callbackId}`, an answer `{responseId, responseData}`; data travels as text.
 * Only a trusted page (see [isTrustedPage]) reaches the handlers.
 */
class BridgeWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * A name the page calls with no entry here is dropped, and the page's callback for that call
     * is never answered.
     */
    private val handlers = HashMap<String, BridgeHandler>()
    /**
     * Keyed by the java_cb_ ids from callHandler; an entry is removed when its answer arrives, so
     * each callback runs at most once.
     */
    private val responseCallbacks = HashMap<String, CallBackFunction>()
    private val pendingMessages = mutableListOf<String>()
    private var bridgeReady = false
    private var uniqueId = 0L
    private val mainHandler = Handler(Looper.getMainLooper())

    private var webViewClientProxy: WebViewClient? = null
    private var pageFinishListener: PageFinishListener? = null
    private var onScrollChangedCallback: OnScrollChangedCallback? = null

    /** Origins of the pages the app loads itself. */
    private val trustedOrigins = CopyOnWriteArraySet<String>()

    /** The page shown, as its load started or finished; read from the JavaScript thread too. */
    @Volatile
    private var pageUrl: String? = null

    /**
     * Interface and client are set before any load, so the first page gets both. setWebViewClient
     * is not overridden, so calling it later would replace this client and end the injection;
     * other clients can go through setWebViewClientProxy instead.
     */
    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(BridgeInterface(), BRIDGE_NAME)
        super.setWebViewClient(BridgeWebViewClient())
    }

    /**
     * The origin is recorded before the load starts, so it is already in trustedOrigins when the
     * page's first messages are checked.
     */
    override fun loadUrl(url: String?) {
        url?.let { trustedOrigins.add(origin(it)) }
        super.loadUrl(url)
    }

    override fun loadUrl(url: String?, additionalHttpHeaders: Map<String, String>?) {
        url?.let { trustedOrigins.add(origin(it)) }
        super.loadUrl(url, additionalHttpHeaders)
    }

    /**
     * Whether the page shown is a local file, a page of the server's or one the app loaded itself.
     * A page a link led to on another site is not.
     */
    fun isTrustedPage(): Boolean {
        val page = pageUrl ?: return false
        val pageOrigin = origin(page)
        return page.startsWith("file:") || pageOrigin in trustedOrigins ||
            pageOrigin == origin(BuildConfigHelper.getUrl() ?: "")
    }

    private fun origin(url: String): String = Uri.parse(url).let { "${it.scheme}://${it.authority}" }

    fun registerHandler(handlerName: String, handler: BridgeHandler?) {
        if (handler != null) {
            handlers[handlerName] = handler
        }
    }

    /**
     * Calls the page's handler [handlerName]; its answer goes to [callBack].
     */
    fun callHandler(handlerName: String, data: String?, callBack: CallBackFunction?) {
        val message = JSONObject()
        // org.json's put removes the key for a null value, so null data reaches the page's handler
        // as undefined.
        message.put("handlerName", handlerName)
        message.put("data", data)
        if (callBack != null) {
            val callbackId = "java_cb_${++uniqueId}_${System.currentTimeMillis()}"
            responseCallbacks[callbackId] = callBack
            message.put("callbackId", callbackId)
        }
        queueMessage(message.toString())
    }

    fun clearHandlers() {
        handlers.clear()
        responseCallbacks.clear()
    }

    fun setWebViewClientProxy(client: WebViewClient?) {
        webViewClientProxy = client
    }

    fun setOnFinishCallback(listener: PageFinishListener?) {
        pageFinishListener = listener
    }

    fun setOnScrollChangedCallback(callback: OnScrollChangedCallback?) {
        onScrollChangedCallback = callback
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangedCallback?.onScroll(l, t, oldl, oldt)
    }

    /**
     * Until the page has the bridge, messages wait and are sent after the injection.
     */
    private fun queueMessage(json: String) {
        runOnMain {
            if (bridgeReady) {
                // JSONObject.quote makes the text a quoted literal with its quotes and backslashes
                // escaped; the injected script reads it back with JSON.parse.
                evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(${JSONObject.quote(json)});", null)
            } else {
                pendingMessages.add(json)
            }
        }
    }

    private fun handleMessageFromPage(json: String) {
        // Checked first, so a failing page reaches neither the handlers nor any waiting native
        // callback.
        if (!isTrustedPage()) return
        val message = try {
            JSONObject(json)
        } catch (e: JSONException) {
            return
        }
        val responseId = message.optString("responseId")
        // A missing responseId reads as empty and makes the message a call; an unknown or already
        // used responseId finds nothing and is ignored.
        if (responseId.isNotEmpty()) {
            responseCallbacks.remove(responseId)?.onCallBack(message.text("responseData"))
            return
        }
        val callbackId = message.optString("callbackId")
        // Each call of this function by a handler queues one answer carrying the page's callback
        // id; the page deletes its callback on the first answer, so a second answer finds nothing
        // there.
        val function = object : CallBackFunction {
            override fun onCallBack(data: String?) {
                // A call without a callback id wants no answer.
                if (callbackId.isNotEmpty()) {
                    val response = JSONObject()
                    response.put("responseId", callbackId)
                    response.put("responseData", data)
                    queueMessage(response.toString())
                }
            }
        }
        handlers[message.optString("handlerName")]?.handler(message.text("data"), function)
    }

    /**
     * isNull is true both for a missing key and for JSON null, and both give null; other values
     * become text, so 5 arrives as "5" and an object as its JSON.
     */
    private fun JSONObject.text(name: String): String? = if (isNull(name)) null else get(name).toString()

    private fun runOnMain(action: () -> Unit) {
        // Runs inline on the main thread and is posted otherwise; posts run in the order made, so
        // messages keep their order.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post { action() }
    }

    private inner class BridgeInterface {
        @JavascriptInterface
        fun send(json: String) {
            // Returns to the page at once; handling, map access and handler calls happen later on
            // the main thread.
            mainHandler.post { handleMessageFromPage(json) }
        }
    }

    private inner class BridgeWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // The fallback to super applies only when no proxy is set; a proxy's false is returned
            // as it is.
            return webViewClientProxy?.shouldOverrideUrlLoading(view, url) ?: super.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return webViewClientProxy?.shouldOverrideUrlLoading(view, request) ?: super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            pageUrl = url
            // Cleared on every start, so messages sent during navigation wait for the new page's
            // injection instead of reaching a document without the bridge.
            bridgeReady = false
            webViewClientProxy?.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            pageUrl = url
            // The script returns early when the bridge object already exists, so a second finish
            // for one document keeps the page's handlers and fires no second ready event.
            evaluateJavascript(BRIDGE_JS, null)
            bridgeReady = true
            // Copied and cleared first; with bridgeReady now true, queueMessage sends each message
            // in its queued order instead of storing it again.
            val messages = pendingMessages.toList()
            pendingMessages.clear()
            messages.forEach { queueMessage(it) }
            webViewClientProxy?.onPageFinished(view, url)
            pageFinishListener?.onSuccess(url ?: "")
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            webViewClientProxy?.onReceivedError(view, request, error)
            // The listener hears only of a null request or a main-frame error; a failing
            // sub-resource reaches only the proxy.
            if (request == null || request.isForMainFrame) {
                pageFinishListener?.onFail(request?.url?.toString() ?: "")
            }
        }
    }

    companion object {
        /** Name of the JavascriptInterface the injected script sends through. */
        const val BRIDGE_NAME = "WebViewJavascriptBridgeAndroid"

        /**
         * $BRIDGE_NAME is filled in by Kotlin, so the script sends through
         * window.WebViewJavascriptBridgeAndroid. Its text function passes strings, null and
         * undefined through and turns other values into JSON; an undefined field vanishes in
         * JSON.stringify and reaches native as null.
         */
        private const val BRIDGE_JS = """
(function() {
  if (window.WebViewJavascriptBridge) { return; }
  var handlers = {};
  var callbacks = {};
  var uniqueId = 1;
  function send(message) { window.$BRIDGE_NAME.send(JSON.stringify(message)); }
  function text(data) { return (data === undefined || data === null || typeof data === 'string') ? data : JSON.stringify(data); }
  window.WebViewJavascriptBridge = {
    registerHandler: function(name, handler) { handlers[name] = handler; },
    callHandler: function(name, data, callback) {
      var message = { handlerName: name, data: text(data) };
      if (callback) {
        var id = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
        callbacks[id] = callback;
        message.callbackId = id;
      }
      send(message);
    },
    _handleMessageFromNative: function(json) {
      var message = JSON.parse(json);
      if (message.responseId) {
        var callback = callbacks[message.responseId];
        if (callback) { delete callbacks[message.responseId]; callback(message.responseData); }
        return;
      }
      var handler = handlers[message.handlerName];
      if (handler) {
        handler(message.data, function(responseData) {
          if (message.callbackId) { send({ responseId: message.callbackId, responseData: text(responseData) }); }
        });
      }
    }
  };
  var event = document.createEvent('Events');
  event.initEvent('WebViewJavascriptBridgeReady');
  event.bridge = window.WebViewJavascriptBridge;
  document.dispatchEvent(event);
})();
"""
    }
}

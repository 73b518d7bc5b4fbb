/*
 * Hosts an X5 web view in a fragment that loads the URL passed in its arguments, adding the user's
 * access token and LtpaToken cookies so requests carry them. initView reads the arguments,
 * rewrites the URL and wires pull-to-refresh, then calls initWebView. initWebView applies the
 * settings, registers the JavaScript bridge, starts the load and installs the page, chrome and
 * download callbacks. pageUrl, set when each page starts loading, is checked by the bridge methods
 * before they act, and currentUrl, set on each title, drives goBack. File picking spans
 * onShowFileChooser, chooseFile and onActivityResult, which share valueCallback and request code
 * 100.
 */
package com.brireno.moduleweb.ui

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.Configuration
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.document.GetCameraUtil
import com.brireno.modulebase.utils.rx.RxBus
import com.brireno.modulerouter.provider.CommandProvider
import com.brireno.modulerouter.provider.HomeProvider
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleweb.R
import com.brireno.moduleweb.com.brireno.oneapp.wxapi.ShareUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import data.local.prefs.storage.KeyValueStorage
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.web_fragment_x5web1.*
import java.io.File
import java.net.URL
import java.net.URLEncoder
import java.util.HashMap

/**
 * Arguments must be set through newInstance before initView runs, because initView reads url,
 * showLoadingDialog and type from them.
 */
class X5WebFragment1 : BaseFragment() {
    /**
     * This initial value never reaches the web view: initView replaces it with the "url" argument,
     * or with an empty string when there is none.
     */
    private var mUrl: String = "file:///android_asset/capital/index.html"
    /**
     * Callback from the page's file input, held while the picker is open. onShowFileChooser sets
     * it, and it is cleared once it has been answered with a file or with null.
     */
    private var valueCallback: ValueCallback<Array<Uri>>? = null

    /**
     * When true, the loading dialog is shown on every page start and hidden on page finish or on
     * title.
     */
    private var showLoadingDialog: Boolean = true
    /**
     * URL of the page that last reported a title; goBack tests it against the two home pages.
     */
    private var currentUrl: String? = null
    /**
     * Last URL that cookies were re-set for in onReceivedTitle, so a page that reports several
     * titles sets its cookies only once.
     */
    private var redirectUrl: String? = null
    /**
     * Optional argument; when it is present, pull-to-refresh calls the page's JavaScript reload
     * with it instead of reloading the web view.
     */
    private var type: String? = null

    /**
     * Receives only the titles that pass the filter in onReceivedTitle.
     */
    private var onReceivedTitleListener: OnReceivedTitleListener? = null

    fun setOnReceivedTitleListener(onReceivedTitleListener: OnReceivedTitleListener) {
        this.onReceivedTitleListener = onReceivedTitleListener
    }

    /**
     * Asks for storage read permission first. If it is granted, a picker for any type opens with
     * request code 100, which onActivityResult matches. If it is refused, the page is answered
     * with null at once so its file input is not left waiting.
     */
    private fun chooseFile() {
        RxPermissions(this)
            .request(Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe(Consumer { isAuthorized ->
                if (isAuthorized) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_PICK
                    intent.type = "*/*"
                    startActivityForResult(intent, 100)
                } else {
                    valueCallback?.onReceiveValue(null)
                    valueCallback = null
                }
            })
    }

    /**
     * The settings and the bridge are applied before loadUrl, so the first page already has
     * JsBridge available.
     */
    private fun initWebView() {
        initWebViewSettings()

        if (mUrl.startsWith("file")) {
            val token = KeyValueStorage.getInstance().getString("_access_token")
            web_view.loadUrl(mUrl + "?token=$token")
        } else {
            if (mUrl.contains("investh5") || mUrl.contains("bigdatah5")
                || mUrl.contains("directCentre") || mUrl.contains("nianbao.corp.example")) {
                val token = KeyValueStorage.getInstance().getString("_access_token")
                mUrl = if (mUrl.contains("?")) {
                    "$mUrl&token=$token"
                } else {
                    if (mUrl.contains("nianbao.corp.example")) {
                        "$mUrl/#/?token=$token"
                    } else {
                        "$mUrl?token=$token"
                    }
                }
            }
            // Cookies for the fixed hosts, the OA server and the page's own host are written
            // before loadUrl, so the first request already carries LtpaToken.
            setCookie("http://oa.company.example")
            setCookie("https://www.fdccloud.com")
            setCookie(BuildConfigHelper.getOaUrl())
            setCookie(mUrl)
            val additionalHttpHeaders = HashMap<String, String>()
            // This header goes only with this first request; later navigations through links do
            // not add it.
            additionalHttpHeaders["Browse-App"] = "xinghai"
            web_view.loadUrl(mUrl, additionalHttpHeaders)
            if (showLoadingDialog)
                showLoadingDialog()
        }

        web_view.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(p0: WebView?, p1: String?, p2: Bitmap?) {
                super.onPageStarted(p0, p1, p2)
                // Recorded here so that isTrustedPage judges the new page before any of its
                // scripts can call the bridge.
                pageUrl = p1
                if (showLoadingDialog)
                    showLoadingDialog()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Once a page at this address finishes loading, the flag is set, and initView then
                // opens such URLs directly instead of wrapping them in TokensUtils.yxtUrl.
                if (url != null && url.contains("https://m2.yunxuetang.cn")
                    && !TokensUtils.isYxtLogin) {
                    TokensUtils.isYxtLogin = true
                }
                if (showLoadingDialog)
                    dismissLoadingDialog()
            }

            override fun onReceivedError(
                p0: WebView?,
                p1: WebResourceRequest?,
                p2: WebResourceError?
            ) {
                super.onReceivedError(p0, p1, p2)
                L.i("--- onReceivedError:" + p2?.description)
            }
        })
        web_view.setWebChromeClient(object : WebChromeClient() {
            override fun onConsoleMessage(p0: ConsoleMessage?): Boolean {
                L.i("------------ConsoleMessage--------------")
                L.i("" + p0?.message() + " -- From line " + p0?.lineNumber()
                        + " of " + p0?.sourceId())
                L.i("------------ConsoleMessage--------------")
                return super.onConsoleMessage(p0)
            }

            // Hides the loading dialog, shows the empty view for error titles, and forwards usable
            // titles to the listener. It also re-sets cookies when the URL has changed and records
            // currentUrl.
            override fun onReceivedTitle(p0: WebView?, p1: String?) {
                super.onReceivedTitle(p0, p1)
                if (showLoadingDialog) {
                    dismissLoadingDialog()
                }

                p1?.let {
                    // Either text in the title marks a failed load, and the empty view is then
                    // shown over the page.
                    if (it.contains("网页无法打开")
                        || it.contains("404")) {
                        emptyView.visibility = View.VISIBLE
                    }
                }

                p1?.let {
                    if (p1?.isNotBlank() == true) {
                        val url = p0?.url
                        val strippedUrl = url?.replace("http://", "")?.replace("https://", "")
                        if (p1 != strippedUrl && p1 != "网页无法打开" && p1 != "undefined"
                            && !it.startsWith("http")) {
                            onReceivedTitleListener?.onReceivedTitle(it)
                        }
                        // 页面地址变化时重新设置cookie
                        if (!url.isNullOrEmpty() && redirectUrl != url) {
                            setCookie(url)
                            redirectUrl = url
                        }
                    }
                }
                // goBack reads this to decide whether the page is a home page.
                currentUrl = p0?.url
                L.i("url:" + p0?.url)
                L.i("onReceivedTitle:$p1")
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                // Returning true tells the web view that the app handles the chooser. The stored
                // callback is then answered by chooseFile on refusal, or by onActivityResult.
                valueCallback = filePathCallback
                chooseFile()
                return true
            }
        })

        web_view.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String?,
                userAgent: String?,
                contentDisposition: String,
                mimetype: String?,
                contentLength: Long
            ) {
                // The name taken from Content-Disposition is cut to its last path part. When
                // parsing yields nothing, the platform's guess from the URL, header and MIME type
                // is used instead.
                val fileName = File(parseFileName(contentDisposition)).name
                    .ifEmpty { android.webkit.URLUtil.guessFileName(url, contentDisposition, mimetype) }
                // Cookie and User-Agent are copied from the web view, so the download manager's
                // request goes out with the same session as the page.
                val request = DownloadManager.Request(Uri.parse(url)).apply {
                    setDescription("文件下载中")
                    setTitle(fileName)
                    // headers
                    addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
                    addRequestHeader("User-Agent", userAgent)

                    allowScanningByMediaScanner()
                    setNotificationVisibility(0)
                    // The file is saved in this app's own external Downloads directory under the
                    // chosen name.
                    setDestinationInExternalFilesDir(context!!, Environment.DIRECTORY_DOWNLOADS, fileName)
                    setVisibleInDownloadsUi(true)
                    // 设置下载文件的MIME type
                    setMimeType(mimetype)
                }

                // 获取下载管理器服务的实例
                val downloadManager = context!!.getSystemService(Context.DOWNLOAD_SERVICE)
                        as DownloadManager
                // 线一步将下载任务加入到队列中
                downloadManager.enqueue(request)
                toast("文件下载中")
            }
        })
    }

    private fun initWebViewSettings() {
        web_view.settings.apply {
            // 默认不开，解决当https请求中带有http请求时，http图片请求被阻止的问题
            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            setAppCacheEnabled(true);
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = true      //设置可以访问文件
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            setSupportZoom(false);
            setBuiltInZoomControls(false);
            useWideViewPort = true      //将图片调整到合适的大小
            setSupportMultipleWindows(false);
            loadWithOverviewMode = true;// 设置网页是否一开始就放大
            domStorageEnabled = true; //开启dom
            geolocationEnabled = true;//启用地理定位
            pluginState = WebSettings.PluginState.ON_DEMAND;
            //设置缓存模式
            cacheMode = WebSettings.LOAD_NO_CACHE;
            setDatabaseEnabled(true);
            //设置 渲染的优先级
            setRenderPriority(WebSettings.RenderPriority.HIGH);
            setDisplayZoomControls(false);
        }
        web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Exposed to page scripts as window.JsBridge, and every method on it first checks
        // isTrustedPage.
        web_view.addJavascriptInterface(JsBridge(), "JsBridge")
        web_view.setLongClickable(false)
    }

    /** The page shown, as its load started; read from the JavaScript thread too. */
    @Volatile
    private var pageUrl: String? = null

    /**
     * Whether the page shown is a local file, a page of the server's or of the address this screen
     * opened. A page a link led to on another site is not, and the bridge ignores it.
     */
    private fun isTrustedPage(): Boolean {
        // No page has started loading yet, so nothing is accepted.
        val page = pageUrl ?: return false
        if (page.startsWith("file:")) return true
        // Pages are compared by authority (host and port), so http and https on the same host both
        // pass, but a different port does not.
        val origin = Uri.parse(page).authority ?: return false
        return origin == Uri.parse(mUrl).authority || origin == Uri.parse(BuildConfigHelper.getUrl() ?: "").authority
    }

    /**
     * Called from page scripts on the JavaScript thread. Each method returns without doing
     * anything when isTrustedPage is false.
     */
    inner class JsBridge {
        @JavascriptInterface
        fun shareImage(type: String, url: String) {
            if (!isTrustedPage()) return
            // The web view is handed to ShareUtils before shareImg runs with the page's url and
            // type; both calls use ShareUtils.getUtils on the same context.
            ShareUtils.getUtils(context!!).setBitmap(web_view)
            ShareUtils.getUtils(context!!).shareImg(url, context!!, type)
        }

        @JavascriptInterface
        fun launchApp(path: String) {
            if (!isTrustedPage()) return
            // Only this one path is acted on; any other path is ignored.
            if (path == "/PROJECT/TRACKER") {
                ARouter.getInstance().navigation(HomeProvider::class.java)
                    ?.launchApp(context!!, path)
            }
        }

        @JavascriptInterface
        fun launchAppByExtra(extra: String) {
            if (!isTrustedPage()) return
            // An empty extra is ignored.
            if (extra.isNotEmpty()) {
                ARouter.getInstance().navigation(HomeProvider::class.java)
                    ?.launchAppByExtra(context!!, extra)
            }
        }

        @JavascriptInterface
        fun reload(type: String) {
            if (!isTrustedPage()) return
            L.i("type:$type")
            // The type is appended to the event name with no separator, so type "1" posts
            // "cn.nhdc.oneapp.command1".
            RxBus.post("cn.nhdc.oneapp.command" + type)
        }

        @JavascriptInterface
        fun showTaskList() {
            if (!isTrustedPage()) return
            L.i("JavascriptInterface showTaskList")
            ARouter.getInstance().navigation(CommandProvider::class.java)
                ?.showTaskList(context!!)
        }

        @JavascriptInterface
        fun showTask(taskId: String) {
            if (!isTrustedPage()) return
            L.i("JavascriptInterface showTask:$taskId")
            ARouter.getInstance().navigation(CommandProvider::class.java)
                ?.showTask(context!!, taskId)
        }

        @JavascriptInterface
        fun showPage(url: String) {// 外链打开
            if (!isTrustedPage()) return
            // Opens the link in a separate web screen through WebProvider, passing an empty second
            // argument.
            ARouter.getInstance().navigation(WebProvider::class.java)
                ?.showWebPage(context!!, "", url)
        }

        @JavascriptInterface
        fun finish() {// 返回
            if (!isTrustedPage()) return
            // Closes the whole host activity, not just this fragment.
            activity?.finish()
        }
    }

    override fun initView() {
        mUrl = arguments?.getString("url") ?: ""
        // A missing flag defaults to true, matching newInstance's default.
        showLoadingDialog = arguments?.getBoolean("showLoadingDialog", true) ?: true
        type = arguments?.getString("type")

        smartRefreshLayout?.setEnableLoadMore(false)
        smartRefreshLayout?.setEnableRefresh(true)
        // Pull-to-refresh is enabled only while the page is scrolled to the very top, so scrolling
        // up inside a page does not trigger it.
        web_view.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            // 仅在页面滚动到顶部时启用
            if (scrollY == 0) {
                smartRefreshLayout?.setEnableRefresh(true)
            } else {
                smartRefreshLayout?.setEnableRefresh(false)
            }
        }
        // Without a type, the web view reloads; with one, the page's own reload function is called
        // through reload(type). The spinner closes after 500 ms whether or not the page has
        // finished loading.
        smartRefreshLayout?.setOnRefreshListener {
            if (type.isNullOrEmpty()) {
                web_view.reload()
            } else {
                reload(type!!)
            }
            it.finishRefresh(500)
        }

        // The "#/" suffix sends local pages to the root hash route, and initWebView then appends
        // the token after it.
        if (mUrl.startsWith("file://")) {
            mUrl = "$mUrl#/"
        } else if (mUrl.contains("https://m2.yunxuetang.cn")) {
            // Until the flag is set, and while a login URL is known, the load starts at that login
            // URL with the target URL-encoded as returnurl.
            if (!TokensUtils.isYxtLogin && !TokensUtils.yxtUrl.isNullOrEmpty()) {
                mUrl = TokensUtils.yxtUrl + "&returnurl="+ URLEncoder.encode(mUrl, "UTF-8")
            }
        }
        L.i(mUrl)
        initWebView()
    }

    /**
     * Returns true when it stepped back in history, and false when the caller should handle back
     * itself. It does not move on either home page, when there is no history, or when the current
     * entry was opened from mUrl as rewritten by initView and initWebView.
     */
    fun goBack(): Boolean {
        val webBackForwardLis = web_view.copyBackForwardList()
        val currentItem = webBackForwardLis.currentItem
        val originalUrl = currentItem?.originalUrl

        if (!Configuration.isInvestHomePage(currentUrl)
            && !Configuration.isYunpanHomePage(currentUrl)
            && web_view.canGoBack()
            && !TextUtils.equals(originalUrl, mUrl)) {
            web_view.goBack()
            return true
        }
        return false
    }

    /**
     * Reads the quoted filename from a Content-Disposition value, decoding it twice: once for the
     * whole header and once for the name.
     */
    private fun parseFileName(contentDisposition: String): String {
        var fileName = ""
        try {
            val decode = Uri.decode(contentDisposition)
            if (decode.contains("filename=\"")) {
                if (decode.contains(";")) {
                    for (item in decode.split(";")) {
                        if (item.contains("filename=\"")) {
                            // The start offset is the length of filename=", since 13 minus 3 is
                            // 10, and the end drops the closing quote. For the part filename="a
                            // b.pdf" with a leading space, the match is at 1, so the name runs
                            // from 11 to just before the last quote, giving a b.pdf. A later
                            // matching part overwrites an earlier one.
                            val result = item.substring(
                                item.indexOf("filename=\"") + "filename=\"###".length - 3,
                                item.length - 1)
                            fileName = Uri.decode(result)
                        }
                    }
                } else {
                    val result = contentDisposition.substring(
                        contentDisposition.indexOf("filename=\"") + "filename=\"###".length - 3,
                        contentDisposition.length)
                    fileName = Uri.decode(result)
                }
            }
        } catch (ex: Exception) {
        }

        // Any exception leaves the name empty, and the download listener then replaces it with a
        // guessed name.
        return fileName
    }

    override fun getLayoutID(): Int {
        return R.layout.web_fragment_x5web1
    }

    /**
     * Sets LtpaToken for the host of the given URL, so pages and requests on that host carry the
     * user's session.
     */
    private fun setCookie(url: String) {
        try {
            // URL throws on a malformed address; the catch prints the error and no cookie is set.
            val uri = URL(url)
            val domain = uri.host

            if (domain.isNullOrEmpty()) return

            // The token is looked up per host. The domain, path and LtpaToken strings are each set
            // against the bare host, then flushed to persistent storage.
            val ltpaToken = TokensUtils.getLtpaToken(domain)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(web_view, true)
            cookieManager.setAcceptCookie(true)
            cookieManager.setCookie(domain, "domain=.$domain")
            cookieManager.setCookie(domain, "path=/")
            cookieManager.setCookie(domain, "LtpaToken=$ltpaToken")
            cookieManager.flush()
            L.i("CookieSet:$domain")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    intent?.data?.let { uri ->
                        val path = GetCameraUtil
                            .getRealPathFromUri(context!!, uri)

                        path?.let {
                            if (path.isNotEmpty() && File(path).exists()) {
                                // Nulling the callback here turns the later request-code check
                                // into a no-op after a successful pick.
                                valueCallback?.onReceiveValue(arrayOf(uri))
                                valueCallback = null
                            }
                        }
                    }
                }
            }
        }
        // This is also reached after a cancelled pick, a non-OK result, or a path that is empty or
        // missing, so the page still gets an answer, here null.
        if (requestCode == 100) {
            valueCallback?.onReceiveValue(null)
            valueCallback = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is destroyed in onDestroy rather than onDestroyView; the ?. skips the call
        // when the view lookup finds nothing.
        web_view?.destroy()
    }

    override fun onPause() {
        super.onPause()
        // Forwarded so the web view pauses and resumes together with the fragment.
        web_view.onPause()
    }

    override fun onResume() {
        super.onResume()
        web_view.onResume()
    }

    companion object {
        /**
         * Stores only the url and the dialog flag, so pull-to-refresh reloads the whole web view.
         */
        fun newInstance(url: String, showLoadingDialog: Boolean = true) =
            X5WebFragment1().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putBoolean("showLoadingDialog", showLoadingDialog)
                }
            }

        /**
         * Also stores type, which makes pull-to-refresh call the page's reload(type) instead of
         * reloading the web view.
         */
        fun newInstance(url: String, showLoadingDialog: Boolean = true, type: String) =
            X5WebFragment1().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putBoolean("showLoadingDialog", showLoadingDialog)
                    putString("type", type)
                }
            }
    }

    /**
     * Runs the page's global reload function with type inserted unquoted, as written, so "2"
     * becomes reload(2).
     */
    fun reload(type: String) {
        web_view?.let {
            it.loadUrl("javascript:reload($type)")
        }
    }

    /**
     * Implemented by the host, which is told titles that are neither the page's own address nor
     * error text.
     */
    interface OnReceivedTitleListener {
        fun onReceivedTitle(title: String)
    }
}

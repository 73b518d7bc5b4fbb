/*
 * Hosts one H5 page in a WebView, with an optional title bar, login cookies, a file picker and
 * downloads. init reads the intent extras and rewrites the URL for local pages or a login
 * redirect. initWebView then applies the settings, sets cookies for the target hosts and loads the
 * page. The attached clients show and hide the loading dialog, track the current URL and title,
 * and hand file-chooser requests to chooseFile and onActivityResult through the shared
 * valueCallback. onBackPressed uses currentUrl and mUrl to decide between going back in history
 * and closing.
 */
package com.brireno.moduleweb.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.URLUtil

import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.document.GetCameraUtil
import com.brireno.moduleweb.R
import com.tencent.smtt.sdk.CookieManager

import com.brireno.modulebase.utils.SharePreHelper
import kotlinx.android.synthetic.main.web_activity_web.*
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.net.URL
import java.net.URLEncoder

class WebActivity : BaseActivity() {
    /**
     * Always overwritten in init, because the intent must carry a "url" extra; the !! there throws
     * if it is absent.
     */
    private var mUrl: String = "file:///android_asset/capital/index.html"
    /**
     * Last URL reloaded from onReceivedTitle, so each distinct URL is reloaded only once.
     */
    private var redirectUrl: String? = null
    /**
     * Pending file-chooser callback; it is answered once and then cleared, by chooseFile on denial
     * or by onActivityResult.
     */
    private var valueCallback: ValueCallback<Array<Uri>>? = null
    private var currentUrl: String? = null// 当前访问的url
    @SuppressLint("SetJavaScriptEnabled")
    override fun init() {

        // Also changed below and in initWebView, so later comparisons in onBackPressed use the
        // rewritten value.
        mUrl = intent.getStringExtra("url")!!

        val titleBar = intent.getBooleanExtra("showTitleBar", true)

        if (titleBar) {
            titleBarLt.visibility = View.VISIBLE
        } else {
            titleBarLt.visibility = View.GONE
        }

        if (mUrl.startsWith("file://")) {
            mUrl += "#/"
        } else if (mUrl.contains("https://m2.yunxuetang.cn") && !TokensUtils.isYxtLogin) {
            if (!TokensUtils.yxtUrl.isNullOrEmpty()) {
                mUrl = TokensUtils.yxtUrl + "&returnurl=" + URLEncoder.encode(mUrl, "UTF-8")
            }

        }
        title_bar_title_tv.text = intent.getStringExtra("title")
        title_bar_left_iv.setOnClickListener { onBackPressed() }
        title_bar_right_iv.setOnClickListener { finish() }
        initWebView()

    }

    override fun getLayoutID(): Int {
        return R.layout.web_activity_web
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {

        // Settings go in before the first loadUrl so the first page already gets JavaScript and
        // DOM storage.
        initWebViewSettings()
        if (mUrl.startsWith("file")) {
            val accessToken = SharePreHelper.getInstance().getTextData("_access_token")
            // The stored access token goes into the query string because the cookies below are not
            // set for file URLs.
            web_view.loadUrl(mUrl+"?token=$accessToken")
        } else {
            if (mUrl.contains("investh5")) {
                val accessToken = SharePreHelper.getInstance().getTextData("_access_token")
                mUrl += "?token=$accessToken"
            }
            // Cookies are set for fixed hosts as well as the target, so pages the target reaches
            // are already signed in.
            setCookie("http://oa.corp.example")
            setCookie("https://www.fdccloud.com")
            setCookie(BuildConfigHelper.getOaUrl())
            setCookie(mUrl)

            web_view.loadUrl(mUrl)
        }
        web_view.webViewClient = object : WebViewClient() {

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                L.i("onReceivedError:${error?.description}")
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoadingDialog()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The flag flips on the first finished load of that host, so init skips the login
                // redirect next time.
                if (url != null && url.contains("https://m2.yunxuetang.cn") && !TokensUtils.isYxtLogin) {
                    TokensUtils.isYxtLogin = true
                }

                dismissLoadingDialog()


            }
        }

        web_view.webChromeClient = object : WebChromeClient() {

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A title showing a load failure or "404" reveals emptyView; nothing here hides it
                // again.
                if (title != null && title.contains("网页无法打开") || (title != null && title.contains(
                        "404"
                    ))
                ) {
                    emptyView.visibility = View.VISIBLE
                }

                if (title != null && title.isNotBlank()) {
                    val url = view?.url
                    val redirectUrl = url?.replace("http://", "")?.replace("https://", "")
                    // The bar keeps its old text when the page title is just the URL without its
                    // scheme, a failure title or a raw http address.
                    if (title != redirectUrl && title != "网页无法打开" && !title.startsWith("http")) {
                        title_bar_title_tv.text = title
                    }
                    // On each new URL the host's cookie is set and the page is loaded again so the
                    // cookie is sent; redirectUrl stops this from repeating for the same URL.
                    if (url != null && url.isNotEmpty() && this@WebActivity.redirectUrl != url) {
                        setCookie(url)
                        view?.loadUrl(url)
                        this@WebActivity.redirectUrl = url
                    }

                }
                currentUrl = view?.url
                L.i("url:${view?.url}")
                L.i("onReceivedTitle:$title")

            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                L.i("------------ConsoleMessage--------------")
                L.i("${consoleMessage?.message()} -- From line ${consoleMessage?.lineNumber()} of ${consoleMessage?.sourceId()}")
                L.i("------------ConsoleMessage--------------")
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true means this activity owns filePathCallback and must answer it,
                // even with null, or the page's chooser never finishes.
                valueCallback = filePathCallback
                chooseFile()
                return true
            }

        }

        // A download goes to DownloadManager with the page's cookies and user agent, so it is made
        // with the same session as the WebView.
        web_view.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            val fileName = File(parseFileName(contentDisposition)).name
                .ifEmpty { URLUtil.guessFileName(url, contentDisposition, mimeType) }

            val request = DownloadManager.Request(Uri.parse(url))
            request.setDescription("文件下载中")
            request.setTitle(fileName)
            request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
            request.addRequestHeader("User-Agent", userAgent)
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            // The app's own external Downloads folder is used, so no storage permission is needed
            // for writing.
            request.setDestinationInExternalFilesDir(
                WebActivity@ this,
                Environment.DIRECTORY_DOWNLOADS,
                fileName
            )
            request.setVisibleInDownloadsUi(true)
            request.setMimeType(mimeType)

            val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.enqueue(request)
            toast("文件下载中")

        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebViewSettings() {
        val webSettings = web_view.settings
        // Mixed content is always allowed, so an https page can load http resources.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSettings.setAppCacheEnabled(true)
        webSettings.javaScriptEnabled = true//支持js
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true
        // Local files can be opened, but scripts on file URLs may not read other files or other
        // origins.
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.setSupportZoom(false)//不支持缩放
        // Built-in zoom is on while the on-screen buttons are hidden at the end of this method.
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true//将图片调整到适合webView的大小
        webSettings.setSupportMultipleWindows(false)
        webSettings.loadWithOverviewMode = true//缩放至屏幕的大小

        webSettings.domStorageEnabled = true//开启本地DOM存储
        webSettings.setGeolocationEnabled(true);//启用地理定位
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE)
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.databaseEnabled = true
        webSettings.displayZoomControls = false;//隐藏缩放按钮


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A readable path that exists on disk answers the page with the picked Uri and clears the
        // callback.
        if (requestCode == 100 && data != null) {
            val uri = data.data
            if (uri != null) {
                val path =
                    GetCameraUtil.getRealPathFromUri(this, uri)
                if (!path.isNullOrEmpty()) {
                    val file = File(path)
                    if (file.exists()) {
                        valueCallback?.onReceiveValue(arrayOf(uri))
                        valueCallback = null
                    }
                }
            }

        }
        // On success the callback is already null, so this only answers cancelled, empty or
        // unreadable picks with null.
        if (requestCode == 100) {
            valueCallback?.onReceiveValue(null)
            valueCallback = null
        }
    }

    @SuppressLint("CheckResult")
    private fun chooseFile() {
        // Storage permission is asked first; if it is refused the page gets null straight away,
        // which ends its chooser.
        RxPermissions(this)
            .request(Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe { t ->
                if (t) {

                    val intent = Intent()
                    intent.action = Intent.ACTION_PICK
                    intent.type = "*/*"
                    // Request code 100 ties the result to onActivityResult.
                    startActivityForResult(intent, 100)
                } else {
                    valueCallback?.onReceiveValue(null)
                    valueCallback = null
                }
            }
    }

    override fun onBackPressed() {


        // The original URL of the current history entry is compared with mUrl so that going back
        // stops at the entry page.
        val currentItem = web_view.copyBackForwardList().currentItem

        // 当前url
        val historyUrl = currentItem?.originalUrl
        // 判断 是否为投资测试 和云盘的web主页
        if (isInvestHomePage(currentUrl) || isYunpanHomePage(currentUrl)) {
            finish()
            return
        }

        // If there is no history, or the entry page is reached, the activity closes instead of
        // leaving an empty WebView.
        if (web_view.canGoBack() && !TextUtils.equals(historyUrl, mUrl)) {
            web_view.goBack()
        } else {
            finish()
        }

    }

    override fun onPause() {
        super.onPause()
        web_view.onPause()
    }

    override fun onResume() {
        super.onResume()
        web_view.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy; the view is destroyed when the activity goes away so its
        // resources are released.
        web_view.destroy()
    }

    /**
     * Exact string matches only; the same page with a query or another route does not count.
     */
    private fun isInvestHomePage(url: String?): Boolean {
        return url == "http://investh5.corp.example/#/no-permision" || url == "http://investh5.corp.example/#/"
    }

    private fun isYunpanHomePage(url: String?): Boolean {
        return url == "http://yunpan.corp.example:8088/H5" || url == "http://yunpan.corp.example:8088/H5#/" || url == "http://yunpan.corp.example:8088/H5#/folder/ent"
    }

    /**
     * Reads the quoted filename from a Content-Disposition header; any exception leaves the result
     * empty.
     */
    private fun parseFileName(header: String): String {
        var fileName = ""

        try {
            val name = "filename=\""
            val decode = Uri.decode(header)
            if (decode.contains(name)) {
                if (decode.contains(";")) {
                    // Example: "attachment; filename=\"a.pdf\"" splits into "attachment" and "
                    // filename=\"a.pdf\""; in the second item the start is after filename=" and
                    // the end drops the last character, the closing quote, giving a.pdf.
                    val split = decode.split(";")
                    for (item in split) {
                        L.i("item:$item")
                        if (item.contains(name)) {
                            val startIndex = item.indexOf(name) + name.length
                            val endIndex = item.length - 1
                            fileName = Uri.decode(item.substring(startIndex, endIndex))

                        }
                    }

                } else {
                    // Without a semicolon the name runs from after the marker to the end of the
                    // raw header.
                    val startIndex = header.indexOf(name) + name.length
                    val endIndex = header.length
                    fileName =
                        Uri.decode(header.substring(startIndex, endIndex))

                }
            }
        } catch (e: Exception) {
        }


        return fileName
    }


    private fun setCookie(url: String?) {
        try {
            // A null or malformed url throws MalformedURLException, which the catch below logs; no
            // cookie is set then.
            val host = URL(url).host
            val cookieValue = TokensUtils.getLtpaToken(host)
            L.i("host:$host")
            //设置cookie
            val cookieManager = android.webkit.CookieManager.getInstance()

            // Third-party cookies are accepted for this WebView so that pages on other hosts can
            // also send the token.
            cookieManager.setAcceptThirdPartyCookies(web_view, true)
            cookieManager.setAcceptCookie(true)
            // Each call adds one attribute string under the host key; the token goes in as the
            // LtpaToken cookie value.
            cookieManager.setCookie(host, "domain=.$host")
            cookieManager.setCookie(host, "path=/")
            cookieManager.setCookie(host, "LtpaToken=$cookieValue")


            // flush writes the cookies to storage at once, before the load that follows.
            cookieManager.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is added before super.onCreate, so the window already has it when the base
        // class sets up the view.
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        super.onCreate(savedInstanceState)
    }

    companion object {
        /**
         * 跳转到用于浏览H5页面
         * @param title 标题
         * @param url 链接地址
         * @param showTitleBar 是否显示标题栏 默认true
         */
        fun starter(context: Context, title: String, url: String, showTitleBar: Boolean = true) {
            // Fills the extras that init reads: title, url and showTitleBar.
            context.startActivity(Intent(context, WebActivity::class.java).apply {
                putExtra("title", title)
                putExtra("url", url)
                putExtra("showTitleBar", showTitleBar)
            })
        }
    }

}

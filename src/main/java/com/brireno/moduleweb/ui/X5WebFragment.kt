/*
 * Hosts an X5 WebView that loads a URL taken from the fragment arguments, adds login tokens and
 * cookies to it, and connects H5 pages to native screens, pickers, location, camera, sharing and
 * downloads. initView reads the arguments and rewrites the URL. initWebView then applies the
 * settings, cookies, clients and download listener, and registerHandler wires the named bridge
 * handlers that pages invoke. A handler whose result arrives later stores the page's
 * CallBackFunction in mCallBackFunction under a request code. onActivityResult, the location
 * listener or operateFailed then answers that entry once and removes it. The file chooser instead
 * parks the WebView's ValueCallback in valueCallback until it is answered.
 */
package com.brireno.moduleweb.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.JavascriptInterface

import androidx.core.content.FileProvider

import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.beans.OssBean
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.modulebase.utils.FileUtils
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.document.GetCameraUtil
import com.brireno.modulebase.utils.rx.RxBus
import com.brireno.modulerouter.provider.CommandProvider
import com.brireno.modulerouter.provider.HomeProvider
import com.brireno.modulerouter.provider.UserProvider
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.oneapp.wxapi.ShareUtils
import com.brireno.moduleweb.jsbridge.callback.BridgeHandler
import com.brireno.moduleweb.jsbridge.callback.CallBackFunction
import com.brireno.moduleweb.jsbridge.callback.OnScrollChangedCallback
import com.brireno.moduleweb.jsbridge.callback.PageFinishListener
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.net.URL
import java.net.URLEncoder

import kotlinx.android.synthetic.main.fragment_x5_web.*
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import com.brireno.moduleweb.R

class X5WebFragment : BaseFragment() {
    var ossBean: OssBean? = null
    /**
     * Starting page for this fragment. initView overwrites it from the "url" argument before any
     * load, using "" when that argument is absent, so this default only matters if initWebView
     * runs without initView.
     */
    private var mUrl = "file:///android_asset/1.html"
    /**
     * When true, remote loads show a loading dialog, and page finish, page failure or the first
     * received title dismisses it.
     */
    private var showLoadingDialog = true
    /**
     * Set by refreshLoad and consumed once by the page-finish callback, so isLoadFinish is
     * reported only for user-requested reloads.
     */
    private var refresh = false
    /**
     * Receives isTop from the scroll callback, which is installed only when type is "0", and
     * isLoadFinish after a refreshLoad completes.
     */
    private var topListener: RefreshListener? = null
    private var onReceivedTitleListener: OnReceivedTitleListener? = null

    /**
     * Notified with true whenever the page calls the dispatchBackBtn handler.
     */
    private var mOnBackBtnDispatchListener: OnBackBtnDispatchListener? = null

    /**
     * These codes serve both as startActivityForResult request codes and as keys into
     * mCallBackFunction. The single- and multi-select variants exist so the pending callback and
     * the returned result meet under the same key.
     */
    private val CODE_CHOOSE_PERSON = 200
    private val CODE_CHOOSE_PERSON_MUTLE = 300
    private val CODE_CHOOSE_ORG = 400
    private val CODE_CHOOSE_ORG_MUTLE = 500
    /**
     * Never passed to startActivityForResult. It only keys the pending getLocationInfo callback,
     * which checkPermission or the location listener answers.
     */
    private val CODE_LOCAITON = 600
    val CODE_SAVE_FILE = 700
    private val CODE_CHOOSE_PERSON_ORG = 700

    /**
     * Set to true by the page's autoRelease handler and never cleared in this class. It gates
     * whether autoRelease() calls into the page.
     */
    private var autoRelease = false
    /**
     * A new client is built on every location request in initLocationClient; onDestroy stops the
     * most recent one.
     */
    private var locationClient: AMapLocationClient? = null

    /**
     * Created lazily on the first share and released in onDestroy.
     */
    private var shareUtils: ShareUtils? = null
    /**
     * Read from the "type" argument. The value "0", which is the newInstance default, turns on
     * scroll-to-top reporting.
     */
    private var type: String? = null

    /**
     * Both values are obtained at the end of initView and handed back together through
     * handleUserEvent in onDestroy.
     */
    private var service: UserProvider? = null
    private var downReceiver: BroadcastReceiver? = null
    /**
     * Holds pending page callbacks keyed by request code. Each entry is answered at most once and
     * then removed. Registering again under the same code replaces an older pending callback,
     * which is then never answered.
     */
    var mCallBackFunction = HashMap<Int, CallBackFunction>()

    /**
     * 申请权限
     */
    @SuppressLint("CheckResult")
    private fun checkPermission() {
        // When the fragment is not attached, nothing is requested and the pending location
        // callback stays in the map until a later request replaces it.
        if (isAdded && !isDetached) {
            // RxPermissions emits true only if both location permissions are granted.
            RxPermissions(this@X5WebFragment).request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ).subscribe {
                if (it) { //开启定位权限
                    //定位服务是否开启
                    val locationManager =
                        requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    // On API 28 and later, the system-wide location switch decides. Below API 28,
                    // Kotlin's if-else binds the whole `||` expression to the else branch, so
                    // either the network provider or the GPS provider being enabled is enough.
                    if (if (Build.VERSION.SDK_INT >= 28) locationManager.isLocationEnabled else locationManager.isProviderEnabled(
                            LocationManager.NETWORK_PROVIDER
                        ) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ) {
                        //定位服务开启走定位
                        initLocationClient()
                    } else {
                        // The page is answered with "" so its getLocationInfo call does not wait
                        // forever, and the entry is removed so a later result cannot answer it
                        // again.
                        toast("定位服务未开起,请开启定位服务后手动打开")
                        if (mCallBackFunction.containsKey(CODE_LOCAITON)) {
                            val function = mCallBackFunction[CODE_LOCAITON]
                            function!!.onCallBack("")
                            mCallBackFunction.remove(CODE_LOCAITON)
                        }
                    }
                } else {//未开启定位权限
                    //开启定位权限
                    toast("未开启定位权限，请先开启定位权限")
                    if (mCallBackFunction.containsKey(CODE_LOCAITON)) {
                        val function = mCallBackFunction[CODE_LOCAITON]
                        function!!.onCallBack("")
                        mCallBackFunction.remove(CODE_LOCAITON)
                    }
                }
            }
        }
    }

    /**
     * Opens a content picker under request code 100, and onActivityResult resolves the pick. If
     * permission is denied or no picker activity can be started, the WebView's pending callback is
     * answered with null and cleared. The WebView treats null as a cancelled choice.
     */
    private fun chooseFile(type: String? = null) {
        RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe {
                if (it) {
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_GET_CONTENT
                        intent.type = if (type.isNullOrEmpty()) "*/*" else type
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        startActivityForResult(intent, 100)
                    } catch (e: Exception) {
                        valueCallback?.onReceiveValue(null)
                        valueCallback = null
                    }
                } else {
                    valueCallback?.onReceiveValue(null)
                    valueCallback = null
                }
            }
    }

    /**
     * Starts the gallery under CODE_ACTION_PICK, and onActivityResult uploads the chosen image. If
     * permission is denied nothing happens, and the callback stored by the chooseImage handler
     * stays pending.
     */
    private fun chooseImage() {
        RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe {
                if (it) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_PICK
                    intent.type = "image/*"
                    startActivityForResult(intent, CODE_ACTION_PICK)
                }
            }
    }

    /**
     * Returns the last '/'-separated segment. For example, "a/b/report.pdf" gives "report.pdf". A
     * path that ends in '/' gives "", which the download listener then replaces with a guessed
     * name.
     */
    private fun getFileName(path: String): String {
        val split = path.split("/")
        return if (split.isNotEmpty()) {
            split[split.size - 1]
        } else {
            ""
        }
    }

    private fun getUriForFile(context: Context, file: File): Uri {
        var fileUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(
                context.applicationContext,
                "com.brireno.oneapp.fileprovider", file
            )
        } else {
            fileUri = Uri.fromFile(file)
        }
        return fileUri
    }

    /**
     * Starts one single-shot AMap fix and reports it to the page's pending CODE_LOCAITON callback.
     * Every outcome, whether error or success, removes that entry.
     */
    private fun initLocationClient() {
        locationClient = AMapLocationClient(requireContext())
        val locationOption = AMapLocationClientOption()
        val locationManager =
            requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            // Clearing a GPS test provider throws when the app is not the selected mock-location
            // app or when no such provider exists, so any exception is ignored.
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
            locationManager.clearTestProviderLocation(LocationManager.GPS_PROVIDER);
        } catch (e: Exception) {
        }
        // GPS being on selects high-accuracy mode; otherwise the network-based battery-saving mode
        // is used.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationOption.locationMode =
                AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        } else {
            locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        }
        // Cache is disabled so a fresh fix is used, mock locations are rejected, and once-location
        // makes the listener fire a single time.
        locationOption.isLocationCacheEnable = false
        locationOption.isMockEnable = false
        locationOption.isOnceLocation = true
        locationClient?.setLocationOption(locationOption)

        locationClient?.setLocationListener(object :
            AMapLocationListener {
            override fun onLocationChanged(p0: AMapLocation?) {
                // A non-zero AMap errorCode means the fix failed. In that case the page receives
                // "" instead of a JSON object.
                if (p0!!.errorCode != 0) {
                    if (mCallBackFunction.containsKey(CODE_LOCAITON)) {
                        val function = mCallBackFunction[CODE_LOCAITON]
                        function!!.onCallBack("")
                        mCallBackFunction.remove(CODE_LOCAITON)
                    }
                } else {
                    // On success the page receives a JSON string with the keys city, longitude,
                    // latitude, address and province.
                    val `object` = JSONObject()
                    `object`.put("city", p0.city)
                    `object`.put("longitude", p0.longitude)
                    `object`.put("latitude", p0.latitude)
                    `object`.put("address", p0.address)
                    `object`.put("province", p0.province)

                    if (mCallBackFunction.containsKey(CODE_LOCAITON)) {
                        val function = mCallBackFunction[CODE_LOCAITON]
                        function!!.onCallBack(`object`.toString())
                        mCallBackFunction.remove(CODE_LOCAITON)
                    }
                }
            }
        })
        locationClient?.startLocation()
    }

    private fun initWebView() {
        initWebViewSettings()

        if (mUrl.startsWith("file")) {
            val token = SharePreHelper.getInstance().getTextData("_access_token")
            if (!mUrl.contains("token=")) {
                web_view.loadUrl("$mUrl?token=$token")
            } else {
                web_view.loadUrl(mUrl)
            }
            L.i("mUrl：$mUrl")
        } else {
            // URLs containing one of these markers get the access token appended. A URL that
            // already has '?' gets "&token=T", the annual-report URL gets "/#/?token=T", and any
            // other URL gets "?token=T". For example, a URL ending in "investh5/home" becomes
            // "investh5/home?token=T". mUrl itself is reassigned, so the later setCookie and
            // canGoBack see the tokenised URL.
            if (mUrl.contains("investh5") || mUrl.contains("bigdatah5") || mUrl.contains("directCentre") || mUrl.contains( "annual.corp.example") || mUrl.contains("h5.corp.example") || mUrl.contains("h5.group.example")) {//跳转到投资系统，带token
                val token = SharePreHelper.getInstance().getTextData("_access_token")
                mUrl = if (mUrl.contains("?")) {
                    "$mUrl&token=$token"
                } else if(mUrl.contains("annual.corp.example")){
                    "$mUrl/#/?token=$token"
                } else{
                    "$mUrl?token=$token"
                }
            }
            // Whether BuildConfigHelper's URL contains the app host string decides which pair of
            // portal hosts receives the LtpaToken cookie. A null URL selects the second pair.
            val url = BuildConfigHelper.getUrl()
            if (null != url && url.contains("app.corp.example")) {
                setCookie("http://oa.portal.example")
                setCookie("http://lbpm.portal.example")
            } else {
                setCookie("http://testcoa.portal.example")
                setCookie("http://testlbpm.portal.example")
            }
            setCookie("https://www.fdccloud.com")

            // The cookie for the page's own host is written before loadUrl, so the first request
            // already carries it.
            setCookie(mUrl)

            val headerMap: MutableMap<String, String> = HashMap()
            // Headers passed to loadUrl apply only to this request. Later navigations inside the
            // page do not send Browse-App.
            headerMap["Browse-App"] = "xinghai"
            web_view.loadUrl(mUrl, headerMap)

            if (showLoadingDialog) {
                showLoadingDialog()
            }
        }

        web_view.setOnFinishCallback(object : PageFinishListener {
            override fun onSuccess(url: String) {
                // Pairs with the login redirect in initView. Once a page under the Yxt URL
                // finishes loading, the login flag is set, so the next initView opens the Yxt URL
                // directly instead of routing it through the login URL.
                if (TokensUtils.getYxtUrl().isNotEmpty() && url.contains(TokensUtils.getYxtUrl()) && !TokensUtils.isYxtLogin()) {
                    TokensUtils.setYxtLogin(true)
                }
                if (showLoadingDialog) {
                    dismissLoadingDialog()
                }
                if (refresh) {
                    topListener?.isLoadFinish()
                    refresh = false
                }
            }

            override fun onFail(url: String) {
                if (showLoadingDialog) {
                    dismissLoadingDialog()
                }
                if (refresh) {
                    topListener?.isLoadFinish()
                    refresh = false
                }
            }
        })

        // Both overloads send the URL to openActivityByUrl. A true result tells the WebView not to
        // load the URL itself, so intent: links open another app instead.
        web_view.setWebViewClientProxy(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                L.i("shouldOverrideUrlLoading url:$url")
                return if (!url.isNullOrBlank() && openActivityByUrl(url.toString())) {
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            override fun shouldOverrideUrlLoading(
                p0: WebView?,
                p1: WebResourceRequest?
            ): Boolean {
                L.i("shouldOverrideUrlLoading url:${p1?.url}")
                return if (p1 != null && openActivityByUrl(p1.url.toString())) {
                    true
                } else {
                    super.shouldOverrideUrlLoading(p0, p1)
                }
            }
        })

        web_view.setWebChromeClient(object : WebChromeClient() {
            override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
                L.i("------------ConsoleMessage--------------")
                L.i("${message?.message()} -- From line ${message?.lineNumber()} of ${message?.sourceId()}")
                L.i("------------ConsoleMessage--------------")
                return super.onConsoleMessage(message)
            }

            // The WebView's callback is kept in valueCallback, and the picker is always limited to
            // images whatever the FileChooserParams request. Returning true promises the WebView
            // that the callback will be answered, which chooseFile or onActivityResult does.
            override fun onShowFileChooser(
                p0: WebView?,
                p1: ValueCallback<Array<Uri>>?,
                p2: FileChooserParams?
            ): Boolean {
                valueCallback = p1
                chooseFile("image/*")
                return true
            }

            override fun openFileChooser(
                valueCallback: ValueCallback<Uri>?,
                acceptType: String?,
                capture: String?
            ) {

            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                return super.onJsAlert(view, url, message, result)
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                return super.onJsConfirm(view, url, message, result)
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                return super.onJsPrompt(view, url, message, defaultValue, result)
            }

            // Also acts as a load-progress hook. It dismisses the loading dialog, shows the error
            // layout and reports to Bugly when the title contains the browser's error text,
            // forwards real titles, refreshes cookies on URL changes, and handles the SSO page
            // flow.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (showLoadingDialog) {
                    dismissLoadingDialog()
                }

                if (title?.contains("网页无法打开") == true) {
                    layout_error?.visibility= View.VISIBLE
                    CrashReport.postCatchedException(Throwable("H5页面异常上报：网页无法打开，${view?.url}"))
                }
                if (!title.isNullOrBlank()) {
                    val url = view?.url
                    if (title != url?.replace("http://", "")
                            ?.replace("https://", "")
                        && title != "网页无法打开" && title != "undefined" && !title.startsWith("http")
                    ) {
                        onReceivedTitleListener?.onReceivedTitle(title)
                    }

                    // redirectUrl holds the last URL that got cookies. Each new distinct URL, such
                    // as a redirect to another host, gets its LtpaToken written once.
                    if (!url.isNullOrEmpty() && redirectUrl != url) {
                        setCookie(url)
                        redirectUrl = url
                    }
                }

                mCurrentUrl = view?.url
                L.i("url:${view?.url}")
                L.i("onReceivedTitle:$title")

                // While one of the SSO pages is showing, the WebView is hidden behind the loading
                // dialog. Each SSO title is recorded, and the second one received, even if it
                // repeats the same URL, finishes the host activity. Reaching the data-view page
                // shows the WebView again.
                if (mCurrentUrl?.startsWith("https://qmyxcg.myscrm.com.cn/page/user_center/sso.html") == true ||
                    mCurrentUrl?.startsWith("http://qmyxcg.myscrm.com.cn/page/user_center/sso.html") == true ||
                    mCurrentUrl?.startsWith("https://qmyxcg.myscrm.com.cn/sub-fe-yunke-back-sso-h5") == true ||
                    mCurrentUrl?.startsWith("http://qmyxcg.myscrm.com.cn/sub-fe-yunke-back-sso-h5") == true
                ) {
                    web_view?.visibility = View.INVISIBLE
                    this@X5WebFragment.showLoadingDialog()
                    targetUrls.add(mCurrentUrl!!)
                    if (targetUrls.size > 1) {
                        this@X5WebFragment.getActivity()?.finish()
                    }
                } else if (mCurrentUrl?.startsWith("https://dmp-front.myscrm.cn/dataview-mobile/view") == true ||
                    mCurrentUrl?.startsWith("http://dmp-front.myscrm.cn/dataview-mobile/view") == true
                ) {
                    web_view?.visibility = View.VISIBLE
                    this@X5WebFragment.dismissLoadingDialog()
                }
            }
        })

        // Downloads go through the system DownloadManager into the app's external Downloads
        // folder. The page's cookies and user agent are copied so downloads that need a login are
        // served the same way as the page.
        web_view.setDownloadListener { url, user, contentDisposition, mimetype, contentLength ->
            var fileName = ""
            // The Content-Disposition name is preferred; otherwise the last URL segment is used.
            fileName = if (contentDisposition != null && contentDisposition.isNotEmpty()) {
                parseFileName(contentDisposition)
            } else {
                getFileName(url)
            }
            // File(name).name strips any directory parts. If the result is empty, as with an empty
            // disposition name or a URL ending in '/', URLUtil.guessFileName supplies a name from
            // the URL and MIME type.
            fileName = File(fileName).name.ifEmpty { android.webkit.URLUtil.guessFileName(url, contentDisposition, mimetype) }
            val request = DownloadManager.Request(Uri.parse(url))
            request.setDescription("文件下载中")
            request.setTitle(fileName)
            request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
            request.addRequestHeader("User-Agent", user)
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalFilesDir(
                requireContext(),
                Environment.DIRECTORY_DOWNLOADS,
                fileName
            )
            request.setVisibleInDownloadsUi(true)
            request.setMimeType(mimetype)
            val downloadManager =
                requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.enqueue(request)
            toast("文件下载中")
        }
    }

    /**
     * redirectUrl is the last URL that had cookies written in onReceivedTitle. mCurrentUrl is the
     * URL seen at the latest title. targetUrls collects SSO page URLs, and its size decides when
     * the activity finishes.
     */
    private var redirectUrl: String? = null
    private var mCurrentUrl: String? = null
    private var targetUrls: MutableList<String> = mutableListOf()

    private fun initWebViewSettings() {
        val webSettings = web_view.settings
        // Mode 0 is MIXED_CONTENT_ALWAYS_ALLOW, so https pages may load http subresources.
        webSettings.setMixedContentMode(0)
        webSettings.setAppCacheEnabled(true)
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true
        webSettings.allowFileAccessFromFileURLs = true
        webSettings.allowUniversalAccessFromFileURLs = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.setSupportMultipleWindows(false)
        webSettings.loadWithOverviewMode = true

        /*********************** 启用h5 webStorage 存储功能  */
        webSettings.domStorageEnabled = true
        webSettings.setGeolocationEnabled(true)
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // Every load bypasses the HTTP cache, so pages and their tokens are fetched fresh.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.databaseEnabled = true
        webSettings.displayZoomControls = true

        //增加APP.XH字段值
        val ua = webSettings.userAgentString
        // The " APP.XH" suffix is added to the existing user agent so pages can tell they are
        // running inside this app.
        webSettings.userAgentString = "$ua APP.XH"
        //设置开启硬件加速
        web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Exposes JsBridge to page script as window.JsBridge, alongside the named handlers that
        // registerHandler adds.
        web_view.addJavascriptInterface(JsBridge(), "JsBridge")
        //关闭长按
        web_view.isLongClickable = false
    }

    /**
     * Loads a new URL by running initWebView again, which reinstalls the clients and listeners.
     * initView's rewriting is skipped, so a file URL gets no "#/" and the Yxt login wrapping is
     * not applied. Handlers from registerHandler are not registered again.
     */
    fun setUrl(url: String) {
        mUrl = url
        initWebView()
    }

    /**
     * Methods reachable directly from page script through addJavascriptInterface. Several of them
     * duplicate registerHandler handlers, but these do not check isAdded.
     */
    inner class JsBridge {
        // Only a trusted page may call these (BridgeWebView.isTrustedPage).
        private val page = web_view

        @JavascriptInterface
        fun finish() {
            if (!page.isTrustedPage()) return
            this@X5WebFragment.getActivity()?.finish()
        }

        @JavascriptInterface
        fun showPage(url: String) {
            if (!page.isTrustedPage()) return
            // The third argument to jumpToWeb is false exactly when the URL contains
            // "marketing-daily-report", and true otherwise.
            ARouter.getInstance().navigation(WebProvider::class.java)
                ?.jumpToWeb(context!!, "", url, !url.contains("marketing-daily-report"))
        }

        @JavascriptInterface
        fun showTask(taskId: String) {
            if (!page.isTrustedPage()) return
            ARouter.getInstance().navigation(CommandProvider::class.java)
                ?.openCommandUrl(context!!, taskId)
        }

        @JavascriptInterface
        fun showTaskList() {
            if (!page.isTrustedPage()) return
            ARouter.getInstance().navigation(CommandProvider::class.java)
                ?.openCommandCenter(context!!)
        }

        @JavascriptInterface
        fun shareImage(type: String, url: String) {
            if (!page.isTrustedPage()) return
            shareOfImage(type, url)
        }

        @JavascriptInterface
        fun launchApp(path: String) {
            if (!page.isTrustedPage()) return
            ARouter.getInstance().navigation(HomeProvider::class.java)
                ?.openHomeCategory(context!!, path)
        }

        @JavascriptInterface
        fun launchAppByExtra(extra: String) {
            if (!page.isTrustedPage()) return
            if (extra.isNotEmpty()) {
                ARouter.getInstance().navigation(HomeProvider::class.java)
                    ?.openHomeDetail(context!!, extra)
            }
        }

        @JavascriptInterface
        fun reload(type:String) {
            if (!page.isTrustedPage()) return
            // Broadcasts on RxBus an event named by the fixed prefix followed by the type. For
            // example, type "1" posts "cn.nhdc.oneapp.command1".
            RxBus.post("cn.nhdc.oneapp.command$type")
        }
    }

    /**
     * showCamera sets these. onActivityResult reads imgUri for camera results, because the picture
     * is written to that URI rather than returned in the result intent.
     */
    private var imgFile:File?=null
    private var imgUri:Uri?=null
    /**
     * On the UI thread, answers the pending callback for actionCode with
     * {"code":1,"message":"失败"}, removes the entry, dismisses the loading dialog and shows an
     * upload-failure toast. If no callback is pending under that code, only the dialog and the
     * toast remain.
     */
    internal fun operateFailed(actionCode: Int) {
        activity?.runOnUiThread {
            val jsonObject = JSONObject()
            jsonObject.apply {
                put("code", 1)
                put("message", "失败")
            }
            if (mCallBackFunction.containsKey(actionCode)) {
                val function = mCallBackFunction[actionCode]
                function!!.onCallBack(jsonObject.toString())
                mCallBackFunction.remove(actionCode)
            }
            dismissLoadingDialog()
            toast("图片上传失败")
        }
    }

    val CODE_ACTION_PICK = 800
    private val CODE_ACTION_CAMERA = 900
    private val CODE_CHOOSE_LOCAITON = 1000


    /**
     * Runs in this order: read the arguments, rewrite the URL, optionally install the scroll
     * callback, load through initWebView, register the bridge handlers, then fetch the user
     * service and the login receiver that onDestroy returns.
     */
    override fun initView() {
        mUrl = arguments?.getString("url") ?: ""
        showLoadingDialog = arguments?.getBoolean("showLoadingDialog", true) ?: true
        type = arguments?.getString("type")

        // Local URLs without "token" get the hash-route root "#/". initWebView then appends
        // "?token=…" after it.
        if (mUrl.startsWith("file://")) {
            if (!mUrl.contains("token")) {
                mUrl = "$mUrl#/"
            }
        } else {
            // 跳转允许通的地址 url编码
            if (!TokensUtils.isYxtLogin() && TokensUtils.getYxtUrl()
                    .isNotEmpty() && mUrl.contains(TokensUtils.getYxtUrl())
            ) {
                // When the user is not yet logged into Yxt and the URL is under the Yxt URL, the
                // page opens the login URL with the original URL as returnurl. For example, target
                // "a?b=1" becomes "<loginUrl>&returnurl=a%3Fb%3D1". Without a login URL, mUrl is
                // left unchanged.
                if (TokensUtils.getYxtLoginUrl().isNotEmpty()) {
                    mUrl = "${TokensUtils.getYxtLoginUrl()}&returnurl=${
                        URLEncoder.encode(
                            mUrl,
                            "UTF-8"
                        )
                    }"
                }
            }
        }
        if (type == "0") {
            web_view.setOnScrollChangedCallback(object : OnScrollChangedCallback {
                override fun onScroll(x: Int, y: Int, oldX: Int, oldY: Int) {
                    // Reports whether the page is scrolled to the very top, so the host can enable
                    // pull-to-refresh only at y == 0.
                    topListener?.isTop(y == 0)
                }
            })
        }

        initWebView()
        registerHandler()

        service = ARouter.getInstance().navigation(UserProvider::class.java)
        downReceiver = service?.getLoginReceiver(requireContext())
    }

    /**
     * The WebView's pending file-chooser callback. Every path in chooseFile and onActivityResult
     * answers it, with a URI array or null, and then sets it to null.
     */
    private var valueCallback: ValueCallback<Array<Uri>>? = null

    override fun getLayoutID(): Int {
        return R.layout.fragment_x5_web
    }

    /**
     * Results are dispatched by request code only when the result is RESULT_OK. On RESULT_CANCELED
     * only the file chooser is answered, so other pending callbacks stay in mCallBackFunction
     * until a later request replaces them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode) {
            if (requestCode == 100) {
                if (data != null) {
                    val result = data.data
                    if (result != null) {
                        try {
                            // The URI is handed to the WebView only if it resolves to a file path
                            // that exists. Unresolvable or missing files are answered with null
                            // and a toast.
                            val filePath =
                                FileUtils.getChooseFileResultPath(requireContext(), result)
                            if (!filePath.isNullOrEmpty() && File(filePath).exists()) {
                                valueCallback?.onReceiveValue(arrayOf(result))
                            } else {
                                toast("该文件不存在！")
                                valueCallback?.onReceiveValue(null)
                            }
                            valueCallback = null
                        } catch (e: Exception) {
                            L.i(e.toString())
                            toast("该文件不支持！")
                            valueCallback?.onReceiveValue(null)
                            valueCallback = null
                        }
                    } else {
                        valueCallback?.onReceiveValue(null)
                        valueCallback = null
                    }
                } else {
                    valueCallback?.onReceiveValue(null)
                    valueCallback = null
                }
            } else if (requestCode == CODE_CHOOSE_PERSON) {
                if (data != null) {
                    val beans = data.getStringExtra("beans")
                    if (mCallBackFunction.containsKey(CODE_CHOOSE_PERSON)) {
                        val function = mCallBackFunction[CODE_CHOOSE_PERSON]
                        function!!.onCallBack(beans)
                        mCallBackFunction.remove(CODE_CHOOSE_PERSON)
                    }
                }
            } else if (requestCode == CODE_CHOOSE_PERSON_MUTLE) {
                if (data != null) {
                    val beans = data.getStringExtra("beans")
                    if (mCallBackFunction.containsKey(CODE_CHOOSE_PERSON_MUTLE)) {
                        val function = mCallBackFunction[CODE_CHOOSE_PERSON_MUTLE]
                        function!!.onCallBack(beans)
                        mCallBackFunction.remove(CODE_CHOOSE_PERSON_MUTLE)
                    }
                }
            } else if (requestCode == CODE_CHOOSE_ORG) {
                if (data != null) {
                    val beans = data.getStringExtra("beans")
                    if (mCallBackFunction.containsKey(CODE_CHOOSE_ORG)) {
                        val function = mCallBackFunction[CODE_CHOOSE_ORG]
                        function!!.onCallBack(beans)
                        mCallBackFunction.remove(CODE_CHOOSE_ORG)
                    }
                }
            } else if (requestCode == CODE_CHOOSE_ORG_MUTLE) {
                if (data != null) {
                    val beans = data.getStringExtra("beans")
                    if (mCallBackFunction.containsKey(CODE_CHOOSE_ORG_MUTLE)) {
                        val function = mCallBackFunction[CODE_CHOOSE_ORG_MUTLE]
                        function!!.onCallBack(beans)
                        mCallBackFunction.remove(CODE_CHOOSE_ORG_MUTLE)
                    }
                }
            } else if (requestCode == CODE_CHOOSE_PERSON_ORG) {
                if (data != null) {
                    val beans = data.getStringExtra("beans")
                    if (mCallBackFunction.containsKey(CODE_CHOOSE_PERSON_ORG)) {
                        val function = mCallBackFunction[CODE_CHOOSE_PERSON_ORG]
                        function!!.onCallBack(beans)
                        mCallBackFunction.remove(CODE_CHOOSE_PERSON_ORG)
                    }
                }
            } else if (requestCode == CODE_ACTION_PICK){
                if (data != null) {
                    val uri = data.data
                    if (uri != null) {
                        // The gallery URI is turned into a real path before upload. If the path
                        // cannot be resolved or does not exist, nothing is sent and the pick
                        // callback stays pending.
                        val imagePath = GetCameraUtil.getRealPathFromUri(requireContext(), uri)
                        if (!imagePath.isNullOrEmpty() && File(imagePath).exists()) {
                            L.i("imagePath:$imagePath")
                            uploadImage(imagePath,CODE_ACTION_PICK)
                        }
                    }
                }
            } else if (requestCode == CODE_ACTION_CAMERA){
                // Uses imgUri from showCamera, because with EXTRA_OUTPUT the camera writes to that
                // URI and the result intent usually carries no data.
                imgUri?.let {
                    val imagePath =
                        GetCameraUtil.getRealPathFromUri(requireContext(), it)
                    if (!imagePath.isNullOrEmpty() && File(imagePath).exists()) {
                        L.i("imagePath:$imagePath")
                        uploadImage(imagePath,CODE_ACTION_CAMERA)
                    }
                }
            } else if (requestCode == CODE_CHOOSE_LOCAITON){
                // Missing coordinates default to 0.0. The page receives
                // {"body":{longitude,latitude,address,url},"status":true,"message":…}.
                if (data != null) {
                    val longitude = data.getDoubleExtra("longitude",0.0)
                    val latitude = data.getDoubleExtra("latitude",0.0)
                    val address = data.getStringExtra("address")
                    val url = data.getStringExtra("url")

                    val jsonObject = JSONObject()
                    jsonObject.apply {
                        put("longitude",longitude)
                        put("latitude",latitude)
                        put("address",address)
                        put("url",url)
                    }

                    val responObject = JSONObject()
                    responObject.apply {
                        put("body", jsonObject)
                        put("status", true)
                        put("message", "选择位置信息成功")
                    }
                    if (mCallBackFunction.containsKey(CODE_CHOOSE_LOCAITON)) {
                        val function = mCallBackFunction[CODE_CHOOSE_LOCAITON]
                        function!!.onCallBack(responObject.toString())
                        mCallBackFunction.remove(CODE_CHOOSE_LOCAITON)
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == 100) {
                valueCallback?.onReceiveValue(null)
                valueCallback = null
            }
        }
    }

    /**
     * Extracts a quoted filename from a Content-Disposition header. For example, `attachment;
     * filename="report.pdf"` is split on ';', and in the segment ` filename="report.pdf"` the text
     * after the 10-character `filename="` marker, minus the final character, gives "report.pdf".
     * If several segments match, the last one wins. Headers without a quoted filename, and any
     * exception, give "", which the download listener then replaces with a guessed name.
     */
    private fun parseFileName(contentDisposition: String?): String {
        return try {
            var fileName = Uri.decode(contentDisposition)
            if (fileName.contains("filename=\"")) {
                if (fileName.contains(";")) {
                    for (str in fileName.split(";")) {
                        if (str.contains("filename=\"")) {
                            fileName =
                                Uri.decode(str.substring(str.indexOf("filename=\"") + 10,
                                    str.length - 1))
                        }
                    }
                } else {
                    val index: Int = contentDisposition!!.indexOf("filename=\"")
                    fileName = Uri.decode(contentDisposition.substring(index + 10))
                }
                fileName
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Registers the named handlers that pages invoke through the bridge. Most of them do nothing
     * while the fragment is not added, in which case the page's callback is never answered.
     * Handlers with a later result store their callback in mCallBackFunction before starting the
     * native step.
     */
    private fun registerHandler() {
        // js 获取原生 access_token
        web_view.registerHandler("getAccessToken",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    if (isAdded) {
                        // Answers with the access token saved under "_access_token", the same
                        // value initWebView adds to URLs.
                        function.onCallBack(SharePreHelper.getInstance().getTextData("_access_token"))
                    }
                }
            })

        // js 获取用户信息
        web_view.registerHandler("getProfileInfo",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    // Answers with the user's job info as Gson JSON. If there is no user or no job
                    // info, the page gets no answer.
                    val userInfo = UserHelper.getInstance().userInfo
                    val personInfo = userInfo?.userJob
                    if (personInfo != null && isAdded) {
                        function.onCallBack(Gson().toJson(personInfo))
                    }
                }
            })

        // js 打开原生某个页面
        web_view.registerHandler("launchApp",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    if (data != null && data.isNotEmpty() && isAdded) {
                        ARouter.getInstance().navigation(HomeProvider::class.java)
                            ?.openHomeDetail(context!!, data)
                    }
                }
            })

        // js 打开原生某个页面
        web_view.registerHandler("launchAppByResourceCode",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    if (data != null && data.isNotEmpty() && isAdded) {
                        ARouter.getInstance().navigation(HomeProvider::class.java)
                            ?.openHomeBanner(context!!, data)
                    }
                }
            })

        // js 获取原生权限
        web_view.registerHandler("getAuthResources",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    if (isAdded) {
                        function.onCallBack(AuthUtils.permissions)
                    }
                }
            })

        // js 打开某个页面
        web_view.registerHandler("showPage",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    if (data != null && data.isNotEmpty() && isAdded) {
                        ARouter.getInstance().navigation(WebProvider::class.java)
                            ?.jumpToWeb(context!!, "", data)
                    }
                }
            })

        //关闭WebView
        web_view.registerHandler("finish",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    if (isAdded) {
                        activity?.finish()
                    }
                }
            })

        //显示隐藏TitleBar
        web_view.registerHandler("toggleTitleBar",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    if (isAdded && data != null) {
                        try {
                            val jsonObject = JSONObject(data)
                            if (jsonObject.has("showTitleBar")) {
                                val showTitle = jsonObject.getBoolean("showTitleBar")
                                // The data must be JSON such as {"showTitleBar":false}. The switch
                                // happens only when the host is an X5WebActivity, and malformed
                                // JSON is ignored.
                                if (activity is X5WebActivity) {
                                    (activity as X5WebActivity).toggleTitleBar(showTitle)
                                }
                            }
                        } catch (e: Exception) {

                        }
                    }
                }
            })

        // js 打开任务
        web_view.registerHandler("showTask",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    if (data != null && data.isNotEmpty() && isAdded) {
                        ARouter.getInstance().navigation(CommandProvider::class.java)
                            ?.openCommandUrl(context!!, data)
                    }
                }
            })

        //js 打开任务中心
        web_view.registerHandler("showTaskList",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    if (isAdded) {
                        ARouter.getInstance().navigation(CommandProvider::class.java)
                            ?.openCommandCenter(context!!)
                    }
                }
            })

        // js 唤醒选择人
        web_view.registerHandler("choosePerson",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    if (isAdded) {
                        L.i("choosePerson:$data")
                        val titles = ArrayList<String>()
                        if (data != null && data.isNotEmpty()) {
                            try {
                                val jsonObject = JSONObject(data)
                                //count - 可选择人数（如果是这个值是 1，则是单选人，若不小于 1，则是多选人，count 的值默认 999
                                val count = if (jsonObject.has("count")) jsonObject.getInt("count") else 999
                                // A count below 1 means the default of 999. For example,
                                // {"count":0} opens a multi-select picker, while {"count":1} opens
                                // a single-select one.
                                val mCount = if (count < 1) 999 else count

                                //data - 已经默认选择好的人的工号(数组列表)
                                val items: MutableList<String> = ArrayList()
                                try {
                                    var jsonArray:JSONArray
                                    if (jsonObject.has("data")) {
                                        jsonArray = jsonObject.getJSONArray("data")
                                        val size = jsonArray.length()
                                        if (size > 0) {
                                            for (i in 0 until size) {
                                                val workNo = jsonArray.getString(i)
                                                items.add(workNo)
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                                //startOrgID - 选择的对象初始范围，不填则默认为用户本部门
                                val startOrgID = if (jsonObject.has("startOrgID")) jsonObject.getString("startOrgID") else ""
                                //canNestedChoose - 是否可以嵌套，默认为 true，如果为 false 则不能选择子部门用户，只能本部门选择选择
                                val canNestedChoose = if (jsonObject.has("canNestedChoose")) jsonObject.getBoolean("canNestedChoose") else true

                                // The callback key follows count and the request code follows
                                // mCount. The two always agree, because mCount is 1 exactly when
                                // count is 1.
                                if (count == 1) {
                                    mCallBackFunction[CODE_CHOOSE_PERSON] = function
                                } else {
                                    mCallBackFunction[CODE_CHOOSE_PERSON_MUTLE] = function
                                }
                                ARouter.getInstance().navigation(UserProvider::class.java)
                                    ?.choosePerson(activity!!, mCount, if (mCount == 1) CODE_CHOOSE_PERSON else CODE_CHOOSE_PERSON_MUTLE, titles, items, startOrgID, canNestedChoose)
                            } catch (e: Exception) {
                            }
                        } else {
                            // With no options, the picker opens as multi-select with 999 slots, no
                            // preselection, the default start org and nesting allowed.
                            mCallBackFunction[CODE_CHOOSE_PERSON_MUTLE] = function
                            ARouter.getInstance().navigation(UserProvider::class.java)
                                ?.choosePerson(activity!!, 999, CODE_CHOOSE_PERSON_MUTLE, titles, null, "", true)
                        }
                    }
                }
            })

        // js 唤醒选择部门
        web_view.registerHandler("chooseOrg",
            object : BridgeHandler {
                // Mirrors choosePerson for departments, using the CODE_CHOOSE_ORG codes and
                // UserProvider.chooseUsers. Invalid JSON is ignored, so no callback is stored and
                // no picker opens.
                override fun handler(data: String?, function: CallBackFunction) {
                    L.i("chooseOrg:$data")
                    if (isAdded) {
                        if (data != null && data.isNotEmpty()) {
                            try {
                                // count - 可选择部门数量（如果是这个值是 1，则是单选部门，若不小于 1，则是多选人，count 的值默认 999）
                                val jsonObject = JSONObject(data)

                                val count = if (jsonObject.has("count")) jsonObject.getInt("count") else 999
                                val mCount = if (count < 1) 999 else count

                                // data - 已经默认选择好的部门编号（存放在数组列）
                                val items: MutableList<String> = ArrayList()
                                try {
                                    if (jsonObject.has("data")) {
                                        val ja: JSONArray = jsonObject.getJSONArray("data")
                                        val size1 = ja.length()
                                        if (size1 > 0) {
                                            for (i in 0 until size1) {
                                                val deptCode = ja.getString(i)
                                                items.add(deptCode)
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                }

                                // startOrgID - 选择的对象初始范围，不填则默认为用户本部门
                                val startOrgID = if (jsonObject.has("startOrgID")) jsonObject.getString("startOrgID") else ""

                                //canNestedChoose - 是否可以嵌套，默认为 true，如果为 false 则不能选择子部门用户，只能本部门选择选择
                                val canNestedChoose = if (jsonObject.has("canNestedChoose")) jsonObject.getBoolean("canNestedChoose") else true

                                if (count == 1) {
                                    mCallBackFunction[CODE_CHOOSE_ORG] = function
                                } else {
                                    mCallBackFunction[CODE_CHOOSE_ORG_MUTLE] = function
                                }
                                ARouter.getInstance().navigation(UserProvider::class.java)?.chooseUsers(activity!!, mCount, if (mCount == 1) CODE_CHOOSE_ORG else CODE_CHOOSE_ORG_MUTLE, items, startOrgID, canNestedChoose)
                            } catch (e: Exception) {
                            }
                        } else {
                            mCallBackFunction[CODE_CHOOSE_ORG_MUTLE] = function
                            ARouter.getInstance().navigation(UserProvider::class.java)?.chooseUsers(activity!!, 999, CODE_CHOOSE_ORG_MUTLE, null, "", true)
                        }
                    }
                }
            })

        // js 选择人和部门
        web_view.registerHandler("chooseOrgAndPerson",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    if (isAdded) {
                        if (data != null && data.isNotEmpty()) {
                            try {
                                val jsonObject = JSONObject(data)
                                // personCount - 可选择人数（如果是这个值是 1，则是单选人，若不小于 1，则是多选人，count 的值默认 999）
                                val personCount = if (jsonObject.has("personCount")) jsonObject.getInt("personCount") else 999
                                // orgCount - 可选择部门数量（如果是这个值是 1，则是单选部门，若不小于 1，则是多选部门，count 的值默认 999）
                                val orgCount = if (jsonObject.has("orgCount")) jsonObject.getInt("orgCount") else 999
                                // An orgCount below 1 ends the handler before any callback is
                                // stored, so the page never gets an answer. personCount is passed
                                // through without clamping.
                                if (orgCount < 1) return
                                // persons - 已经默认选择好的人的工号（存放在数组列）
                                val items: MutableList<String> = ArrayList()
                                try {
                                    if (jsonObject.has("persons")) {
                                        val ja: JSONArray = jsonObject.getJSONArray("persons")
                                        val size1 = ja.length()
                                        if (size1 > 0) {
                                            for (i in 0 until size1) {
                                                val item = ja.getString(i)
                                                items.add(item)
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                                val mItems: MutableList<String> = ArrayList()
                                try {
                                    if (jsonObject.has("orgs")) {
                                        val ja: JSONArray = jsonObject.getJSONArray("orgs")
                                        val size1 = ja.length()
                                        if (size1 > 0) {
                                            for (i in 0 until size1) {
                                                val item = ja.getString(i)
                                                mItems.add(item)
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                                // startOrgID - 选择的对象初始范围，默认为用户本部门
                                val startOrgID = if (jsonObject.has("startOrgID")) jsonObject.getString("startOrgID") else ""
                                //canNestedChoose - 是否可以嵌套，默认为 true，如果为 false 则不能选择子部门用户，只能本部门选择选择
                                val canNestedChoose = if (jsonObject.has("canNestedChoose")) jsonObject.getBoolean("canNestedChoose") else true

                                // This combined picker uses a single code for both the single- and
                                // multi-select cases. The two preselection lists come from
                                // "persons" and "orgs".
                                mCallBackFunction[CODE_CHOOSE_PERSON_ORG] = function
                                ARouter.getInstance().navigation(UserProvider::class.java)?.chooseMembers(activity!!, personCount, orgCount, CODE_CHOOSE_PERSON_ORG, items, mItems, startOrgID, canNestedChoose)
                            } catch (e: Exception) {

                            }
                        } else {
                            mCallBackFunction[CODE_CHOOSE_PERSON_ORG] = function
                            ARouter.getInstance().navigation(UserProvider::class.java)?.chooseMembers(activity!!, 999, 999, CODE_CHOOSE_PERSON_ORG, null, null, "", true)
                        }
                    }
                }
            })

        // js 调用 获取位置信息
        web_view.registerHandler("getLocationInfo",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    if (isAdded) {
                        L.i("getLocationInfo")
                        // The callback must be stored before checkPermission, because every branch
                        // there, and the location listener, looks it up under CODE_LOCAITON.
                        mCallBackFunction[CODE_LOCAITON] = function
                        checkPermission()
                    }
                }
            })

        // js 调用 选择位置信息
        web_view.registerHandler("chooseLocation",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    if (isAdded) {
                        // The result comes back in onActivityResult under CODE_CHOOSE_LOCAITON,
                        // where it is wrapped in a body/status/message object.
                        mCallBackFunction[CODE_CHOOSE_LOCAITON] = function
                        ARouter.getInstance().navigation(UserProvider::class.java)?.startLogin(requireActivity(), CODE_CHOOSE_LOCAITON)
                    }
                }
            })

        //js 调用 文件下载
        web_view.registerHandler("saveFile",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    if (isAdded) {
                        // Empty data is answered at once with "1". Otherwise the callback waits
                        // under CODE_SAVE_FILE, and only a synchronous exception from saveFile
                        // answers "1" here.
                        if (data == null || data.isEmpty()) {
                            function.onCallBack("1")
                        } else {
                            mCallBackFunction[CODE_SAVE_FILE] = function
                            try {
                                saveFile(data)
                            } catch (e: Exception) {
                                function.onCallBack("1")
                            }
                        }
                    }
                }
            })

        //同步
        web_view.registerHandler("autoRelease",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    autoRelease = true
                }
            })

        //拍照
        web_view.registerHandler("showCamera", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                if (isAdded) {
                    mCallBackFunction[CODE_ACTION_CAMERA] = function
                    showCamera()
                }
            }
        })

        //选择图片上传
        web_view.registerHandler("chooseImage", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                if (isAdded) {
                    mCallBackFunction[CODE_ACTION_PICK] = function
                    chooseImage()
                }
            }
        })

        //监听 分享
        web_view.registerHandler("shareImage", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                // Expects JSON like {"url":…,"type":…}. The substring check skips parsing for data
                // without "url", and an empty url is ignored. No answer goes through this
                // callback; the outcome reaches the page through shareEndCallBack.
                if (data != null) {
                    try {
                        if (data.contains("url")) {
                            val jsonObject = JSONObject(data)
                            val url = if (jsonObject.has("url")) jsonObject.getString("url") else ""
                            val type = if (jsonObject.has("type")) jsonObject.getString("type") else ""
                            if (url.isNotEmpty()) {
                                shareOfImage(type, url)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        })

        // js 释放物理按钮
        web_view.registerHandler("dispatchBackBtn",
            object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    // Lets the page tell the host that it wants the physical back button handled
                    // natively.
                    mOnBackBtnDispatchListener?.dispatchBackBtn(true)
                }
            })
    }

    private fun saveFile(data: String) {
        // After the storage permission request, the grant result and the page's data go to an
        // X5WebFragmentSaveFile1 subscriber.
        RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe(X5WebFragmentSaveFile1<Boolean>(this, data))
    }

    /**
     * Writes three cookie strings, the domain, the path and the LtpaToken from TokensUtils for
     * that host, against the host of the URL, then flushes them. A malformed URL throws inside the
     * try and is only logged. An empty host returns early without writing anything.
     */
    private fun setCookie(url: String) {
        try {
            val host = URL(url).host
            if (host.isNullOrEmpty()) {
                return
            }
            val token = TokensUtils.getLtpaToken(host)
            val cookieManager = CookieManager.getInstance()
            // Allows third-party cookies on this WebView, so embedded frames from other hosts can
            // send their cookies too.
            cookieManager.setAcceptThirdPartyCookies(web_view, true)
            cookieManager.setAcceptCookie(true)
            cookieManager.setCookie(host, "domain=.$host")
            cookieManager.setCookie(host, "path=/")
            cookieManager.setCookie(host, "LtpaToken=$token")
            cookieManager.flush()
            L.i(host)
            L.i("hasCookies:" + cookieManager.hasCookies())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun shareOfImage(platform: String, url: String) {
        if (shareUtils == null) {
            shareUtils = ShareUtils(requireContext())
        }
        // The callback is reinstalled on every share. The result is passed to the page as
        // javascript:shareEndCallBack(true|false).
        shareUtils?.setShareCallback { isSuccess, _ ->
            web_view.loadUrl("javascript:shareEndCallBack($isSuccess)")
        }
        shareUtils?.shareImage(platform, url)
    }

    private fun showCamera() {
        RxPermissions(this).request(Manifest.permission.CAMERA).subscribe {
            if (it) {
                val picDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                // Creates a uniquely named JPEG in the app's external Pictures folder, using the
                // current time in milliseconds as the name prefix. The camera writes the full
                // image to it through imgUri. If the camera permission is denied nothing happens,
                // and the stored callback stays pending.
                imgFile = File.createTempFile(System.currentTimeMillis().toString(), ".jpg", picDir)
                imgUri = getUriForFile(requireContext(),imgFile!!)
                val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                openCameraIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
                openCameraIntent.putExtra("return-data", false)
                startActivityForResult(openCameraIntent, CODE_ACTION_CAMERA)
            }
        }
    }

    private fun uploadImage(imagePath: String,actionCode:Int) {
        // Runs the upload in a coroutine started with launch, passing actionCode so the result or
        // operateFailed can answer the matching pending callback.
        launch {
            uploadImage1(imagePath,actionCode)
        }
    }

    /**
     * 加载刷新
     */
    fun refreshLoad() {
        // The flag must be set before reload, so that the finish or fail callback of this reload
        // calls topListener.isLoadFinish.
        refresh = true
        web_view.reload()
    }

    fun setOnReceivedTitleListener(onReceivedTitleListener: OnReceivedTitleListener) {
        this.onReceivedTitleListener = onReceivedTitleListener
    }

    fun setOnTopListener(topListener: RefreshListener) {
        this.topListener = topListener
    }

    fun setOnBackBtnDispatchListener(onBackBtnDispatchListener: OnBackBtnDispatchListener){
        mOnBackBtnDispatchListener = onBackBtnDispatchListener
    }

    interface OnReceivedTitleListener {
        fun onReceivedTitle(title: String)
    }

    interface RefreshListener {
        fun isTop(isTop: Boolean)
        fun isLoadFinish()
    }

    interface OnBackBtnDispatchListener {
        fun dispatchBackBtn(bt: Boolean)
    }

    /**
     * Goes back inside the WebView when that makes sense and returns true; returns false so the
     * host can close instead. For a local page, the WebView goes back only if history exists, the
     * current entry is not the starting URL, and its original URL differs from its current URL
     * before '?'. For example, an entry whose original URL and current URL are both
     * "…index.html#/a?token=T" returns false.
     */
    fun canGoBack(): Boolean {
        val backForwardList = web_view.copyBackForwardList()
        if (mUrl.startsWith("file")) {
            val originalUrl = backForwardList.currentItem?.originalUrl
            val itemUrl = backForwardList.currentItem?.url
            if (web_view.canGoBack() && mUrl != originalUrl && originalUrl?.substringBefore("?") != itemUrl?.substringBefore(
                    "?")
            ) {
                web_view.goBack()
            } else {
                return false
            }
        } else {
            // Remote pages simply follow WebView history.
            if (!web_view.canGoBack()) {
                return false
            } else {
                web_view.goBack()
            }
        }
        return true
    }

    fun onBackPressed() {
        // Asks the page's onBackPressed handler to react. BackPressedCallback ignores any reply.
        web_view.callHandler("onBackPressed", "", BackPressedCallback())
    }

    override fun onDestroy() {
        super.onDestroy()
        shareUtils?.release()
        locationClient?.stopLocation()
        // Returns the login receiver obtained in initView, along with its context, to the user
        // service.
        service?.handleUserEvent(requireContext(), downReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            val parent: ViewParent?
            if (web_view != null) {
                web_view.clearHandlers()
                web_view.setWebChromeClient(null)
                web_view.loadDataWithBaseURL("", "", "text/html", "utf-8", null)
                parent = web_view.parent
                (parent as ViewGroup).removeView(web_view)
                web_view.destroy()
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Keeps the WebView's timers and media in step with the fragment's visibility. Pausing
        // happens before super.onPause.
        web_view.onResume()
    }

    override fun onPause() {
        web_view.onPause()
        super.onPause()
    }

    fun autoRelease() {
        // Calls the page's clearTime() only after the page has called the autoRelease handler.
        if (autoRelease) {
            web_view?.evaluateJavascript("javascript:clearTime()", null)
        }
    }

    private class BackPressedCallback : CallBackFunction {
        override fun onCallBack(data: String?) {
        }

    }

    private class ShowTabCallback : CallBackFunction {
        override fun onCallBack(data: String?) {
        }
    }

    fun showTab(tab: String) {
        // Sends the tab name to the page's showTab handler and ignores any reply.
        web_view.callHandler("showTab", tab, ShowTabCallback())
    }

    fun reload(type:String) {
        // The type is inserted into the script without quotes. For example, "2" runs reload(2).
        web_view?.loadUrl("javascript:reload($type)")
    }

    /**
     * Thin wrappers that let the host call page handlers, or register extra native handlers, on
     * this WebView.
     */
    fun callJsFunction(function:String,args:String,callback: CallBackFunction) {
        web_view.callHandler(function,args,callback)
    }

    fun registerJsFunction(function:String,handler:BridgeHandler?){
        web_view.registerHandler(function,handler)
    }

    fun openActivityByUrl(url: String): Boolean {
        if (url.startsWith("intent")) {
            try {
                val schemes = url.split(";")
                var targetUrl = url.toString()
                schemes.forEach {
                    if (it.startsWith("scheme")) {
                        val scheme = it.split("=")
                        if (scheme.size > 1) {
                            targetUrl = targetUrl.replace("intent", scheme[1])
                            return@forEach
                        }
                    }
                }
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(targetUrl)
                }
                startActivity(intent)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        } else
            return false
    }

    companion object {
        /**
         * The bundle keys written here are the ones initView reads. A missing flag is read back as
         * true and a missing type as null.
         */
        fun newInstance(url: String, showLoadingDialog: Boolean = true, type: String = "0"): X5WebFragment {
            val fragment = X5WebFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putBoolean("showLoadingDialog", showLoadingDialog)
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}

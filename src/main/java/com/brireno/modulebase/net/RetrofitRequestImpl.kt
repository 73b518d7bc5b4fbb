/*
 * Builds Retrofit service proxies whose HTTP client adds authorization and device headers to every
 * request. Each createService call first runs init to refresh device details and the Basic
 * credential. It then builds a fresh OkHttpClient, Gson converter and RxJava2 call adapter around
 * the subclass's getUrl. The shared tokenInterceptor reads the state set by init and stored
 * preferences at request time, so init must have run before any request goes out. Transport
 * failures are rethrown as IOException, and non-200 replies are reported to Bugly but still
 * returned.
 */
package com.brireno.modulebase.net

import android.content.Context
import android.util.Base64
import com.google.gson.GsonBuilder
import com.brireno.modulebase.utils.NetworkUnit
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.SystemUtils
import com.brireno.modulebase.utils.rom.RomIdentifier
import com.tencent.bugly.crashreport.CrashReport
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.net.Proxy
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

/**
 * 网络请求的基类
 *
 */
abstract class RetrofitRequestImpl(context: Context) : IRetrofit {
    private var mContext: Context = context

    /**
     * Replaced by every createService call and cleared by destory, so it holds only the most
     * recently built instance.
     */
    open var mRetrofit: Retrofit? = null


    /**
     * Basic credential header value, filled by init and sent only to OAuth URLs.
     */
    private var basicAuthor: String? = null
    override fun <T> createService(clz: Class<T>): T {
        return createService(clz, null)
    }

    override fun destory() {
        this.mRetrofit = null
    }

    abstract fun getUrl(): String

    fun <T> createService(clz: Class<T>, token: String?): T {
        // Must run before the client is used, because the interceptor reads mDeviceInfo, a
        // lateinit that throws if read unassigned.
        init()
        val okHttpBuilder = OkHttpClient.Builder()
        // Connection attempts give up after 20 seconds and socket reads after 15; the write
        // timeout keeps OkHttp's default.
        okHttpBuilder.connectTimeout(20, TimeUnit.SECONDS)
        okHttpBuilder.readTimeout(15, TimeUnit.SECONDS)
        okHttpBuilder.addInterceptor(tokenInterceptor)
        okHttpBuilder.proxy(Proxy.NO_PROXY)

        val gsonBuilder = GsonBuilder()
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")

        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl(getUrl())
        retrofitBuilder.client(okHttpBuilder.build())
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        mRetrofit = retrofitBuilder.build()
        // The instance was assigned just above, so the non-null assertion cannot fail here.
        return mRetrofit?.create(clz)!!
    }
    fun init(){
        val romInfo = RomIdentifier.getRomInfo(mContext)
        // String concatenation turns missing ROM info into the text "null": brand "Acme" with
        // version "12" gives "Acme,12", without ROM info "Acme,null".
        val model = SystemUtils.deviceBrand + ',' + romInfo?.version
        val osVersion = SystemUtils.getSystemVersion()
        val deviceId = SystemUtils.getIMEI()
        val version = SystemUtils.getAppVersionName(mContext)
        val build = SystemUtils.getAppVersionCode(mContext)
        val deviceMode = SystemUtils.systemModel

        mDeviceInfo = DeviceInfo(model,osVersion,deviceId,version,build,deviceMode)
        var auth =  "CLIENT_ID:CLIENT_SECRET"
        basicAuthor = "Basic " + Base64.encodeToString(auth.toByteArray(), Base64.NO_WRAP)

    }
    private val tokenInterceptor: Interceptor = object : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            if (!NetworkUnit.isNetworkAvailable(mContext)) {
                throw IOException("No Network Available!")
            }

            val token = SharePreHelper.instance.getTextData("_access_token")
            var userCent = SharePreHelper.instance.getTextData("_user_code")

            var authKey:String? = null
            // URLs containing auth/oauth get the Basic client credential; all others get the
            // stored token as a Bearer value.
            if (chain.request().url().toString().isNotEmpty() && chain.request().url().toString().contains("auth/oauth")){
                authKey = basicAuthor
            }else{
                authKey = "Bearer " + token
            }

            // With version "2.1", os "X" and osVersion "10", this gives
            // "OneApp/2.1(Android;X,10)".
            val agent = "OneApp/" + mDeviceInfo.version + "(Android;" + mDeviceInfo.os + "," + mDeviceInfo.osVersion + ")"

            // addHeader appends rather than replaces, so a header already on the request stays
            // alongside the one added here.
            val requestBuilder = chain.request().newBuilder()
            requestBuilder.addHeader("Authorization", authKey?:"")
            requestBuilder.addHeader("deviceType", mDeviceInfo.deviceType)
            requestBuilder.addHeader("os", mDeviceInfo.os)
            requestBuilder.addHeader("osVersion", mDeviceInfo.osVersion)
            requestBuilder.addHeader("deviceId", mDeviceInfo.deviceId?:"")
            requestBuilder.addHeader("version", mDeviceInfo.version)
            requestBuilder.addHeader("deviceMode", mDeviceInfo.deviceMode)
            requestBuilder.addHeader("isGray", "false")
            // Removing first clears any caller-set value, so exactly one User-Agent header is
            // sent.
            requestBuilder.removeHeader("User-Agent")
            requestBuilder.addHeader("User-Agent", agent)
            requestBuilder.addHeader("remote_user", userCent)
            requestBuilder.addHeader("agent.device", "Android")
            requestBuilder.addHeader("Content-Type", "application/json;charset=UTF-8")
            requestBuilder.addHeader("appType", "APP.XH")
            requestBuilder.addHeader("build", mDeviceInfo.versionCode.toString())

            val request = requestBuilder.build()
            var response: Response
            // SocketTimeoutException must be caught before IOException because it is a subclass;
            // both are replaced by a plain IOException without the original cause.
            try {
                response = chain.proceed(request)
            } catch (exception: SocketTimeoutException) {
                throw IOException("No Network Available:SocketTimeoutException!")
            } catch (exception: IOException) {
                throw IOException("No Network Available:IOException!")
            }

            val code = response.code()
            // Any code other than 200, including other 2xx codes, is reported as a handled
            // exception; the response is still returned unchanged.
            if (code != 200) {
                // 非200响应上报到 Bugly
                val errorMsg = StringBuffer().append("网络异常日志收集：\n")
                        .append("code:" + code + "\n").append("request:" + request)
                CrashReport.postCatchedException(Exception(errorMsg.toString()))
            }

            return response
        }
    }

    private lateinit var mDeviceInfo:DeviceInfo
}

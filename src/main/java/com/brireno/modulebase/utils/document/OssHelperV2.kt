/*
 * Uploads local files to Alibaba Cloud OSS with short-lived STS credentials, and reports each
 * upload's progress, final URL or error to an OnDownListener. Each public upload method launches
 * on a Main-thread scope, fetches the credential bundle through CommonDataManager, stores it in
 * ossBean, builds a client with initOss and passes each path to upFile. upFile starts an
 * asynchronous put, records the task in listTask and posts completion back through coroutineScope.
 * cancel() tears down both the scope and the recorded tasks, and the next upload call creates a
 * new scope.
 */
package com.brireno.modulebase.utils.document

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.brireno.modulebase.beans.OssBean
import com.brireno.modulebase.net.CommonDataManager
import com.brireno.modulebase.utils.L
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class OssHelperV2(val context: Context) {

    /**
     * Created on demand by the upload methods and set to null by cancel(). The SDK completion
     * callbacks launch on it, so once it is cancelled or null, no success or failure reaches the
     * listener.
     */
    private var coroutineScope: CoroutineScope? = null

    private var ossBean: OssBean? = null

    /**
     * Holds every started put task until cancel(); finished tasks stay in the list.
     */
    private var listTask = mutableListOf<OSSAsyncTask<*>>()

    /**
     * Last millisecond prefix handed out by upFile, used to keep object keys increasing on this
     * instance.
     */
    private var lastFileTime = 0L


    interface OnDownListener {

        fun onSuccess(url: String)

        fun onFailed(msg: String?)

        fun onProgress(progress: Float)
    }

    /**
     * No-op base class, so callers can override only the callbacks they need.
     */
    open class DownListener : OnDownListener {

        override fun onSuccess(url: String) {
        }

        override fun onFailed(msg: String?) {
        }

        override fun onProgress(progress: Float) {
        }
    }

    /**
     * Returns null when ossBean is null, which makes upFile return before starting any request;
     * the listener parameter is not read here.
     */
    private fun initOss(ossBean: OssBean?, listener: OnDownListener): OSSClient? {
        ossBean?.let {

            val credentialProvider = OSSStsTokenCredentialProvider(
                it.AccessKeyId,
                it.AccessKeySecret,
                it.SecurityToken
            )
            val conf = ClientConfiguration()
            conf.connectionTimeout = 15 * 1000 // 连接超时，默认15秒。
            conf.socketTimeout = 15 * 1000 // socket超时，默认15秒。
            conf.maxConcurrentRequest = 5 // 最大并发请求书，默认5个。
            conf.maxErrorRetry = 2 // 失败后最大重试次数，默认2次。
            return OSSClient(context, ossBean.region, credentialProvider)
        }
        return null
    }

    private fun upFile(listener: OnDownListener, fileName: String, uploadFilePath: String?, oss: OSSClient?, bucket: String?, region: String?) {
        // A missing client, bucket or region ends the upload with no listener callback.
        if (oss == null || bucket.isNullOrEmpty() || region.isNullOrEmpty()) {
            return
        }
        // If two calls land in the same millisecond 1700, the first gets 1700 and the second gets
        // max(1700, 1701) = 1701. A backwards clock step is absorbed the same way.
        val fileTime = maxOf(System.currentTimeMillis(), lastFileTime + 1)
        lastFileTime = fileTime
        // Key layout is OneApp/yyyyMMdd/<millis>_<fileName>; the millisecond prefix is kept
        // increasing on this instance, so uploads of the same fileName get distinct keys.
        val objectKey =
            "OneApp/${SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())}/$fileTime" + "_" + fileName
        val put =
            PutObjectRequest(
                bucket,
                objectKey,
                uploadFilePath
            )
        // Float division, so a totalSize of 0 yields NaN or Infinity rather than throwing. The SDK
        // invokes this callback, and unlike success and failure, progress is not posted to Main.
        put.progressCallback = OSSProgressCallback { _, currentSize, totalSize ->
            val progress = currentSize.toFloat() / totalSize
            listener.onProgress(progress)
        }

        val task = oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                // The host is the bucket as a subdomain of the region value, followed by the same
                // object key that was uploaded.
                val imgUrl = "http://$bucket.$region/$objectKey"
                // The SDK calls back on its worker threads; the listeners run on Main.
                coroutineScope?.launch { listener.onSuccess(imgUrl) }
            }

            override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                // When both exceptions are present, the client message wins because it is assigned
                // second. When neither is present, msg stays an empty string.
                var msg: String? = ""
                // 请求异常
                serviceException?.let {
                    // 服务异常
                    L.e("ErrorCode " + it.errorCode)
                    L.e("RequestId " + it.requestId)
                    L.e("HostId " + it.hostId)
                    L.e("RawMessage " + it.rawMessage)
                    msg = it.rawMessage
                }

                // 本地异常如网络异常等
                clientException?.let {
                    msg = it.message
                    L.e("clientException ${it.message}")
                }
                coroutineScope?.launch { listener.onFailed(msg) }
            }
        })
        // Kept only so cancel() can abort it.
        listTask.add(task)
    }


    fun cancel() {
        // Cancelling the scope first drops any listener posts not yet run. The scope is then
        // cleared, so the next upload builds a fresh one.
        coroutineScope?.cancel()
        coroutineScope = null
        listTask.forEach {
            it.cancel()
        }
        listTask.clear()
    }

    /**
     * Every path uploads under the same fileName; the millisecond prefix in upFile keeps the keys
     * distinct.
     */
    fun upMultipleFile(fileName: String, listFilePath: List<String?>, listener: OnDownListener) {
        if (coroutineScope == null) {
            coroutineScope = CoroutineScope(Dispatchers.Main)
        }
        coroutineScope?.launch {
            try {
                val responseModel = CommonDataManager.getInstance(context).getOssBean()
                // On a code other than "0000", the failure is reported, but execution continues
                // with whatever ossBean an earlier call stored. On a first call that value is
                // null, so no upload starts.
                if (responseModel.code == "0000") {
                    val data = responseModel.body
                    ossBean = data
                } else {
                    listener.onFailed("获取配置失败")
                }
                val oss = initOss(ossBean, listener)

                // upFile only starts an asynchronous put, so this loop finishes before any upload
                // does. The listener can then receive one callback per file, in any order.
                for (i in listFilePath.indices) {
                    upFile(
                        listener,
                        fileName,
                        listFilePath[i],
                        oss,
                        ossBean?.bucket,
                        ossBean?.region
                    )
                }

            } catch (e: Exception) {
                // Exceptions thrown while fetching the configuration or starting puts end up here;
                // failures of the puts themselves arrive through onFailure instead.
                listener.onFailed("上传文件失败")
            }
        }
    }

    fun upMultipleFileV2(fileName: String, listFile: List<FileBean>, listener: OnDownListener) {
        if (coroutineScope == null) {
            coroutineScope = CoroutineScope(Dispatchers.Main)
        }
        coroutineScope?.launch {
            try {
                val responseModel = CommonDataManager.getInstance(context).getOssBean()
                if (responseModel.code == "0000") {
                    val data = responseModel.body
                    ossBean = data
                } else {
                    listener.onFailed("获取配置失败")
                }
                val oss = initOss(ossBean, listener)

                for (i in listFile.indices) {
                    var fileNameWithType = fileName
                    // fileType is appended as is, so fileName "scan" with fileType ".pdf" becomes
                    // "scan.pdf". A null or empty type leaves fileName unchanged.
                    if (!listFile[i].fileType.isNullOrEmpty()) {
                        fileNameWithType += listFile[i].fileType
                    }
                    upFile(
                        listener,
                        fileNameWithType,
                        listFile[i].filePath,
                        oss,
                        ossBean?.bucket,
                        ossBean?.region
                    )
                }

            } catch (e: Exception) {
                listener.onFailed("上传文件失败")
            }

        }
    }

    /**
     * Same flow as upMultipleFile, for one path.
     */
    fun upSingleFile(fileName: String, uploadFilePath: String, listener: OnDownListener) {
        if (coroutineScope == null) {
            coroutineScope = CoroutineScope(Dispatchers.Main)
        }
        coroutineScope?.launch {
            try {
                val responseModel = CommonDataManager.getInstance(context).getOssBean()
                if (responseModel.code == "0000") {
                    val data = responseModel.body
                    ossBean = data
                } else {
                    listener.onFailed("获取配置失败")
                }
                val oss = initOss(ossBean, listener)
                upFile(
                    listener,
                    fileName,
                    uploadFilePath,
                    oss,
                    ossBean?.bucket,
                    ossBean?.region
                )
            } catch (e: Exception) {
                listener.onFailed("上传文件失败")
            }
        }
    }
}

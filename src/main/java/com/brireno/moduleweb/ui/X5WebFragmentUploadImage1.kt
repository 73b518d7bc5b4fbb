/*
 * Uploads a local image to OSS for a JS bridge request and answers the callback registered under
 * actionCode. OSS credentials are fetched once through DataManager and cached in the fragment's
 * ossBean. It then builds a timestamped object key and hands the upload to OssHelper. On success
 * it posts a JSON reply with the public URL on the UI thread; failed credential fetch, upload
 * failure and exceptions all go to operateFailed. The loading dialog is shown first and is
 * dismissed here on the success path.
 */
package com.brireno.moduleweb.ui

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.document.OssHelper
import com.brireno.moduleweb.net.DataManager
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal suspend fun X5WebFragment.uploadImage1(
    path: String,
    actionCode: Int
) {
    try {
        L.i("Thread:" + Thread.currentThread())
        showLoadingDialog("图片上传中...")
        // Credentials are fetched only when not cached; a response code other than "0000" leaves
        // ossBean null, which leads to operateFailed below.
        if (ossBean == null) {
            val manager = DataManager.getOrCreate(requireContext())
            val response = manager.getOssBean()
            if (response.code == "0000")
                ossBean = response.body
        }
        // A local val keeps a stable non-null reference for the upload callbacks even if ossBean
        // is reassigned later.
        val ossmodel = ossBean
        if (ossmodel != null) {
            val clinet = OssHelper.initOss(requireContext(), ossmodel)
            val date = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date())
            // The key has the form OneApp/<yyyyMMdd>/<yyyyMMddHHmmss>/img.jpg, so uploads are
            // grouped by day and then by second.
            val ossutpath =
                "OneApp/" + SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date()) + "/" + date + "/img.jpg"

            OssHelper.upDocument(
                ossmodel.bucket,
                ossutpath, path, null,
                clinet,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        operateFailed(actionCode)
                    }

                    override fun onSuccess(
                        request: PutObjectRequest?,
                        result: PutObjectResult?
                    ) {
                        // Builds a virtual-host style address: the bucket and region form the
                        // host, followed by the object key.
                        val url = "http://" + ossmodel.bucket + "." + ossmodel.region + "/" + ossutpath
                        // The reply and dialog dismissal are posted to the UI thread; if the
                        // fragment has no activity, nothing is sent and the dialog stays.
                        activity?.runOnUiThread {
                            val json = JSONObject()
                            json.put("code", 0)
                            json.put("message", "成功")
                            if(actionCode == CODE_ACTION_PICK) {
                                json.put("body", url)
                            }else {
                                json.put("body", url)
                            }
                            // Removing the entry after use means a second result for the same code
                            // is not delivered.
                            if (mCallBackFunction.containsKey(actionCode)) {
                                mCallBackFunction[actionCode]!!.onCallBack(json.toString())
                                mCallBackFunction.remove(actionCode)
                            }
                            dismissLoadingDialog()
                        }
                    }
                })
        } else {
            operateFailed(actionCode)
        }
    } catch (e: java.lang.Exception) {
        operateFailed(actionCode)
    }
}

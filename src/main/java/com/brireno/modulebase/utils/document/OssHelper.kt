/*
 * Builds an OSS client from temporary STS credentials and starts asynchronous single-file uploads
 * on it. Callers create the client once with initOss, then pass it to upDocument for each file,
 * together with a bucket and an object key. The SDK returns the upload's task to the caller, and
 * the result arrives through the completed callback.
 */
package com.brireno.modulebase.utils.document

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.brireno.modulebase.beans.OssBean

/**
 * One-file uploads to OSS with the STS token of an OssBean (the callers build the object key).
 */
object OssHelper {

    fun initOss(context: Context, ossBean: OssBean): OSSClient {
        val credentialProvider = OSSStsTokenCredentialProvider(
            ossBean.AccessKeyId,
            ossBean.AccessKeySecret,
            ossBean.SecurityToken
        )
        // Connect and socket timeouts are both 15 000 ms, at most five requests run at once, and a
        // failed request is retried at most twice.
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000
        conf.socketTimeout = 15 * 1000
        conf.maxConcurrentRequest = 5
        conf.maxErrorRetry = 2
        return OSSClient(context, ossBean.region, credentialProvider, conf)
    }

    fun upDocument(
        bucket: String,
        objectKey: String,
        filePath: String,
        progressCallback: OSSProgressCallback<PutObjectRequest>?,
        oss: OSSClient,
        callback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>
    ): OSSAsyncTask<PutObjectResult> {
        val put = PutObjectRequest(bucket, objectKey, filePath)
        // The progress callback is optional; without it the caller hears only the final result.
        progressCallback?.let { put.progressCallback = it }
        return oss.asyncPutObject(put, callback)
    }
}

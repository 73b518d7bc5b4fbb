/*
 * Builds one shared client for the common endpoints through the request base class it extends. It
 * forwards the OSS token call to a service proxy built from the same interface it implements.
 */
package com.brireno.modulebase.net

import android.content.Context
import com.brireno.modulebase.beans.OssBean
import com.brireno.modulebase.utils.BuildConfigHelper

class CommonDataManager(context: Context) : RetrofitRequestImpl(context), CommonInterfaces {
    /**
     * Built on first use, after construction has finished.
     */
    private val mRemoteApi by lazy { createService(CommonInterfaces::class.java) }

    override suspend fun getOssBean(): ResponseModel<OssBean> = mRemoteApi.getOssBean()

    /**
     * Falls back to an empty string when no url is set.
     */
    override fun getUrl(): String
        = BuildConfigHelper.url ?: ""

    companion object {
        @Volatile
        var instance: CommonDataManager? = null

        fun getInstance(context: Context): CommonDataManager {
            // Double-checked locking keeps the application context, not the caller's.
            return instance ?: synchronized(this) {
                instance ?: CommonDataManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}

/*
 * Supplies one shared Retrofit client for the OSS token endpoint. getOssBean goes through a lazily
 * built OssService proxy. getOrCreate creates the volatile instance once and keeps only the
 * application context; setInstance can swap or clear it.
 */
package com.brireno.moduleweb.net

import android.content.Context
import com.brireno.modulebase.beans.OssBean
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.RetrofitRequestImpl
import com.brireno.modulebase.utils.BuildConfigHelper

class DataManager(
    context: Context
) : RetrofitRequestImpl(context), OssService {
    override fun getUrl(): String {
        return BuildConfigHelper.getUrl() ?: ""
    }

    /**
     * Built on first use and then reused for the life of this manager.
     */
    private val service by lazy {
        createService(OssService::class.java)
    }

    override suspend fun getOssBean(): ResponseModel<OssBean> {
        return service.getOssBean()
    }

    companion object {

        @Volatile
        private var instance: DataManager? = null

        fun getOrCreate(context: Context): DataManager {

            // The unlocked read is the fast path, and the second check under the lock stops two
            // racing callers from each creating an instance.
            return instance ?: synchronized(this) {
                instance ?: DataManager(context.applicationContext).apply {
                    instance = this
                }
            }
        }

        fun getInstance(): DataManager? {
            return instance
        }

        fun setInstance(manager: DataManager?) {
            instance = manager
        }

    }

}

/*
 * Retrofit declaration of the suspend GET that returns the OSS STS token in ResponseModel.
 */
package com.brireno.moduleweb.net

import com.brireno.modulebase.beans.OssBean
import com.brireno.modulebase.net.ResponseModel

import retrofit2.http.GET

interface OssService {

    @GET("/auth/ossToken/stsToken")
    suspend fun getOssBean(): ResponseModel<OssBean>

}

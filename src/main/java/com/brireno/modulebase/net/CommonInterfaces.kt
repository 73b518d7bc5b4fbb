/*
 * Retrofit endpoints; the suspend call returns the token inside ResponseModel.
 */
package com.brireno.modulebase.net

import com.brireno.modulebase.beans.OssBean
import retrofit2.http.GET

interface CommonInterfaces {
    @GET("/auth/ossToken/stsToken")
    suspend fun getOssBean(): ResponseModel<OssBean>
}

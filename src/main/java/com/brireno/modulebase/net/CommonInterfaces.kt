package com.brireno.modulebase.net

import com.brireno.modulebase.beans.OssBean
import m.z.f_2

interface CommonInterfaces {
    /**
     * The OssBean arrives as ResponseModel.body; check code before using it.
     */
    @f_2("/auth/ossToken/stsToken")
    suspend fun getOssBean(): ResponseModel<OssBean>
}

package com.brireno.moduleweb.net

import com.brireno.modulebase.beans.OssBean
import com.brireno.modulebase.net.ResponseModel

import m.z.f_2

interface OssService {

    @f_2("/auth/ossToken/stsToken")
    suspend fun getOssBean(): ResponseModel<OssBean>

}

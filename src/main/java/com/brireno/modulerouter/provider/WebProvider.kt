package com.brireno.modulerouter.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface WebProvider : IProvider {
    fun jumpToWeb(context: Context, url: String, param: String, newPublic: Boolean = true)
}

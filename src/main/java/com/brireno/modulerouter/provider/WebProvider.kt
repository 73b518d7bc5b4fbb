/*
 * Declares the ARouter provider for opening web pages; showWebPage forwards to jumpToWeb and so
 * always uses its full-window default of true.
 */
package com.brireno.modulerouter.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface WebProvider : IProvider {
    fun jumpToWeb(context: Context, title: String, url: String?, isFullWindow: Boolean = true)
    fun showWebPage(context: Context, title: String, url: String?) = jumpToWeb(context, title, url)
}

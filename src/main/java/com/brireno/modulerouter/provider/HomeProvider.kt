/*
 * Declares the ARouter provider contract for opening home-module screens from a Context.
 * Implementers supply the nine open methods; launchApp forwards its path to openHomeCategory as
 * the id, and launchAppByExtra forwards its extra to openHomeDetail as the url.
 */
package com.brireno.modulerouter.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface HomeProvider : IProvider {
    fun openHome(context: Context)
    fun openHomeDetail(context: Context, url: String)
    fun openHomeMessage(context: Context)
    fun openHomeSearch(context:Context, from: String)
    fun openHomeMine(context: Context)
    fun openHomeOrder(context: Context)
    fun openHomeCart(context: Context)
    fun openHomeCategory(context: Context, id: String)
    fun openHomeBanner(context: Context, url: String)
    fun launchApp(context: Context, path: String) = openHomeCategory(context, path)
    fun launchAppByExtra(context: Context, extra: String) = openHomeDetail(context, extra)
}

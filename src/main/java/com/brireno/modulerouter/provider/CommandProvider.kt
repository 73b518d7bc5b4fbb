/*
 * Declares the ARouter provider contract for command screens; showTaskList forwards to
 * openCommandCenter, and showTask forwards to openCommandUrl, passing the task id as the url.
 */
package com.brireno.modulerouter.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface CommandProvider : IProvider {
    fun openCommandCenter(context: Context)
    fun openCommandPage(context: Context)
    fun openCommandDetail(context: Context, url: String)
    fun openCommandUrl(context: Context, url: String)
    fun showTaskList(context: Context) = openCommandCenter(context)
    fun showTask(context: Context, taskId: String) = openCommandUrl(context, taskId)
}

/*
 * Declares an ARouter provider for picking a project from an Activity under a request code.
 */
package com.brireno.modulerouter.provider

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

interface ProjectProvider : IProvider {
    fun chooseProject(activity: Activity, requestCode: Int, singleType: Boolean = false)
}

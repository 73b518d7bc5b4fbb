/*
 * Declares the ARouter provider contract for user-related screens. It covers login, and user and
 * member pickers launched from an Activity under a request code. It also supplies a login
 * BroadcastReceiver, event handling and a user page.
 */
package com.brireno.modulerouter.provider

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface UserProvider : IProvider {
    fun chooseUsers(activity: Activity, requestCode: Int, mode: Int, selectIds: List<String>?, projectCodes: String?, showNoProject: Boolean)
    fun startLogin(activity: Activity, requestCode: Int)
    fun handleUserEvent(context: Context, event: Any?)
    fun choosePerson(activity: Activity, requestCode: Int, projectType: Int,
                     selectIds: List<String>?, projectCodes: List<String>? = null, picToken: String? = null,
                     isShowHouse: Boolean = true)
    fun chooseMembers(activity: Activity, requestCode: Int, projectType: Int, min: Int,
                      selectIds: List<String>?, projectCodes: List<String>?, picToken: String?,
                      isShowHouse: Boolean)
    /**
     * This shorter overload delegates to choosePerson, so choosePerson's defaults for picToken
     * (null) and isShowHouse (true) apply. The other overload requires them, along with min.
     */
    fun chooseMembers(activity: Activity, requestCode: Int, projectType: Int, selectIds: List<String>?,
                      projectCodes: List<String>? = null) = choosePerson(activity, requestCode, projectType, selectIds, projectCodes)
    fun getLoginReceiver(context: Context): BroadcastReceiver
    fun openUserPage(context: Context, mode: String)
}

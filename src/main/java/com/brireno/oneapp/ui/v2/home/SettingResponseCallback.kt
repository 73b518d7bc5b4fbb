/*
 * Stores the server's pushAble flag under "_setting_message_notify" when a setting response
 * arrives.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.oneapp.net.data.SettingBean

open class SettingResponseCallback internal constructor() : ResponseCallBack<ResponseModel<SettingBean>>() {
    override fun success(data: ResponseModel<SettingBean>) {
        val body = data.body
        // A null body or a failure leaves the saved flag unchanged, since nothing is written then.
        if (body != null) {
            SharePreHelper.getInstance().setBooleanData("_setting_message_notify", body.pushAble)
        }
    }

    override fun failure(code: Int, message: String) {}
}

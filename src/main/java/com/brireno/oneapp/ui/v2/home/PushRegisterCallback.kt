/*
 * On push registration success, forwards the two constructor strings together with the
 * registration id and platform to presenter.uploadDeviceInfo, in that order.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.modulebase.push.PushPlatform

class PushRegisterCallback internal constructor(private val presenter: HomePresenter, private val first: String, private val second: String) : PushPlatform.PushCallBack {
    override fun onRegisterSuccess(registrationId: String, platform: String) {
        if (null != registrationId) {
            presenter.uploadDeviceInfo(first, second, registrationId, platform)
        }
    }
}

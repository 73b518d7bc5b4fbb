/*
 * Callbacks through which AlertPresenter delivers an alert's detail, its history list and its task
 * list, each only after a request succeeds with a body.
 */
package com.brireno.modulecommand.ui.alert.mvp

import com.brireno.modulebase.base.mvp.IBaseView
import com.brireno.modulecommand.net.data.alert.AlertBean
import com.brireno.modulecommand.net.data.alert.AlertDetailBean
import com.brireno.modulecommand.net.data.alert.AlertTaskBean

interface AlertView : IBaseView {

    fun showAlertDetail(alertDetail: AlertDetailBean)

    fun showAlertHistory(alertHistory: List<AlertBean>)

    fun showAlertTask(alertTasks: List<AlertTaskBean>)

}

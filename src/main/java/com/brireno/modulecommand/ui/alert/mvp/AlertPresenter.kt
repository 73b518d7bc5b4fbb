/*
 * Fetches alert data for an AlertView. Each load method asks CommandDataManager for one kind of
 * data, runs it through RxSchedulers.compose(), and passes a non-null body to the matching view
 * method. Every subscription is handed to addDisposable on the base presenter. A response with a
 * null body, and any failure, leads to no view call at all.
 */
package com.brireno.modulecommand.ui.alert.mvp

import android.content.Context
import com.brireno.modulebase.base.mvp.BasePresenter
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulecommand.net.CommandDataManager
import com.brireno.modulecommand.net.data.alert.AlertBean
import com.brireno.modulecommand.net.data.alert.AlertDetailBean
import com.brireno.modulecommand.net.data.alert.AlertTaskBean

class AlertPresenter(context: Context, val view: AlertView) : BasePresenter<AlertView>(context, view) {

    fun loadAlertDetail(alertId: String) {
        val disposable = CommandDataManager.instance(mContext).getAlertDetail(alertId)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<AlertDetailBean>>() {
                    override fun success(data: ResponseModel<AlertDetailBean>) {
                        // A successful response without a body is dropped, so showAlertDetail is
                        // not called for it.
                        data.body?.let {
                            view.showAlertDetail(it)
                        }
                    }

                    override fun failure(code: Int, message: String) {
                    }
                })

        addDisposable(disposable)
    }

    fun loadAlertHistory(id: String) {
        // Requests the history list for the given id. An empty list still reaches
        // showAlertHistory, because only a null body is skipped.
        val disposable = CommandDataManager.instance(mContext).getAlertHistory(id)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<List<AlertBean>>>() {
                    override fun success(data: ResponseModel<List<AlertBean>>) {
                        data.body?.let {
                            view.showAlertHistory(it)
                        }
                    }

                    override fun failure(code: Int, message: String) {
                    }
                })

        addDisposable(disposable)
    }

    fun loadAlertTasks(indexWarningMsgId: String) {
        // Tasks are fetched through getIndexTaskList, keyed by indexWarningMsgId rather than by an
        // alert id. As with the other loads, only a null body is skipped.
        val disposable = CommandDataManager.instance(mContext).getIndexTaskList(indexWarningMsgId)
                .compose(RxSchedulers.compose())
                .subscribeWith(object: ResponseCallBack<ResponseModel<List<AlertTaskBean>>>() {
                    override fun success(data: ResponseModel<List<AlertTaskBean>>) {
                        data.body?.let {
                            view.showAlertTask(it)
                        }
                    }

                    override fun failure(code: Int, message: String) {

                    }

                })

        addDisposable(disposable)
    }


}

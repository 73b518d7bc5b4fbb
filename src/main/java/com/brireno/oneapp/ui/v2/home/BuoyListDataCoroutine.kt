package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.net.data.AppItem
import com.brireno.modulebase.net.ResponseModel
import com.brireno.oneapp.net.DataManager

class BuoyListDataCoroutine internal constructor(private val presenter: HomePresenter) {
    internal suspend fun run(): ResponseModel<List<AppItem>> {
        // The list in the response body may be null, so callers must handle a missing list.
        return DataManager.getInstance(presenter.mContext).getAppBuoys()
    }
}

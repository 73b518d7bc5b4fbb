package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.net.DataManager

class BuoyListDataCoroutine internal constructor(private val presenter: HomePresenter) {
    internal suspend fun run(): MutableList<BuoyPoint>? {
        // The result may be null, so callers must handle a missing list.
        return DataManager.getInstance(presenter.getMContext()).getAppBuoys()
    }
}

/*
 * Rebuilds the home-app list from cached data by combining the first stored app info with all
 * stored check records.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.net.data.AppItem
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.data.AppInfo

class GetAppsSuspend(private val presenter: HomePresenter) {
    suspend fun execute(): List<AppItem> {
        val dbApps = AppDatabaseHolder.getInstance(presenter.mContext).appDao().getAll()
        // With no cached app info, this returns an empty list without reading any check records.
        return if (dbApps == null || dbApps.isEmpty()) {
            ArrayList()
        } else {
            val list = AppDatabaseHolder.getInstance(presenter.mContext).appCheckDao().getAll()
            presenter.composeHomeApps(dbApps[0], list)
        }
    }
}

/*
 * Queries the hot-data table in the command module's database for the current user's id, narrowed
 * by the two filter strings given at construction.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulecommand.db.DatabaseHolder

class KeySummaryDataSuspend(private val presenter: HomePresenter, private val firstFilter: String, private val secondFilter: String) {
    suspend fun execute() = DatabaseHolder.provider.getDatabase(presenter.mContext).getHotDataDao().queryHotData(
        UserHelper.getInstance().userId, firstFilter, secondFilter)
}

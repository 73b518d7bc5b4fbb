/*
 * Replaces the cached rank table with the body of the shared network response by clearing every
 * row first and then inserting the body's ranks.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.moduleprojecttracker.net.data.RankBean
import com.brireno.modulebase.net.ResponseModel
import com.brireno.oneapp.db.AppDatabaseHolder
import kotlin.jvm.internal.Ref

internal class HomeRankCacheSaver(
        private val presenter: HomePresenter,
        private val response: Ref.ObjectRef<*>
) {
    suspend fun invokeSuspend(): Unit? {
        AppDatabaseHolder.getDatabase(presenter.mContext).rankDao().deleteAll()
        val body = (response.element as ResponseModel<List<RankBean>>).body
        // A null body leaves the table empty and returns null instead of Unit.
        if (body == null) {
            return null
        } else {
            AppDatabaseHolder.getDatabase(presenter.mContext).rankDao().insertAll(body)
            return Unit
        }
    }
}

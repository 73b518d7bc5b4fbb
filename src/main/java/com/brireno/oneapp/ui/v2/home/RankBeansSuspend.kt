/*
 * Returns the rank DAO's getAll result from the app database; the scope argument is not used.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.db.AppDatabaseHolder
import kotlinx.coroutines.CoroutineScope

internal class RankBeansSuspend(private val presenter: HomePresenter) {
  suspend operator fun invoke(scope: CoroutineScope): List<*> {
    return AppDatabaseHolder.getDatabase(presenter.mContext).rankDao().getAll()
  }
}

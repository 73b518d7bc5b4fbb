/*
 * Loads every app-check record from the local app database through the presenter's context.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.db.AppDatabaseHolder

class AppsCheckSuspend(private val presenter: HomePresenter) {
    suspend fun execute() = AppDatabaseHolder.getInstance(presenter.mContext).appCheckDao().getAll()
}

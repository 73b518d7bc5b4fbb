/*
 * Returns what bannerDao().getAll() yields from the database opened with the presenter's mContext,
 * without filtering.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.net.data.BannerResponse
import com.brireno.oneapp.db.AppDatabaseHolder

class BannersDataCoroutine internal constructor(private val presenter: HomePresenter) {
    internal suspend fun run(): List<BannerResponse> = AppDatabaseHolder.getInstance(presenter.mContext).bannerDao().getAll()
}

/*
 * Replaces the cached banner data with the given response, and deleting first keeps only this
 * response stored.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.data.BannerResponse

class BannerSaveSuspend(private val response: BannerResponse, private val presenter: HomePresenter) {
    suspend fun execute() {
        AppDatabaseHolder.getInstance(presenter.mContext).bannerDao().deleteAll()
        AppDatabaseHolder.getInstance(presenter.mContext).bannerDao().insert(response)

    }
}

/*
 * Hands the response's APP_HP_BANNER and APP_HP_RH lists to the presenter's view for display.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.net.data.BannerResponse

class BannerSuspend(private val response: BannerResponse, private val presenter: HomePresenter) {
    suspend fun execute() {
        presenter.view.showBanners(response.APP_HP_BANNER, response.APP_HP_RH)
    }
}

/*
 * Shows banners from only the first list entry, read from the shared Ref when run executes; an
 * empty list throws IndexOutOfBoundsException.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.net.data.BannerResponse
import kotlin.jvm.internal.Ref

class BannersUpdateCoroutine internal constructor(private val presenter: HomePresenter, private val banners: Ref.ObjectRef<List<BannerResponse>>) {
    internal suspend fun run() {
        presenter.getView().showBanners(banners.element[0].APP_HP_BANNER, banners.element[0].APP_HP_RH)
    }
}

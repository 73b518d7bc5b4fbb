/*
 * Suspending callable object whose invoke makes one call to presenter.getBanners.
 */
package com.brireno.oneapp.ui.v2

import com.brireno.oneapp.ui.v2.home.HomePresenter

internal class InitView16Job1Coroutine(private val presenter: HomePresenter) {
    suspend operator fun invoke() {
        presenter.getBanners()
    }
}

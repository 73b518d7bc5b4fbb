/*
 * Suspending callable object whose invoke makes one call to presenter.loadHomeSummary.
 */
package com.brireno.oneapp.ui.v2

import com.brireno.oneapp.ui.v2.home.HomePresenter

internal class InitView16Job5Coroutine(private val presenter: HomePresenter) {
    suspend operator fun invoke() {
        presenter.loadHomeSummary()
    }
}

/*
 * Suspending callable object whose invoke runs presenter.refreshApps with the flag true.
 */
package com.brireno.oneapp.ui.v2

import com.brireno.oneapp.ui.v2.home.HomePresenter

internal class InitView16Job2Coroutine(private val presenter: HomePresenter) {
    suspend operator fun invoke() {
        presenter.refreshApps(true)
    }
}

/*
 * Suspending callable object whose invoke makes one call to presenter.loadOaHandleCounts.
 */
package com.brireno.oneapp.ui.v2

import com.brireno.oneapp.ui.v2.home.HomePresenter

internal class LoadProfileJob1Coroutine(private val presenter: HomePresenter) {
    suspend operator fun invoke() {
        presenter.loadOaHandleCounts()
    }
}

/*
 * Suspending callable that runs presenter.loadProfile, then loadDocuments(false), the second only
 * after the first completes.
 */
package com.brireno.oneapp.ui.v2

import com.brireno.oneapp.ui.v2.home.HomePresenter

internal class InitView16Job4Coroutine(private val presenter: HomePresenter) {
    suspend operator fun invoke() {
        presenter.loadProfile()
        presenter.loadDocuments(false)
    }
}

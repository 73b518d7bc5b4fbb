/*
 * Suspending callable object whose invoke runs presenter.loadDocuments with the flag true.
 */
package com.brireno.oneapp.ui.v2

import com.brireno.oneapp.ui.v2.home.HomePresenter

internal class LoadProfileJob3Coroutine(private val presenter: HomePresenter) {
    suspend operator fun invoke() {
        presenter.loadDocuments(true)
    }
}

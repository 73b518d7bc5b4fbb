/*
 * Makes the same single presenter.loadTaskWarnings call as LoadProfileJob2Coroutine, wrapped as a
 * suspending callable.
 */
package com.brireno.oneapp.ui.v2

import com.brireno.oneapp.ui.v2.home.HomePresenter

internal class UpdateViewJob2Coroutine(private val presenter: HomePresenter) {
    suspend operator fun invoke() {
        presenter.loadTaskWarnings()
    }
}

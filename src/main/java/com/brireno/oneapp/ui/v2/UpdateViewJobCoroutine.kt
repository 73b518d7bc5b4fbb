/*
 * Calls HomePresenter.syncLightApps from a suspend function and does nothing else.
 */
package com.brireno.oneapp.ui.v2

import com.brireno.oneapp.ui.v2.home.HomePresenter

suspend fun updateViewJobCoroutine(presenter: HomePresenter) {
    presenter.syncLightApps()
}

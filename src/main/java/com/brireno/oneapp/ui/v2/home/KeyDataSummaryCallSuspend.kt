/*
 * Passes null to showHotData, so the view gets no hot data.
 */
package com.brireno.oneapp.ui.v2.home

import kotlinx.coroutines.CoroutineScope

internal class KeyDataSummaryCallSuspend(private val presenter: HomePresenter) {
  suspend operator fun invoke(scope: CoroutineScope) {
    presenter.view.showHotData(null)
  }
}

/*
 * Clears the view's ranking by passing null; the scope is not used.
 */
package com.brireno.oneapp.ui.v2.home

import kotlinx.coroutines.CoroutineScope

internal class GetHomeRankSuspend(private val presenter: HomePresenter) {
  suspend operator fun invoke(scope: CoroutineScope) {
    presenter.view.showRanking(null)
  }
}

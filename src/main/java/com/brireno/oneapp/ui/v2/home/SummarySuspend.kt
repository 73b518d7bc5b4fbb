/*
 * Forwards the five counts unchanged, in constructor order, to the presenter's view through
 * showStatistics.
 */
package com.brireno.oneapp.ui.v2.home

class SummarySuspend(
    private val presenter: HomePresenter,
    private val firstCount: Int,
    private val secondCount: Int,
    private val thirdCount: Int,
    private val fourthCount: Int,
    private val fifthCount: Int
) {
    suspend fun execute() {
        presenter.view.showStatistics(firstCount, secondCount, thirdCount, fourthCount, fifthCount)
    }
}

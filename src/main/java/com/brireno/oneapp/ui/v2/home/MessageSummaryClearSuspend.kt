/*
 * Clears the view's message summary by passing null to showMessages.
 */
package com.brireno.oneapp.ui.v2.home

class MessageSummaryClearSuspend(private val presenter: HomePresenter) {
    suspend fun execute() {
        presenter.view.showMessages(null)
    }
}

/*
 * Casts the untyped response to a ResponseModel of message beans and hands its body to the view's
 * showMessages.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.moduleuser.data.bean.MessageBean
import com.brireno.modulebase.net.ResponseModel

class MessageSummarySuspend(private val presenter: HomePresenter, private val response: Any?) {
    suspend fun execute() {
        presenter.view.showMessages((response as ResponseModel<MutableList<MessageBean>>).body)
    }
}

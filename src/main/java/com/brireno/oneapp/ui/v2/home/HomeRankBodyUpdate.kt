/*
 * Casts the shared response holder to a ResponseModel of rank lists and sends its body, which may
 * be null, to the home view's ranking display.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.moduleprojecttracker.net.data.RankBean
import com.brireno.modulebase.net.ResponseModel
import kotlin.jvm.internal.Ref

internal class HomeRankBodyUpdate(
        private val presenter: HomePresenter,
        private val response: Ref.ObjectRef<*>
) {
    fun invokeSuspend() {
        presenter.view.showRanking((response.element as ResponseModel<MutableList<RankBean>>).body)
    }
}

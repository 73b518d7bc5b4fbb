package com.brireno.oneapp.ui.v2.home

import com.brireno.moduleprojecttracker.net.data.RankBean
import kotlin.jvm.internal.Ref

internal class HomeRankUpdate(
        private val presenter: HomePresenter,
        private val ranks: Ref.ObjectRef<*>
) {
    fun invokeSuspend() {
        // The element must be a non-null List<RankBean>; a null or non-list value makes this
        // cast throw.
        presenter.view.showRanking(ranks.element as MutableList<RankBean>)
    }
}

package com.brireno.oneapp.ui.v2.home

import kotlin.jvm.internal.Ref

class TaskSummaryCoroutine internal constructor(private val presenter: HomePresenter, private val todo: Ref.IntRef, private val done: Ref.IntRef, private val overdue: Ref.IntRef) {
    internal suspend fun run() {
        // The counts are read when this runs, not when it is constructed.
        presenter.getView().showTodoCounts(todo.element, done.element, overdue.element)
    }
}

package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

internal class ConfirmHomeAppSuspend(private val presenter: HomePresenter, private val apps: Ref.ObjectRef<List<*>>) {
  suspend operator fun invoke(scope: CoroutineScope): Unit? {
    presenter.view.showHomeApps(apps.element)
    // Returns null and skips the reset when the context is not a MainActivity.
    return (presenter.getMContext() as? MainActivity)?.resetAppsData()
  }
}

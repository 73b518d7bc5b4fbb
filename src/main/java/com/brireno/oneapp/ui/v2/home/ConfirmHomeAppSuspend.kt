/*
 * Shows the shared app list as frequent apps, then asks the hosting MainActivity to reset its app
 * data.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.net.data.AppItem
import com.brireno.oneapp.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

internal class ConfirmHomeAppSuspend(private val presenter: HomePresenter, private val apps: Ref.ObjectRef<List<*>>) {
  suspend operator fun invoke(scope: CoroutineScope): Unit? {
    presenter.view.showFrequentApps(apps.element as MutableList<AppItem>)
    // Returns null without resetting anything when the context is not a MainActivity.
    return (presenter.mContext as? MainActivity)?.resetAppsData()
  }
}

/*
 * Hands the app list held in a shared reference to the view as its frequent apps.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.net.data.AppItem
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

internal class ApplyAppsListSuspend(private val apps: Ref.ObjectRef<List<*>>, private val presenter: HomePresenter) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The element is read at call time, so the latest stored list is the one shown.
        presenter.view.showFrequentApps(apps.element as MutableList<AppItem>)
    }
}

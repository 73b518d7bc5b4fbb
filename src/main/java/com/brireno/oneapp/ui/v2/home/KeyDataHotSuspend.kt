/*
 * Passes the current element of the shared hot-data reference to showHotData, so a value stored
 * after construction is still seen.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.modulecommand.net.data.HomeHotData2
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

internal class KeyDataHotSuspend(private val presenter: HomePresenter, private val hotData: Ref.ObjectRef<HomeHotData2>) {
  suspend operator fun invoke(scope: CoroutineScope) {
    presenter.view.showHotData(hotData.element)
  }
}

/*
 * Shows on the view the hot data held in a shared reference, read when invoked.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.modulecommand.net.data.HomeHotData2
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

internal class KeyDataHotDisplaySuspend(private val presenter: HomePresenter, private val hotData: Ref.ObjectRef<HomeHotData2>) {
  suspend operator fun invoke(scope: CoroutineScope) {
    presenter.view.showHotData(hotData.element)
  }
}

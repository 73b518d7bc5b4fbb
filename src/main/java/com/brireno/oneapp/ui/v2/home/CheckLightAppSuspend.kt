/*
 * Replaces the stored light apps with the list held in a shared reference, clearing the table
 * first, and logs rather than throws if either step fails.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.net.data.LightApp
import com.brireno.modulebase.utils.L
import com.brireno.oneapp.db.AppDatabaseHolder
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

internal class CheckLightAppSuspend(private val presenter: HomePresenter, private val lightApps: Ref.ObjectRef<List<*>>) {
  suspend operator fun invoke(scope: CoroutineScope) {
    try {
      // Any Exception from either call, including a failed cast of the element to a List, lands in
      // the catch below.
      AppDatabaseHolder.getDatabase(presenter.mContext).lightAppDao().clearAll()
      AppDatabaseHolder.getDatabase(presenter.mContext).lightAppDao().insertAll(lightApps.element as List<LightApp>)
    } catch (e: java.lang.Exception) {
      // The error is only logged, so the caller sees the same outcome whether the save worked or
      // not.
      L.i("Exception:" + e.toString())
    }
  }
}

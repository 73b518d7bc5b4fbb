/*
 * Stores hot data for the current user, organisation and resource code: it deletes any stored row
 * for those keys, stamps the same three keys onto the data, then inserts it.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulecommand.db.DatabaseHolder
import com.brireno.modulecommand.net.data.HomeHotData2
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

internal class SaveHotDataSuspend(private val data: HomeHotData2, private val presenter: HomePresenter, private val orgId: Ref.ObjectRef<String>, private val resourceCode: Ref.ObjectRef<String>) {
  suspend operator fun invoke(scope: CoroutineScope) {
    // The delete uses the same three keys that are written onto data below, so the insert takes
    // the place of the rows it removed.
    DatabaseHolder.provider.getDatabase(presenter.mContext).getHotDataDao().deleteHotData(UserHelper.getInstance().userId, orgId.element, resourceCode.element)
    // The keys are set on the passed object itself, so the caller's instance is changed too.
    data.orgId = orgId.element
    data.userId = UserHelper.getInstance().userId
    data.resourceCode = resourceCode.element
    DatabaseHolder.provider.getDatabase(presenter.mContext).getHotDataDao().insertHotData(data)
  }
}

/*
 * Rebuilds the cached offline-mode record: the first stored record's permissionData is kept, old
 * records are deleted, and a new OfflineModeBean is inserted with the current user id, user info
 * and the token body.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.UserHelper
import com.brireno.moduleweb.beans.Token
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.data.OfflineModeBean
import kotlin.jvm.internal.Ref

class ProfileDataCoroutine internal constructor(private val presenter: HomePresenter, private val response: Ref.ObjectRef<ResponseModel<Token>>) {
    internal suspend fun run() {
        val data = AppDatabaseHolder.getInstance(presenter.mContext).offlineModeDao().getAll()
        // The stored permission data is carried over into the replacing record
        val info = if (data.isNotEmpty()) {
            val item = data[0]
            val permissionData = item.permissionData
            // Deletion follows the read, so the kept value survives; with no records nothing is
            // deleted and info stays null.
            AppDatabaseHolder.getInstance(presenter.mContext).offlineModeDao().deleteAll()
            permissionData
        } else null
        val bean = OfflineModeBean(UserHelper.getInstance().userId, UserHelper.getInstance().userInfo, response.element.body, info)
        AppDatabaseHolder.getInstance(presenter.mContext).offlineModeDao().insert(bean)
    }
}

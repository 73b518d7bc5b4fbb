/*
 * Filters the network app info down to displayable, authorized apps and marks the ones the current
 * user has checked. It then replaces the cached app data with this info and returns the
 * presenter's composed home-app list. A null info skips filtering and saving but still reaches
 * composeHomeApps.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.net.data.AppItem
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.data.AppCheckInfo
import com.brireno.oneapp.net.data.AppInfo

class AppsFromNetSuspend(private val presenter: HomePresenter, private val info: AppInfo?, private val list: List<AppCheckInfo>) {
    suspend fun execute(): List<AppItem> {
        // The cache is cleared before the null check, so a null info leaves the app table empty.
        AppDatabaseHolder.getInstance(presenter.mContext).appDao().deleteAll()

        if (null != info) {
            // Drop items that are hidden or not authorized; mark those the current user has checked
            val it1 = info.own.iterator()
            while (it1.hasNext()) {
                val item = it1.next()
                if (item.resourceCode.isNullOrEmpty() ||
                    !AuthUtils.hasAuthResources(item.resourceCode ?: "") || item.ifDisplay != 1
                ) {
                    it1.remove()
                } else {
                    // For example, a record with appId 5 whose peopleIds contain the current
                    // user's id marks item 5 as checked.
                    if (list.any { check -> check.appId == item.id && check.peopleIds.contains(UserHelper.getInstance().userId) }) {
                        item.check = true
                    }
                }
            }

            // This applies the same filter to each group's nested list, and groups emptied by it
            // stay in all.
            val it2 = info.all.iterator()
            while (it2.hasNext()) {
                val appGroupItem = it2.next()
                val it3 = appGroupItem.list.iterator()
                while (it3.hasNext()) {
                    val item = it3.next()
                    if (item.resourceCode.isNullOrEmpty() ||
                        !AuthUtils.hasAuthResources(item.resourceCode ?: "") || item.ifDisplay != 1
                    ) {
                        it3.remove()
                    } else {
                        if (list.any { check -> check.appId == item.id && check.peopleIds.contains(UserHelper.getInstance().userId) }) {
                            item.check = true
                        }
                    }
                }
            }

            // This saves info after the iterator removals have changed it in place.
            AppDatabaseHolder.getInstance(presenter.mContext).appDao().insert(info)
        }

        return presenter.composeHomeApps(info, list)
    }
}

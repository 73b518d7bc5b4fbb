/*
 * Replaces the stored official documents with the given list: all rows are deleted first, and rows
 * go back in only when the list is non-null and non-empty.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.net.data.OfficialDocument
import com.brireno.oneapp.db.AppDatabaseHolder
import kotlinx.coroutines.CoroutineScope

internal class ConfirmDocumentDeleteSuspend(private val presenter: HomePresenter, private val list: List<*>?) {
  suspend operator fun invoke(scope: CoroutineScope) {
      val dao=AppDatabaseHolder.getDatabase(presenter.mContext).officialDocumentDao()
      dao.deleteAll()
      // A null or empty list therefore leaves the table empty.
      if(!list.isNullOrEmpty())
          AppDatabaseHolder.getDatabase(presenter.mContext).officialDocumentDao().insertAll(list as List<OfficialDocument>)
  }
}

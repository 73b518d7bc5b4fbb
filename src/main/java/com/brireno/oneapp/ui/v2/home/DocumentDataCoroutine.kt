/*
 * Returns officialDocumentDao().getAll() from the presenter's database unchanged; the result is
 * nullable, so callers must handle null.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.data.OfficialDocument

class DocumentDataCoroutine internal constructor(private val presenter: HomePresenter) {
    internal suspend fun run(): List<OfficialDocument>? {
        return AppDatabaseHolder.getInstance(presenter.mContext).officialDocumentDao().getAll()
    }
}

package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.db.AppDatabaseHolder

class DocumentDataCoroutine internal constructor(private val presenter: HomePresenter) {
    internal suspend fun run(): List<OfficialDocumentData?>? {
        // Reads the locally stored documents. The result may be null.
        return AppDatabaseHolder.getInstance(presenter.getMContext()).officialDocumentDao().getAll()
    }
}

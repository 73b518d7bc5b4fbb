/*
 * Hands the Ref's document list, possibly null, to the view, reading it at run time rather than at
 * construction.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.oneapp.net.data.OfficialDocument
import kotlin.jvm.internal.Ref

class DocumentUpdateCoroutine internal constructor(private val presenter: HomePresenter, private val documents: Ref.ObjectRef<List<OfficialDocument>?>) {
    internal suspend fun run() {
        presenter.getView().showOfficialDocuments(documents.element)
    }
}

/*
 * Receives the three lists that ArchivesPresenter loads. Each setter is called once per load and
 * gets null when that request threw an exception.
 */
package com.brireno.modulebusiness.archives.mvp

import com.brireno.modulebase.base.mvp.IBaseView
import com.brireno.modulebusiness.archives.net.data.BorrowData
import com.brireno.modulebusiness.archives.net.data.CarDetailData
import com.brireno.modulebusiness.archives.net.data.search.SearchResultData

interface ArchivesView : IBaseView {

    fun setBorrowData(list: List<BorrowData>?)

    fun setCarData(list: List<CarDetailData>?)

    fun setNewData(list: List<SearchResultData>?)

}

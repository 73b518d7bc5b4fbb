/*
 * Callbacks the OA presenter drives: type counts, a page of records with total, a refreshed list,
 * or an error.
 */
package app.oa.mvp

import com.brireno.modulebase.base.mvp.IBaseView
import com.brireno.moduleuser.data.bean.PendingCheckData
import com.brireno.moduleuser.data.bean.oa.OaListData2

interface OaView : IBaseView {
    fun showTypes(list: List<PendingCheckData>)
    fun showPage(list: List<OaListData2>?, total: Int)
    fun showRefresh(list: MutableList<OaListData2>)
    fun showError()
}

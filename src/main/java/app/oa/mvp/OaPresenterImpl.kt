/*
 * Fetches OA records and type counts through UserDataManager and pushes them to an OaView.
 * listOaData builds a JSON body from an OaBean and a page number, calls handleOa, maps the records
 * to OaListData2 and passes them to showRefresh or showPage. listXhData asks
 * getItiatedDataCooperation for 15 records and sorts them by startTime before showPage. listType
 * turns counts into PendingCheckData for showTypes. Every call uses the ltpToken given at
 * construction, and only listOaData reports failures through showError; the other two log and
 * leave the view as it is.
 */
package app.oa.mvp

import android.content.Context
import com.google.gson.JsonObject
import com.brireno.modulebase.base.mvp.BasePresenter
import com.brireno.modulebase.utils.L
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.PendingCheckData
import com.brireno.moduleuser.data.bean.oa.OaBean
import com.brireno.moduleuser.data.bean.oa.OaListData2
import okhttp3.MediaType
import okhttp3.RequestBody

class OaPresenterImpl(private val context: Context, mView: OaView, private val ltpToken: String) : BasePresenter<OaView>(context, mView) {

    /**
     * Every result and error callback in this presenter goes through this reference.
     */
    private var rootView: OaView = mView

    private fun getRequestBody(
        type: String?,
        handleType: Int,
        emergencyInt: Int?,
        orderByStr: String?,
        page: Int,
        key: String?
    ): RequestBody {
        // Optional filters are left out when null or empty. For example, type "", handleType 1,
        // emergencyInt null, orderBy "down", page 2 and key null give
        // {"handleType":1,"orderBy":"down","orderByType":"time","current":2,"size":15}.
        val itemData = JsonObject()
        if (!type.isNullOrEmpty()) {
            itemData.addProperty("type", type)
        }
        itemData.addProperty("handleType", handleType)
        if (emergencyInt != null) {
            itemData.addProperty("fdImportance", emergencyInt)
        }
        itemData.addProperty("orderBy", orderByStr)
        itemData.addProperty("orderByType", "time")
        itemData.addProperty("current", page)
        if (!key.isNullOrEmpty()) {
            itemData.addProperty("title", key)
        }
        // The page size is fixed at 15, the same size listXhData asks for.
        itemData.addProperty("size", 15)
        L.i("--- jsonObject $itemData")
        return RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            itemData.toString()
        )
    }

    //xh order
    private fun sortDates(orderField: String?, source: List<OaListData2>) = mutableListOf<OaListData2>().apply {
        // "down" sorts newest first, and any other value, null included, sorts oldest first.
        // compareValues ranks a null startTime below any other value, so null times go last when
        // descending and first when ascending.
        if (orderField == "down") {
            addAll(source.sortedWith(Comparator { o1, o2 -> compareValues(o2.startTime, o1.startTime) }))//降序
        } else {
            addAll(source.sortedWith(Comparator { o1, o2 -> compareValues(o1.startTime, o2.startTime) }))//升序
        }
    }

    suspend fun listOaData(page: Int, oaBean: OaBean, isRefresh: Boolean) {
        try {
            val requestBody =
                getRequestBody(
                    oaBean.type,
                    oaBean.handleType,
                    oaBean.emergencyInt,
                    oaBean.sequenceTypeStr,
                    page,
                    oaBean.key
                )
            val oaResponse = UserDataManager.instance(context).handleOa(ltpToken, requestBody)
            // "0000" is the only code handled as success; any other code falls through to
            // showError below.
            if (oaResponse.code == "0000") {
                oaResponse.body?.let {
                    val list = mutableListOf<OaListData2>()
                    it.records?.forEach {
                        // Fields are passed by position, so record data fills the id, subject,
                        // create time, finish time, creator, level, link and app name slots, and
                        // every other slot gets an empty string.
                        list.add(
                            OaListData2(
                                it.fdId,
                                "",
                                "",
                                it.subject,
                                "",
                                it.fdCreateTime4View,
                                it.finishTime4View,
                                "",
                                "",
                                "",
                                it.creator,
                                "",
                                it.fdLevel,
                                it.link,
                                it.appname
                            )
                        )
                    }
                    // A refresh hands over only the list, while a paged load also passes the total
                    // from the response.
                    if (isRefresh) {
                        rootView.showRefresh(list)
                    } else {
                        rootView.showPage(list, it.total)
                    }
                    // Returning here keeps showError from running after a successful load. The
                    // error is reached only on a non-success code or a null body.
                    return
                }
            }
            rootView.showError()
        } catch (e: Exception) {
            L.i("oa list $e")
            rootView.showError()
        }
    }

    suspend fun listType() {
        try {
            // Only this call sends the token with the "LtpaToken=" prefix; the other calls pass
            // the bare token.
            val response = UserDataManager.instance(context).getOaCount("LtpaToken=$ltpToken", "0", null)
            if (response.code == "0000") {
                response.body?.let {
                    val list = mutableListOf<PendingCheckData>()
                    // Every type starts unchecked with typeInt 0, and its count and code are taken
                    // from the response item.
                    it.forEach { item ->
                        list.add(
                            PendingCheckData(
                                title = item.name,
                                number = item.count,
                                isCheck = false,
                                typeInt = 0,
                                type = item.code
                            )
                        )
                    }
                    rootView.showTypes(list)
                }
            }
        } catch (e: Exception) {
            L.i("oa Type $e")
        }
    }

    suspend fun listXhData(page: Int, oaBean: OaBean) {
        try {
            // The bean's sequenceTypeStr is not sent here; ordering is done locally with sortDates
            // on each returned page.
            val response = UserDataManager.instance(context).getItiatedDataCooperation(ltpToken, page, 15, null, oaBean.key)
            if (response.code == "0000") {
                response.body?.let {
                    val list = mutableListOf<OaListData2>()
                    it.records?.forEach { item ->
                        list.add(
                            OaListData2(
                                "",
                                "",
                                item.handlernames ?: "",
                                item.subject,
                                "",
                                item.createtime,
                                "",
                                "",
                                "",
                                "",
                                item.creator,
                                "",
                                item.fdLevel,
                                item.link,
                                "",
                                null,
                                item.status
                            )
                        )
                    }
                    // Only the records of this one page are sorted, so the order across pages is
                    // still the one the server returns.
                    rootView.showPage(sortDates(oaBean.sequenceTypeStr, list), it.total)

                }
            }
        } catch (e: Exception) {
            // Errors are only logged, so the view gets no callback and keeps whatever it showed
            // before.
            L.i("oa xh $e")
        }
    }
}

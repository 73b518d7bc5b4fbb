/*
 * Loads three short lists for the archives screen through the shared BusinessDataManager: the
 * user's borrow-car entries, their borrow records and the newest search results. Each request
 * sends the shared account header map. Each suspend method hands the parsed list to the view on
 * success. On any exception it hands null, so the view has to treat null as a failed load.
 */
package com.brireno.modulebusiness.archives.mvp

import android.content.Context
import com.google.gson.JsonObject
import com.brireno.modulebase.base.mvp.BasePresenter
import com.brireno.modulebusiness.archives.net.BusinessDataManager
import okhttp3.MediaType
import okhttp3.RequestBody

class ArchivesPresenter(context: Context, private var view: ArchivesView) :
    BasePresenter<ArchivesView>(context, view) {


    /**
     * Starts at SkinCount 0 and leaves MaxCount at the API default of 15.
     */
    suspend fun getCarList() {
        try {
            val result = BusinessDataManager.getManager(mContext)
                .getBorrowCarList(
                    BusinessDataManager.getCommonParams(),
                    0
                )
            view.setCarData(result.items)

        } catch (e: Exception) {
            view.setCarData(null)
        }
    }

    /**
     * Asks for at most 3 records (MaxCount 3) from SkinCount 0, so this is a preview rather than a
     * full page.
     */
    suspend fun getMyBorrowList() {
        try {
            val result = BusinessDataManager.getManager(mContext)
                .getBorrowInfoList(
                    BusinessDataManager.getCommonParams(),
                    0,
                    3
                )
            view.setBorrowData(result?.items)

        } catch (e: Exception) {
            view.setBorrowData(null)
        }
    }

    suspend fun getNewList() {
        try {
            // The search endpoint takes its paging in a JSON body rather than query parameters.
            // Page 1 with size 3 returns only the three newest results.
            val param = JsonObject()
            param.addProperty("pageIndex", 1)
            param.addProperty("pageSize", 3)
            val json = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                param.toString()
            )

            val result = BusinessDataManager.getManager(mContext)
                .searchArchData(
                    BusinessDataManager.getCommonParams(),
                    json
                )
            view.setNewData(result.dataList)

        } catch (e: Exception) {
            view.setNewData(null)
        }
    }

}

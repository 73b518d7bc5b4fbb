/*
 * Declares the archive service's endpoints for Retrofit: paged lists, search, detail lookup,
 * creating and deleting borrowings, and token lookup. Every endpoint except the token call takes a
 * header map, which callers fill from BusinessDataManager.getCommonParams. Write actions send a
 * prebuilt RequestBody and return ResultData. BusinessDataManager implements this interface by
 * forwarding each call to the generated service, so any signature change here has to be matched
 * there.
 */
package com.brireno.modulebusiness.archives.net

import com.brireno.modulebusiness.archives.net.data.BorrowData
import com.brireno.modulebusiness.archives.net.data.CarDetailData
import com.brireno.modulebusiness.archives.net.data.DetailData
import com.brireno.modulebusiness.archives.net.data.ResponseArchivesModelPage
import com.brireno.modulebusiness.archives.net.data.ResponseArchivesModelPage2
import com.brireno.modulebusiness.archives.net.data.ResultData
import com.brireno.modulebusiness.archives.net.data.SectListData
import com.brireno.modulebusiness.archives.net.data.search.SearchResultData
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

interface ArchivesApi {

    /**
     * 获取token
     */
    @GET("/api/ExtraDocSysApi/GetTokenByUserAccount")
    suspend fun getTokenByUserAccount(@Query("_Account") _account: String): ResultData

    @POST("/api/AppArchive/DeleteBorrowCar")
    suspend fun deleteBorrowCar(@HeaderMap map: Map<String, String>, @Body data: RequestBody): ResultData

    /**
     * Although this is a POST, archiveId travels as a query parameter and there is no body.
     */
    @POST("/api/AppArchive/DeleteDetailBorrowCar")
    suspend fun deleteDetailBorrowCar(@HeaderMap map: Map<String, String>, @Query("archiveId") archiveId: String): ResultData

    /**
     * Search returns ResponseArchivesModelPage, while the list endpoints return
     * ResponseArchivesModelPage2. The presenter reads dataList from the first and items from the
     * second.
     */
    @POST("/api/AppArchive/SearchArchData")
    suspend fun searchArchData(@HeaderMap map: Map<String, String>, @Body data: RequestBody): ResponseArchivesModelPage<SearchResultData>

    @GET("/api/AppArchive/GetSearchDataDetail")
    suspend fun getSearchDataDetail(@HeaderMap map: Map<String, String>, @Query("archTableName") archTableName: String, @Query("archiveId") archiveId: String): DetailData

    @POST("/api/AppArchive/CreateBorrowCar")
    suspend fun createBorrowCar(@HeaderMap map: Map<String, String>, @Body data: RequestBody): ResultData

    @POST("/api/AppArchive/CreateReNewBorrowing")
    suspend fun createReNewBorrowing(@HeaderMap map: Map<String, String>, @Body data: RequestBody): ResultData

    /**
     * MaxCount defaults to 15 and archiveName to null. Retrofit leaves a null query value out of
     * the URL, so the default sends no archiveName filter. Overrides inherit these defaults, so
     * calls made through BusinessDataManager get the same values.
     */
    @GET("/api/AppArchive/BorrowCarList")
    suspend fun getBorrowCarList(@HeaderMap map: Map<String, String>, @Query("SkinCount") SkinCount: Int, @Query("MaxCount") MaxCount: Int = 15, @Query("archiveName") archiveName: String? = null): ResponseArchivesModelPage2<CarDetailData>

    @GET("/api/AppArchive/GetSectList")
    suspend fun getSectList(@HeaderMap map: Map<String, String>): List<SectListData>

    @POST("/api/AppArchive/CreateBorrowing")
    suspend fun createBorrowing(@HeaderMap map: Map<String, String>, @Body data: RequestBody): ResultData

    @GET("/api/AppArchive/BorrowInfoList")
    suspend fun getBorrowInfoList(@HeaderMap map: Map<String, String>, @Query("SkinCount") SkinCount: Int, @Query("MaxCount") MaxCount: Int = 15, @Query("archiveName") archiveName: String? = null): ResponseArchivesModelPage2<BorrowData>

}

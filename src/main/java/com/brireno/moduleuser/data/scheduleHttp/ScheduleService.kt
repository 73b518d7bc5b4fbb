/*
 * Declares the schedule REST endpoints for Retrofit, and each call returns an RxJava Observable of
 * ResponseModel or ResponseModelUnit. The POST endpoints take a RequestBody that the caller has
 * already built and mark it as JSON. The GET and DELETE endpoints put ids in the query string or
 * the path. Paths start with a slash, so Retrofit resolves them against the host root of the base
 * URL and drops any path the base URL has.
 */
package com.brireno.moduleuser.data.scheduleHttp

import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.moduleuser.data.bean.schedule.AuthorityData
import com.brireno.moduleuser.data.bean.schedule.ConflictData
import com.brireno.moduleuser.data.bean.schedule.NewScheduleDetailData
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ScheduleService {

    @POST("/schedule/management/user/conflict")
    @Headers("Content-Type:application/json")
    fun fetchConflicts(@retrofit2.http.Body requestBody: RequestBody): Observable<ResponseModel<List<ConflictData>>>
    @GET("/schedule/management/user/listByUser")
    fun listByUser(@Query("id") id: String): Observable<ResponseModel<List<CheckBean>>>

    @POST("/schedule/management/add")
    @Headers("Content-Type:application/json")
    fun addSchedule(@retrofit2.http.Body requestBody: RequestBody): Observable<ResponseModelUnit>

    @POST("/schedule/management/edit")
    @Headers("Content-Type:application/json")
    fun editSchedule(@retrofit2.http.Body requestBody: RequestBody): Observable<ResponseModelUnit>

    /**
     * The {id} segment is filled from w_id. The parameter's Kotlin name does not matter to
     * Retrofit.
     */
    @DELETE("/schedule/management/delete/{id}")
    fun deleteSchedule(@Path("id") w_id: String): Observable<ResponseModelUnit>

    @GET("/schedule/management/detail/{id}")
    fun getScheduleDetail(@Path("id") w_id: String): Observable<ResponseModel<NewScheduleDetailData>>

    /**
     * The query keys, not the parameter names, reach the server: the first argument is sent as
     * loginId and the second as userId. ScheduleDataManager passes them in that order.
     */
    @GET("/schedule/management/user/ifAuth")
    fun checkAuthority(@Query("loginId") userId: String,@Query("userId") specialUserId: String): Observable<ResponseModel<AuthorityData>>

    @GET("/schedule/management/LeaderList")
    fun getLeaderList():Observable<ResponseModel<List<String>>>


    @POST("/schedule/management/user/add")
    @Headers("Content-Type:application/json")
    fun addUserToSchedule(@retrofit2.http.Body requestBody: RequestBody): Observable<ResponseModelUnit>
}

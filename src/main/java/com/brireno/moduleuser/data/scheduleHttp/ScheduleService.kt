package com.brireno.moduleuser.data.scheduleHttp

import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.moduleuser.data.bean.schedule.AuthorityData
import com.brireno.moduleuser.data.bean.schedule.ConflictData
import com.brireno.moduleuser.data.bean.schedule.NewScheduleDetailData
import d.a.e_2
import i.b0
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths start with a slash, so Retrofit resolves each one from the host root of the base URL.
 */
interface ScheduleService {

    /**
     * Each POST declares a JSON Content-Type explicitly alongside its prebuilt body.
     */
    @POST("/schedule/management/user/conflict")
    @Headers("Content-Type:application/json")
    fun fetchConflicts(@retrofit2.http.Body requestBody: b0): e_2<ResponseModel<List<ConflictData>>>
    @GET("/schedule/management/user/listByUser")
    fun listByUser(@Query("id") id: String): e_2<ResponseModel<List<CheckBean>>>

    @POST("/schedule/management/add")
    @Headers("Content-Type:application/json")
    fun addSchedule(@retrofit2.http.Body requestBody: b0): e_2<ResponseModelUnit>

    @POST("/schedule/management/edit")
    @Headers("Content-Type:application/json")
    fun editSchedule(@retrofit2.http.Body requestBody: b0): e_2<ResponseModelUnit>

    /**
     * The id is substituted into the path and URL-encoded by Retrofit.
     */
    @DELETE("/schedule/management/delete/{id}")
    fun deleteSchedule(@Path("id") w_id: String): e_2<ResponseModelUnit>

    @GET("/schedule/management/detail/{id}")
    fun getScheduleDetail(@Path("id") w_id: String): e_2<ResponseModel<NewScheduleDetailData>>

    /**
     * Parameter names differ from the query keys: userId is sent as loginId and specialUserId as
     * userId.
     */
    @GET("/schedule/management/user/ifAuth")
    fun checkAuthority(@Query("loginId") userId: String,@Query("userId") specialUserId: String): e_2<ResponseModel<AuthorityData>>

    @GET("/schedule/management/LeaderList")
    fun getLeaderList():e_2<ResponseModel<List<String>>>


    @POST("/schedule/management/user/add")
    @Headers("Content-Type:application/json")
    fun addUserToSchedule(@retrofit2.http.Body requestBody: b0): e_2<ResponseModelUnit>
}

/*
 * Holds the signed-in user's profile in memory as one shared instance. setUserInfo copies the
 * organization fields from the job record and derives business units from personnel entries whose
 * direction code is "P". setUserId stores the id separately, and clearUser resets every field. The
 * getters fall back to empty strings or lists, so only userInfo can return null.
 */
package com.brireno.modulebase.utils

import com.brireno.modulebase.beans.UserInfo
import com.brireno.modulebase.beans.UserPersonnelData

class UserHelper {
    private var _userBu :String ?= null
    private var _userInfo :UserInfo?= null
    private var _userId :String?= null
    private var _userPersonnel :List<UserPersonnelData> ?= null
    private var _organizationName :String?= null
    private var _organizationId :String?= null
    /**
     * Holds the business units of all "P" entries joined by commas, while _userBu keeps only the
     * first one.
     */
    private var _userBus :String?= null

    fun clearUser(){
        _userInfo = null
        _userId = null
        _userPersonnel = null
        _organizationName = null
        _organizationId = null
        _userBu = null
        _userBus = null
    }

    val userCode: String get() {
        // Prefers the account username and falls back to the job record's username.
        return _userInfo?.user?.username?:(_userInfo?.userJob?.username?:"")
    }

    val name: String get() {
        return _userInfo?.user?.name?:(_userInfo?.userJob?.name?:"")
    }

    /**
     * Prefers the job record's position name, then the first personnel entry coded "P", and
     * otherwise returns empty.
     */
    val mainJob: String get() {
        val personData = _userPersonnel?.find { it.postionDirectionCode == "P" }?.positionName
        return _userInfo?.userJob?.positionName?:(personData?:"")
    }

    //拼接用户岗位名称
    fun getUserJob():String{
        val d = _userPersonnel?.filter {
            !it.selfPositionId.isNullOrEmpty()
        }
        d?.let {
            val set = HashSet<String>()
            val no = ArrayList<UserPersonnelData>()
            it.forEach { item->
                if(set.add(item.selfPositionId!!)){no.add(item)}
            }
        }
        // Joins the positionName of each entry with a non-empty selfPositionId in list order. For
        // example, entries named A and B give "A,B".
        var job = ""
        d?.forEach {
            job = if(job.isNullOrEmpty()){
                it.positionName
            }else{
                "$job,${it.positionName}"
            }
        }
        return job
    }

    val orgPath: String get() {
        return _userInfo?.userJob?.orgPath?:""
    }

    /**
     * 获取城市
     * */
    val city: String get() {
        // Returns the first cityCompany entry, or empty when the list is null or has no entries.
        return _userInfo?.userJob?.cityCompany?.let {
            if(it.isNullOrEmpty()){
                ""
            }else{
                it[0]
            }
        }?:""
    }

    //获取用户头像
    val userAvatar: String get() {
        return _userInfo?.user?.avatar?:(_userInfo?.userJob?.avatar?:"")
    }

    //设置用户头像
    fun setUserAvatar(avatar:String?){
        // Writes to both records so userAvatar returns the new value whichever source it reads;
        // this does nothing before setUserInfo.
        _userInfo?.user?.avatar = avatar
        _userInfo?.userJob?.avatar = avatar
    }

    fun setUserInfo(userInfo: UserInfo?){
        // A null argument leaves the previously stored user unchanged.
        if(userInfo == null){return}
        _userInfo = userInfo
        //设置组织信息到内存
        _organizationId = userInfo.userJob.organizationId
        _organizationName = userInfo.userJob.organizationName

        //设置人员信息到内存
        _userPersonnel = userInfo.userPersonnel
        // Clears the units before recomputing them, so a user without "P" entries does not inherit
        // an earlier user's units.
        _userBu = null
        _userBus = null
        val userpei = userInfo.userPersonnel?.filter { !it.postionDirectionCode.isNullOrEmpty() && it.postionDirectionCode == "P" }
        if(!userpei.isNullOrEmpty()&& userpei.isNotEmpty()){
            // Given "P" entries with units X then Y, _userBu becomes "X" and _userBus becomes
            // "X,Y".
            _userBu = userpei[0].businessUnit
            userpei.forEach {
                _userBus = if(_userBus.isNullOrEmpty()){
                    it.businessUnit
                }else{
                    "$_userBus,${it.businessUnit}"
                }
            }
        }

    }

    val listUserBu: List<String> get() {
        return _userBus?.let {
            if(it.isNullOrEmpty())  emptyList()
            else{
                // Turns "X,Y" back into ["X","Y"].
                it.split(",")
            }
        }?: emptyList()
    }

    val userInfo: UserInfo? get() {
        return _userInfo
    }

    val userBu: String get() {
        return _userBu?:""
    }

    val userBus: String get() {
        return _userBus?:""
    }

    fun setUserId(value: String?){
        _userId = value
    }

    val userId: String get() {
        return _userId?:""
    }

    fun getOrganizationId(): String {
        return _organizationId?:""
    }

    val organizationName: String get() {
        return _organizationName?:""
    }

    fun getUserPersonnel(): List<UserPersonnelData> {
        return _userPersonnel?: emptyList()
    }

    companion object {
        @get:JvmName("instanceValue")
        val instance: UserHelper
            get() = getInstance()

        private var _instance: UserHelper? = null

        /**
         * The first call creates the helper under the lock, and later calls reuse it.
         */
        fun getInstance(): UserHelper =
            _instance ?: synchronized(this) {
                _instance ?: UserHelper().also { _instance = it }
            }
    }

}

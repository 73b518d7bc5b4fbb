package com.brireno.moduleuser.data.bean

/*
二级列表的数据
 */
data class UserPeopleData(
    var nick: String,
    var id: String, //ID
    var dept: String?, //部门
    var faceUrl: String?,//头像
    var phone: String?,//手机号
    var firstletter: String,// 名字的拼音
    var firstPY: String,
    var Py: String,
    var Py2: String,
    var allPy: List<String>,
    var ischeck: Int=0,
    var userName: String?
) {


}

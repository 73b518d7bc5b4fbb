package com.brireno.moduleuser.data.bean

/*
一级列表的数据
 */
data class UserOrgsData(var id: String,
                        var name: String,
                        var isDeptGroup: Boolean,
                        var isCheck:Boolean=false,
                        val departmentId: String ="",
                        var showImag: Boolean=true) {

}

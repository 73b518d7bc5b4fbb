/*
 * Not a data class, so instances compare by reference identity.
 */
package com.brireno.moduleuser.data.bean.schedule

class ScheduleUserListData (val id:String , val type:String,val avatar:String,val name:String,val pathName:String)

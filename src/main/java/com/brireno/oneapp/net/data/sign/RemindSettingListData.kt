/*
 * One reminder entry whose fields, except id, can be reassigned.
 */
package com.brireno.oneapp.net.data.sign

data class RemindSettingListData(val id: String, var noticeTime: String, var dateType: String, var dateNum: String, var enable: Boolean)

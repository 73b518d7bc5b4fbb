/*
 * Groups four non-null lists, with AddData used for both linkManAddList and linkManDelList.
 */
package com.brireno.moduletravel.net.data.examine

data class ChangeData(val resList: List<UpDateData>, val linkManAddList: List<AddData>, val linkManDelList: List<AddData>, val linkManUpdateList: List<UpDateData>)

/*
 * Seven mutable strings; the start and finish dates stay unparsed text, not date types.
 */
package com.brireno.moduleuser.data.bean

data class MeetingBean(
    var meetingHost: String,
    var meetingDept: String,
    var meetingName: String,
    var meetingPlace: String,
    var meetingStartDate: String,
    var meetingFinishDate: String,
    var meetingCreator: String
)

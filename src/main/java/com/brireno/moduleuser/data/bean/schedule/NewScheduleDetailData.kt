/*
 * Carries one schedule's details as mutable properties: subject, start and finish times, owner,
 * associates, recurrence settings, authority type with readers, and reminders.
 */
package com.brireno.moduleuser.data.bean.schedule

/**
 * Only isComplete (false) and ifEdit (empty string) have defaults, and docOwner, recurrenceEndType
 * and ifEdit may be null.
 */
data class NewScheduleDetailData(
    var id: String,
    var docCreatorId: String,
    var docOwner: ScheduleUserListData?,
    var docAssociate: List<ScheduleUserListData>,
    var docSubject: String,
    var docStartTime: String,
    var docFinishTime: String,
    var recurrenceFreq: String,
    var recurrenceWeeks: String,
    var recurrenceMonthType: String,
    var recurrenceEndType: String?,
    var recurrenceCount: String,
    var recurrenceUntil: String,
    var fdAuthorityType: String,
    var authReaders: List<ScheduleUserListData>,
    var notifys: List<ScheduleRemindListData>,
    var isComplete: Boolean = false,
    var ifEdit: String?=""
)

package com.brireno.moduleuser.until

/**
 * 日历日期工具: the calendar callers' name for DateFormatter.
 */
typealias CalendarUnit = DateFormatter

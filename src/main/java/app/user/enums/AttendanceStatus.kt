/*
 * Attendance states and counters, each with a code and display label; upper- and lower-case codes
 * are distinct, e.g. LATE versus late.
 */
package app.user.enums

/**
 * 考勤
 */
enum class AttendanceStatus(val code: String, val label: String) {
    Late("LATE", "迟到"),
    Lack("LACK", "缺卡"),
    Early("EARLY", "早退"),
    Normal("NORMAL", "正常"),
    Up("UP", "上班"),
    Down("DOWN", "下班"),
    Leaves("LEAVES", "请假"),
    Rest("rest", "休假天数"),
    Late2("late", "迟到"),
    Early2("early", "早退"),
    Absent("absent", "旷工"),
    Welfare("L22","福利假");
}

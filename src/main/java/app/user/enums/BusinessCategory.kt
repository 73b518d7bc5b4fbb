/*
 * Business categories with codes; label is only a constructor parameter, not a property, so only
 * code can be read.
 */
package app.user.enums

/**
 * 业务类型
 */
enum class BusinessCategory(val code: String, label: String) {
    Core("XXLY.HXYW", "核心业务"),
    Universal("XXLY.TYYW", "通用业务"),
    Attendance("XXLY.RSKQ", "人事考勤"),
    Reimbursement("XXLY.FYBX", "费用报销"),
    Pending("2", "待审"),
    Overruled("3", "驳回"),
    Finished("5", "结束");
}

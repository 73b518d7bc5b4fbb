/*
 * Approval outcomes, each pairing a code string with its display label.
 */
package app.user.enums

/**
 * 审批
 */
enum class ApprovalResult(val code: String, val label: String) {
    REFUSED("REFUSED", "审批拒绝"),
    PASS("PASS", "审批通过"),
    IN_APPROVAL("IN_APPROVAL", "审批中");
}

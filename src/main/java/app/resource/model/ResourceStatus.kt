/*
 * Lists approval states and resource actions, each in a word-code form and a digit-code form
 * sharing one label.
 */
package app.resource.model

enum class ResourceStatus(val code:String,val label:String) {
    Pending("IN_APPROVAL","审核中"),
    Pass("PASS","审批通过"),
    Refused("REFUSED","审批拒绝"),

    PendingInt("1","审核中"),
    PassInt("2","审批通过"),
    RefusedInt("3","审批拒绝"),



    New("NEW","新增资源"),
    UpDate("UPDATE","资源更改"),
    View("VIEW","资源查看"),

    NewInt("1","新增资源"),
    UpDateInt("2","资源更改"),
    ViewInt("3","资源查看")



}

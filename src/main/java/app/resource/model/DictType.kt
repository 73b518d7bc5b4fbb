/*
 * Enumerates three dictionary kinds, each exposing a lookup code string.
 */
package app.resource.model

enum class DictType(label:String, val code:String) {
    Type("行业细分","WLZYK.HYXF"),
    Nature("企业性质","WLZYK.QYXZ"),
    Progress("项目进展","WLZYK.XMJZ")

}

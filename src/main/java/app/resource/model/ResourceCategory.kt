/*
 * Enumerates three resource categories, each mapping a numeric-string code to a display label.
 */
package app.resource.model

enum class ResourceCategory(val code:String,val label:String) {

    OneResource("1","一类资源"),
    TwoResource("2","二类资源"),
    ThreeResource("3","三类资源")
}

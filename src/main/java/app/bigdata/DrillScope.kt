/*
 * Drill-down scopes for big-data charts. label is a plain constructor parameter, so only value is
 * readable.
 */
package app.bigdata

/**
 * 大数据图表下钻范围
 *
 */
enum class DrillScope(label : String, val value: Int) {
    CITY("城市", 1),
    ALL("全部", Int.MAX_VALUE),
    NO("不许点击", 0)
}

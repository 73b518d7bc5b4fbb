/*
 * Two source kinds; only value is kept as a property.
 */
package app.netlist

enum class NetSource(label: String, val value: String) {
    HTTP("网络数据", "http"),
    WEB("web数据", "web")
}

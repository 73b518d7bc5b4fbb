package com.brireno.modulebusiness.archives.net.data

/***
 * 获取详情
 */
class DetailData(
    val item1: HashMap<String, Any?>?,
    val item2: ArrayList<BorrowData>?,
    var status: Boolean = true
) {
}

/*
 * Wraps one paged result: a page's mutable record list and its paging counters.
 */
package com.brireno.moduleuser.data.bean.oa

import com.brireno.moduleuser.data.bean.NewOaDataHanle

data class OaListData(
    val records: MutableList<NewOaDataHanle>,
    var current: Int,
    var size: Int,
    val total: Int,
    val pages: Int
)

/*
 * Groups replies under one category and detail, and every field, the reply list included, may be
 * null.
 */
package com.brireno.oneapp.net.data.feedback

data class ReplyListData(
    val actionVos: List<ReplyData>?,
    val categoryDetailId: String?,
    val categoryDetailName: String?,
    val categoryId: String?,
    val categoryName: String?
)

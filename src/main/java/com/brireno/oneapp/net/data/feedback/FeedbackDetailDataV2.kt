/*
 * Holds one feedback record: category ids, creator and date, reply text and replier, plus optional
 * content, state, work order and FeedbackImageData files.
 */
package com.brireno.oneapp.net.data.feedback

data class FeedbackDetailDataV2(
    val type: String?,
    val categoryDetailId: String,
    val categoryId: String,
    val createDate: String,
    val createUser: String,
    val replyContent: String,
    val replyUserCode: String,
    val replyUserName: String,
    val assignedUser: String?,
    val workOrderId: String?,
    val content: String?,
    val state: Int?,
    val fileList: List<FeedbackImageData>?
)

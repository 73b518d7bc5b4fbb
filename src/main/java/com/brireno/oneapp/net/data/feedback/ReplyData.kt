/*
 * Holds one reply on a feedback work order: replier, text and images, where only fileList and
 * replyContent may be null.
 */
package com.brireno.oneapp.net.data.feedback

data class ReplyData(
    val assignedUser: String,
    val categoryDetailId: String,
    val categoryId: String,
    val createDate: String,
    val fileList: List<FeedbackImageData>?,
    val id: String,
    val replyContent: String?,
    val replyUserCode: String,
    val replyUserName: String,
    val type: String,
    val workOrderId: String
)

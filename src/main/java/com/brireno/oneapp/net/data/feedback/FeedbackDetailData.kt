package com.brireno.oneapp.net.data.feedback

/**
 * 反馈详情
 */
data class FeedbackDetailData(
        val content: String,
        val feedbackStatus: Int?,
        val dealTime: String?,
        val feedbackTime: String?,
        val imgPaths: List<String>,
        val name: String,
        val processingOpinion: String?,
        val feedContents: List<FeedbackAdminData>?
)

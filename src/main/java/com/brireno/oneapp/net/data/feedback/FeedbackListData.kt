/*
 * Holds one feedback entry; only ifRead can change after construction.
 */
package com.brireno.oneapp.net.data.feedback

data class FeedbackListData(
        val createDate: String?,
        val feedbackContent: String,
        val feedbackStatus: Int?,
        val id: String?,
        var ifRead:Int?
)

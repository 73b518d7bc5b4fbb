/*
 * Pairs a message with its creation date; FeedbackDetailData lists these.
 */
package com.brireno.oneapp.net.data.feedback

data class FeedbackAdminData(
        val createDate: String,
        val message: String
)

/*
 * Immutable pair of boolean flags, ifTip and ifHistory, for feedback.
 */
package com.brireno.oneapp.net.data.feedback

data class FeedbackPointData (
        val ifTip:Boolean,
        val ifHistory: Boolean
)

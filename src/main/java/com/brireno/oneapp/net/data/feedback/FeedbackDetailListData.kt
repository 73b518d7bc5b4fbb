/*
 * An entry tagged by integer type; isError alone is mutable, and other fields default to null.
 */
package com.brireno.oneapp.net.data.feedback

data class FeedbackDetailListData(
        val type: Int,
        val content: String? = null,
        val image: String? = null,
        val processingOpinion: String? = null,
        val time: String? = null,
        var isError: Boolean = false
)

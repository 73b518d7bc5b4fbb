/*
 * Mutable form for building a feedback submission; each instance gets its own empty imagesUrl
 * list.
 */
package com.brireno.oneapp.net.data.feedback

data class FeedbackSubmitData(
        var sysId: String? = null,
        var operationSystem: String? = null,
        var contentStr: String? = null,
        var imagesUrl: MutableList<String> = ArrayList()
)

/*
 * Holds one news entry as a data class whose fields are all nullable and mutable, so any of them
 * may be absent.
 */
package com.brireno.oneapp.net.data

/**
 * Only key has a default, 0; as a constructor property it counts in equals, hashCode and copy like
 * every other field.
 */
data class News(
        var publishTime: String?,
        var lastModifiedTime: String?,
        var subject: String?,
        var importance: Int?,
        var author: String?,
        var link: String?,
        var dept: String?,
        var authorid: String?,
        var readCount: String?,
        var imglink: String?,
        var istop: Boolean?,
        var id: String?,
        var desc: String?,
        var key : Int = 0
)

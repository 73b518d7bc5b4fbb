/*
 * A paged result given as a nullable item list plus a total count.
 */
package com.brireno.modulebusiness.archives.net.data

class ResponseArchivesModelPage2<out T>(
    val items: List<T>?,
    val totalCount: Int
) {
}

/*
 * One page of results: total, page count, current page, and a nullable item list.
 */
package com.brireno.modulebusiness.archives.net.data

data class ResponseArchivesModelPage<out T>(
    val dataTotal: Int,
    val pageCount: Int,
    val currentPage: Int,
    val dataList: List<T>?
) {
}

/*
 * Pairs a non-null folderId with an optional RawData, whose _source can itself be null.
 */
package com.brireno.modulebusiness.archives.net.data.search

data class SearchResultData(val folderId: String, val rawData: RawData?)

/*
 * Holds a search-history entry: a name plus an id that defaults to zero.
 */
package com.brireno.oneapp.net.data

data class SearchHistoryBean(
        var name: String,
        var id: Int = 0
) {
}

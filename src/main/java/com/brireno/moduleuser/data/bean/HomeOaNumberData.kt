/*
 * Five read-only integer counts, compared by value as a data class.
 */
package com.brireno.moduleuser.data.bean

data class HomeOaNumberData(val handle: Int,
							val plan: Int,
							val toview: Int,
							val listdone: Int,
							val self: Int
)

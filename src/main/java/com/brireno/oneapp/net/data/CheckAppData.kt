/*
 * Version record with build numbers, a download url, instructions and an update date.
 */
package com.brireno.oneapp.net.data

data class CheckAppData(var version: String, var id: String, var build: Long, var url: String, var instructions: String, var updateDate: String,
                        var lowestBuild: Int)

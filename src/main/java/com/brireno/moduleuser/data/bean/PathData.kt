/*
 * Holds two non-null strings, pathName and pathId, compared by value.
 */
package com.brireno.moduleuser.data.bean

data class PathData(val pathName: String, val pathId: String)

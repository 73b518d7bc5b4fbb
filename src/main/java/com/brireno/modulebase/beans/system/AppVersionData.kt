/*
 * Holds one app version record: an integer status, a required id, and nullable version, build,
 * download url, update date and instructions, all read-only.
 */
package com.brireno.modulebase.beans.system

/**
 * apk 版本信息
 */
data class AppVersionData(
        val status: Int,
        val newVersion: String?,
        val id: String,
        val url: String?,
        val newBuild: String?,
        val updateDate: String?,
        val instructions: String?
) {
    /**
     * Prints every field in declaration order, in the same format a data class generates by
     * default.
     */
    override fun toString(): String {
        return "AppVersionData(status=$status, newVersion=$newVersion, id=$id, url=$url, newBuild=$newBuild, updateDate=$updateDate, instructions=$instructions)"
    }
}

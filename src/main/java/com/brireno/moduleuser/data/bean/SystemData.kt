/*
 * Groups app version data, book data and a nullable feedBack flag.
 */
package com.brireno.moduleuser.data.bean

data class SystemData(
    val appVersion: AppVersionData,
    val bookVersion:BookData,
    val feedBack:Boolean?) {
}

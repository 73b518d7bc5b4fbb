package com.brireno.oneapp.net.data

/**
 * Version of an offline app package: its build number and the zip file's url.
 */
data class AppVersion(var build: Int, var url: String?)

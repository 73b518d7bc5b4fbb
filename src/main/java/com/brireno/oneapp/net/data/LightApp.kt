/*
 * Names an app and its path; resource code and string id stay reassignable.
 */
package com.brireno.oneapp.net.data

data class LightApp(
    val appName: String,
    val path: String,
    var resourceCode: String,
    var id: String
)

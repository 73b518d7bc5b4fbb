/*
 * Holds one session entry: an Int appName, module, title, message, Int notRead and date.
 */
package com.brireno.moduleuser.data.bean

data class SessionInfo (
        var appName :Int,
        var moduleName :String,
        var title :String,
        var message :String,
        var notRead :Int,
        var date :String)

/*
 * Pairs code and msg strings with an HZBody payload that may be null.
 */
package com.brireno.oneapp.net.data.hzmedia

data class HZMessage(val code: String, val msg: String, val data: HZBody?)

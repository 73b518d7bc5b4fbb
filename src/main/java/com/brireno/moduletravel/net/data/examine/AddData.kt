/*
 * Holds a required type string and nullable after and before strings; the data class supplies
 * value equality and copy.
 */
package com.brireno.moduletravel.net.data.examine

data class AddData(val type: String, val after: String?, val before: String?)

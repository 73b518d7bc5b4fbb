/*
 * Holds one resource record: name, type, description, trade and property, all non-null.
 */
package com.brireno.moduletravel.net.data

class MyInputData (
    val id: String,
    val resourceName: String,
    val type: String,
    val description: String,
    val trade: String,
    val property: String
)

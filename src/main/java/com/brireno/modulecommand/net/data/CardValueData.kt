/*
 * Holds title, content, unit text and an Int image value.
 */
package com.brireno.modulecommand.net.data

data class CardValueData(val title: String, val content: String, val img: Int, val unit: String)

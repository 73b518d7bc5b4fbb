/*
 * Describes one file by its url, type, name and size as a Long.
 */
package com.brireno.modulecommand.net.data.warning

data class FileBean(val url: String,
                    val type: String,
                    val size: Long,
                    val name: String)

/*
 * Pairs a file name with its content, both as non-null strings.
 */
package com.brireno.modulebusiness.archives.net.data

class FileData(
    val fileName: String,
    val fileContent: String
) {
}

/*
 * Wraps one nullable integer file id and compares by value as a data class.
 */
package com.brireno.modulebusiness.archives.net.data

data class FilesData(val fileid : Int?) {
}

/*
 * Wraps one nullable file name and compares by value as a data class.
 */
package com.brireno.modulebusiness.archives.net.data

data class FileNameData(val filename : String?) {
}

package com.brireno.modulebase.utils.document

/**
 * A local file to upload: its path and its type suffix (e.g. ".pdf").
 */
data class FileBean(val filePath: String, val fileType: String?)

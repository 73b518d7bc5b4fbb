/*
 * Small file helpers that write and read whole text files, guess a MIME type, and turn a chooser
 * Uri into a path through GetCameraUtil.
 */
package com.brireno.modulebase.utils

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.brireno.modulebase.utils.document.GetCameraUtil
import java.io.File

object FileUtils {

    /**
     * Writes the text to the file, creating its folders; an existing file is replaced.
     */
    fun writeTxtToFile(content: String, filePath: String) {
        val file = File(filePath)
        // A bare file name has no parent folder, so no folder is created before writing.
        file.parentFile?.mkdirs()
        file.writeText(content)
    }

    /**
     * The file's text, or "" when it does not exist or cannot be read.
     */
    fun readFile(filePath: String): String {
        return try {
            val file = File(filePath)
            // A folder or a missing path also gives "", the same as a read error.
            if (file.isFile) file.readText() else ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The MIME type of a file from its extension; any type when the extension is unknown.
     */
    fun getFileType(file: File): String {
        val extension = file.extension.lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: when (extension) {
            "apk" -> "application/vnd.android.package-archive"
            else -> "*/*"
        }
    }

    /**
     * The local path of a file chosen through a file chooser's result Uri.
     */
    fun getChooseFileResultPath(context: Context, uri: Uri): String? = GetCameraUtil.getRealPathFromUri(context, uri)
}

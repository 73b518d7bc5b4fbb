/*
 * Resolves an image Uri to a local path the app can read, trying three ways in order: a file Uri's
 * own path, the MediaStore data column when it names a file that exists, or a byte copy into the
 * app cache made by copyToCache. Each provider query is wrapped in a try, so a provider that fails
 * or lacks a column falls through to the next way instead of throwing.
 */
package com.brireno.modulebase.utils.document

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

/**
 * Turns a picked or captured image's Uri into a file path the app can read.
 */
object GetCameraUtil {

    /**
     * A file Uri gives its path; a content Uri gives the provider's file path when it has one,
     * else a copy of its content in the app's cache. Null when the Uri cannot be read.
     */
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) {
                    val index = it.getColumnIndex(MediaStore.MediaColumns.DATA)
                    val path = if (index >= 0) it.getString(index) else null
                    // The data column may name a file the app cannot see or one that no longer
                    // exists, so the path is returned only after File.exists passes.
                    if (!path.isNullOrEmpty() && File(path).exists()) return path
                }
            }
        } catch (e: Exception) {
            // providers without a _data column are copied below
        }
        return copyToCache(context, uri)
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        var name: String? = null
        try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                // Only the last path segment of the display name is kept, and an empty name, "."
                // or ".." is discarded so that the fallbacks below are used.
                if (it.moveToFirst()) name = it.getString(0)?.substringAfterLast('/')?.takeIf { n -> n.isNotEmpty() && n != "." && n != ".." }
            }
        } catch (e: Exception) {
        }
        // A cached file with the same name is overwritten by the new copy.
        val file = File(context.cacheDir, name ?: uri.lastPathSegment?.substringAfterLast('/') ?: "picked_${System.currentTimeMillis()}")
        return try {
            // Null when the provider gives no stream or the copy throws.
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { inp -> file.outputStream().use { inp.copyTo(it) } }
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}

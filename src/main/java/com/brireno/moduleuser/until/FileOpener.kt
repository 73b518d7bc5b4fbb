package com.brireno.moduleuser.until

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.FileProvider
import com.brireno.modulebase.utils.FileUtils
import com.brireno.modulebase.utils.L
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FileOpener {
    /**
     * The extension is compared exactly and case-sensitively, so "report.PDF" is not opened.
     */
    private val OPENABLE_EXTENSIONS = arrayListOf(
            "pdf", "txt", "doc", "docx", "rtf", "dot",
            "xls", "xlsx", "csv", "ppt", "pptx", "bmp",
            "gif", "jpg", "jpep", "pic", "png", "tif",
            "ico", "aif", "aiff", "aifc", "mp3", "wav",
            "ram", "avi", "3gp", "flv", "mov", "mpeg",
            "rmvb", "apk")

    private fun openFile(context: Context, filePath: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                /*7.0以下*/
                Uri.fromFile(File(filePath))
            else {
                /*7.0以上*/
                FileProvider.getUriForFile(context, "com.brireno.oneapp.fileprovider", File(filePath)).apply {
                    // Without the read grant, the receiving app cannot open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            }
            intent.apply {
                // NEW_TASK is needed because the context may not be an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                setDataAndType(uri, FileUtils.getFileType(File(filePath)))
            }
            // When no installed app handles the type, nothing happens and the user sees nothing.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Only the first row of the cursor is used. An empty cursor does nothing.
     */
    fun installDownloadedFile(cursor: Cursor, context: Context) {
        try {
            L.i("--- findPathAndInstall ---")
            if (cursor.moveToFirst()) {
                val uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))

                // Above API 23, the path comes from the local URI. A null URI gives a null path,
                // which leads to the failure broadcast below.
                val path = if (Build.VERSION.SDK_INT > 23)
                    uriString?.let { Uri.parse(it).path }
                else
                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))
                // This holds the download status code, not a name.
                val fileName = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                // A missing path is reported as isSuccess=false in a "data" bundle, without
                // checking the status.
                if (path == null) {
                    Intent().apply {
                        action = "com.location.receiver"
                        putExtra("data", Bundle().apply {
                            putBoolean("isSuccess", false)
                        })
                    }.run {
                        context.sendBroadcast(this)
                    }
                    return
                }
                // Failed, paused or pending downloads are ignored without feedback.
                if (fileName == DownloadManager.STATUS_SUCCESSFUL) {
                    // This matches the substring anywhere in the path, case-sensitively.
                    if (path.contains("Locations")) {
                        // Exceptions thrown inside this coroutine are not caught by the
                        // surrounding try.
                        GlobalScope.launch {
                            UserUntil.getInstance(context).insertLocation()
                        }
                    } else {
                        val file = File(path)
                        val name = file.name//testFile.pdf
                        val parts = name.split(".")//testFile和pdf

                        // split always returns at least one element. A name without a dot is
                        // therefore compared whole: "app.apk" gives "apk", while "README" gives
                        // "README" and is not opened.
                        fun isOpenableExtension(): Boolean {
                            return if (parts.isNotEmpty()) {
                                val extension = parts[parts.size - 1]//contains（）如果数据中存在拓展名则返回true
                                OPENABLE_EXTENSIONS.contains(extension)
                            } else {
                                false
                            }
                        }
                        if (isOpenableExtension()) {
                            L.i(" --- name --- " + file.name)
                            openFile(context, path)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Any exception is printed and shown to the user in a long toast with its text.
            ex.printStackTrace()
            Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show()
        }
    }
}

/*
 * Handles two download broadcasts from the system DownloadManager. A click on a download
 * notification opens the system downloads screen. A finished download is looked up by its id, and
 * only a row whose status is successful is handed, as the open cursor, to
 * FileOpener.installDownloadedFile.
 */
package com.brireno.moduleuser.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brireno.modulebase.utils.L
import com.brireno.moduleuser.until.FileOpener

class DownBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED == intent.action) {
            val viewDownloadIntent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
            // The receiver's context is not an Activity, so starting an activity from here needs
            // the new-task flag.
            viewDownloadIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The downloads screen is started only when some activity resolves the intent, which
            // avoids an ActivityNotFoundException on devices without one.
            if (viewDownloadIntent.resolveActivity(context.packageManager) != null) {
                context.startActivity(viewDownloadIntent)
            }
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
            // A broadcast without the id extra yields -1.
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

            val query = DownloadManager.Query()
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            query.setFilterById(downloadId)
            val c = downloadManager.query(query)

            if (c != null) {

                if (c.moveToFirst()) {
                    val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    when (status) {
                        // only successfully finished downloads are handed to the opener
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            L.i("--- STATUS_SUCCESSFUL ---")
                            FileOpener.installDownloadedFile(c, context)
                        }
                    }
                }
                // The cursor is closed whether or not a row was found and whatever the status was.
                c.close()
            }
        }
    }


}

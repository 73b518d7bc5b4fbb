/*
 * Handles DownloadManager broadcasts. A tap on a download notification opens the system downloads
 * list. A finished download is looked up by its id, and the resulting cursor goes to
 * FileOpener.installDownloadedFile.
 */
package com.brireno.oneapp

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brireno.moduleuser.until.FileOpener

class DownBroadcastReceiver : BroadcastReceiver() {


    override fun onReceive(context: Context, intent: Intent) {
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED == intent.action) {
            val viewDownloadIntent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
            // A receiver has no activity task, so starting an activity from its context requires
            // NEW_TASK.
            viewDownloadIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(viewDownloadIntent)

        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
            val downloadCompletedId =
                intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            val downloadManagerQuery = DownloadManager.Query()
            val downloadManager:DownloadManager =
                context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManagerQuery.setFilterById(downloadCompletedId)
            val c = downloadManager.query(downloadManagerQuery)
            if (c != null) {
                FileOpener.installDownloadedFile(c, context)
                // The cursor is closed as soon as FileOpener returns, so it must not be kept
                // beyond that call.
                c.close()
            }
        }
    }
}

/*
 * Turns the download library's end-of-task event into an onFinished or onError call on
 * ImageSaver.DownloadCallback. A finished download is decoded and handed to ImageSaver.saveBitmap;
 * any other end cause is reported as an error.
 */
package app.image.download

import android.content.Context
import android.graphics.BitmapFactory
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.brireno.modulebase.utils.filedownloader.FileDownloadListener

class SaveBitmapDownloadListener(
    private val context: Context,
    private val fileName: String,
    private val callback: ImageSaver.DownloadCallback
) : FileDownloadListener() {


    override fun taskStart(task: DownloadTask) {
        super.taskStart(task)
    }

    /**
     * Runs for every end cause; success requires a completed download and an existing file, then
     * decoding and saving it.
     */
    override fun taskEnd(task: DownloadTask, cause: EndCause, e: Exception?) {
        super.taskEnd(task, cause, e)
        val file = task.getFile()
        if (cause == EndCause.COMPLETED && file?.exists() == true) {
            try {
                // A null result from decodeFile fails saveBitmap's non-null parameter check, so
                // the exception lands in the catch and reports onError.
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                val saveBitmap = ImageSaver.saveBitmap(context, bitmap, fileName)
                if (saveBitmap) {
                    // The reported path is the downloaded file in app-specific storage, not the
                    // media-store entry.
                    callback.onFinished(file.absolutePath)
                } else {
                    callback.onError()
                }

            } catch (e: Exception) {
                callback.onError()
            }
        } else {
            callback.onError()
        }
    }
}

/*
 * Downloads a remote image into the app's external Pictures directory, then copies it into the
 * shared media store as a JPEG. downloadImage checks the directory and URL and enqueues the
 * download. SaveBitmapDownloadListener decodes the finished file and calls saveBitmap. The result
 * reaches the caller through DownloadCallback.
 */
package app.image.download

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import com.liulishuo.okdownload.DownloadTask
import java.io.File

object ImageSaver {

    /**
     * @return true 代表保存成功 false 保存失败
     */
    fun saveBitmap(context: Context, bitmap: Bitmap, fileName: String): Boolean {
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.DESCRIPTION, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }

        // If insert yields no row URI, nothing is written and the method falls through to return
        // false.
        val uri = context.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        )
        uri?.let {
            try {
                val openOutputStream = context.contentResolver.openOutputStream(uri)
                // Quality 100 is the highest JPEG setting; any exception while opening,
                // compressing or closing is logged and turns into false.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, openOutputStream)
                openOutputStream!!.close()
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return false
    }

    fun downloadImage(
        context: Context,
        url: String,
        fileName: String,
        onTaskFinishListener: DownloadCallback
    ) {
        var picturesPath: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (picturesPath?.exists() != true) {
            picturesPath?.mkdir()
        }

        // A missing directory, or a URL not starting with "http" (which "https" also matches),
        // reports onError at once and enqueues nothing.
        if (picturesPath == null || !url.startsWith("http")) {
            onTaskFinishListener.onError()
            return
        }

        DownloadTask.Builder(url, picturesPath).apply {
            setFilename(fileName)
            setMinIntervalMillisCallbackProcess(30)
            // False makes the library download again even when a completed file with this name
            // already exists; progress callbacks come at most every 30 ms.
            setPassIfAlreadyCompleted(false)
        }.build().enqueue(SaveBitmapDownloadListener(context, fileName, onTaskFinishListener))
    }

    interface DownloadCallback {
        fun onError()

        fun onFinished(path: String)
    }
}

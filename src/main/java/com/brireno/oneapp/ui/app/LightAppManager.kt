/*
 * Downloads, unpacks and swaps in versioned light-app bundles kept under the app's external files
 * directory at BrireNo/LightApp/<id>. downloadApps filters items through needsDownload, queues one
 * okdownload task per app into a temporary "<id>_temp" folder and records its version in
 * versionMap. UnzipDownloadListener then unpacks each finished zip and renames the temporary
 * folder over "<id>". Both sides write pendingDownloadTasks and versionMap, so isDownloading
 * reports true from queuing until the task ends, whatever the outcome.
 */
package com.brireno.oneapp.ui.app

import android.content.Context
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.ZipUtils
import com.brireno.modulebase.utils.filedownloader.FileDownloadListener
import com.brireno.oneapp.net.data.AppItem
import com.brireno.oneapp.net.data.AppVersion
import java.io.File

/**
 * 轻应用管理器
 */
class LightAppManager {

    companion object {
        //母应用的所有子应用任务列表
        val pendingDownloadTasks: MutableList<DownloadTask> = ArrayList()
        /**
         * Keyed by app id, which is also the task tag; an entry exists only between queuing in
         * downloadApps and taskEnd.
         */
        val versionMap: HashMap<String, AppVersion> = HashMap()

        //解压文件夹
        private fun unzipToFolder(zipFile: File, outputFolderPath: String) {
            // The folder is named after the zip minus its last extension, so "12.zip" unpacks into
            // "<temp>/12", the build directory that findLocalIndexPath expects.
            val folderName = zipFile.name.substring(0, zipFile.name.lastIndexOf("."))
            val outputFolder = "$outputFolderPath/$folderName"
            ZipUtils.unZipFolder(zipFile.absolutePath, outputFolder, true)
        }

        /**
         * 下载所有的子应用，build一致的情况下无需重新下载
         * @param context 上下文
         * @param appItems 子应用列表
         */
        fun downloadApps(context: Context, appItems: List<AppItem>) {
            // Only tasks from this call are tracked, but versionMap is not cleared, so entries
            // from an earlier call whose tasks have not ended remain.
            pendingDownloadTasks.clear()
            for (appItem in appItems) {
                val appVersion = appItem.version ?: continue
                val url = appVersion.url ?: continue
                if (!url.startsWith("http")) {
                    continue
                }
                if (!needsDownload(context, appItem.id, appItem.indexUrl, appVersion)) {
                    continue
                }
                val parentFile = File(
                    context.getExternalFilesDir(null),
                    "BrireNo/LightApp/${appItem.id}_temp"
                )
                val originalFile = File(
                    context.getExternalFilesDir(null),
                    "BrireNo/LightApp/${appItem.id}"
                )
                // Clearing the temp folder first keeps leftovers of an earlier download from being
                // renamed into place later.
                AppUtils.deleteFolderFile(parentFile.absolutePath)
                val fileUrl: String? = appVersion.url
                val fileName: String = "${appVersion.build}.zip"
                val targetAppZip = File(parentFile, fileName)
                if (targetAppZip.exists()) {
                    targetAppZip.delete()
                }
                val oldZipFile = File(parentFile, appVersion.build.toString())
                oldZipFile.deleteOnExit()
                if (fileUrl == null || fileUrl.isEmpty()){
                    continue
                }
                // Callbacks are not forced onto the UI thread, so the listener, including unzip
                // and rename, runs off the main thread.
                val task: DownloadTask = DownloadTask.Builder(fileUrl, parentFile)
                    .setFilename(fileName)
                    .setMinIntervalMillisCallbackProcess(30) // 下载进度回调的间隔时间（毫秒）
                    .setAutoCallbackToUIThread(false).build()
                // 给DownloadTask, 设置一个tag, 可以是任意类型的如string, int, object等
                task.tag = appItem.id
                pendingDownloadTasks.add(task)
                versionMap[appItem.id] = appVersion
            }
            // All selected apps are enqueued together with one shared listener.
            DownloadTask.enqueue(pendingDownloadTasks.toTypedArray(), UnzipDownloadListener())
        }

        // 查找本地轻应用index.html
        fun findLocalIndexPath(
            context: Context,
            appID: String,
            indexUrl: String,
            appVersion: AppVersion
        ): String? {
            // After a finished install the layout is LightApp/<id>/<build>/<indexUrl>, e.g. id
            // "a", build 12 and "index.html" give LightApp/a/12/index.html.
            val indexFile = File(
                context.getExternalFilesDir(null),
                "BrireNo/LightApp/$appID/${appVersion.build}/$indexUrl"
            )
            return if (indexFile.exists()) indexFile.absolutePath else null
        }


        /**
         * 轻应用未安装或者与新版本不一致，需下载
         */
        fun needsDownload(
            context: Context,
            appID: String,
            indexUrl: String?,
            appVersion: AppVersion
        ): Boolean {
            // Without an index path the app counts as not downloadable, so downloadApps skips it.
            if(indexUrl.isNullOrEmpty()){
                return false
            }
            try {
                val directory = File(
                    context.getExternalFilesDir(null),
                    "BrireNo/LightApp/$appID"
                )
                if (!directory.exists()) {
                    return true
                }
                // Each entry name under "<id>" is parsed as a build number, and folder "12" for
                // build 12 means it is installed. A name that does not parse throws, is caught
                // below, and the method returns true.
                if (directory.list().any { it.toInt() == appVersion.build }) {
                    return false
                }
                val indexFile = findLocalIndexPath(context, appID, indexUrl, appVersion)
                if (!indexFile.isNullOrEmpty()) {
                    File(indexFile).exists()
                }
            } catch (e: Exception) {
            }
            // Reached on any mismatch or exception, so anything uncertain leads to a fresh
            // download.
            return true
        }

        fun isDownloading(appID: String): Boolean {
            return versionMap.containsKey(appID)
        }

        //解压文件监听类
        class UnzipDownloadListener : FileDownloadListener() {
            override fun taskEnd(task: DownloadTask, cause: EndCause, e: Exception?) {
                super.taskEnd(task, cause, e)
                // On failure or cancel only the bookkeeping is dropped; the current "<id>" folder
                // stays untouched.
                if (cause != EndCause.COMPLETED) {
                    versionMap.remove(task.tag.toString())
                    pendingDownloadTasks.remove(task)
                    return
                }
                if (versionMap[task.tag.toString()] != null) {
                    task.file?.takeIf { it.exists() }?.let {
                        val outputFolder = task.parentFile.absolutePath
                        unzipToFolder(it, outputFolder)
                    }
                }
                versionMap.remove(task.tag.toString())
                pendingDownloadTasks.remove(task)
                val path = task.parentFile.absolutePath
                val folderToRename = File(path)
                // Stripping "_temp" from the path yields the "<id>" folder, which is deleted so
                // the rename can replace the old install.
                val newFolderName = path.replace("_temp", "")
                AppUtils.deleteFolderFile(newFolderName)
                folderToRename.renameTo(File(newFolderName))
            }
        }
    }
}

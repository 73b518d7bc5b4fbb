/*
 * Starts okdownload tasks, either singly or as a parallel batch, and reports their outcome through
 * a DownListener. Both start methods record each task in taskMap under its URL, which getDownTask
 * and the cancel methods read later. getListener picks the callback shape: a DownProgressListener
 * gets scaled progress and one allFinish call once every task has ended, while any other
 * DownListener gets onSuccess or onFailed from the task's final status. replaceFile then moves a
 * finished task's file into a folder chosen by type.
 */
package com.brireno.modulebase.utils.down

import android.content.Context
import android.os.Environment
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener2
import com.liulishuo.okdownload.core.listener.DownloadListener3
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import com.brireno.modulebase.utils.L
import java.io.File
import java.math.BigDecimal

/**
 * 基于okdownload的文件下载工具，支持单任务下载和批量下载
 */
class DownLoadUtils(context: Context) {

    var mContext = context //应用上下文
    /**
     * Keyed by URL, so a second task for the same URL replaces the earlier entry; nothing here
     * ever removes an entry, not even the cancel methods.
     */
    var taskMap = HashMap<String, DownloadTask>()//下载任务记录

    /**
     * Bytes in one mebibyte (1024 × 1024); the size strings divide by it as integers, so 5,000,000
     * bytes shows as "4M".
     */
    private val sizeM = 1048576
    companion object {
        const val PICTURES = "PICTURES" //图片类文件地址
        const val CACHE = "CACHE" //临时文件地址
        const val DOWN = "DOWN" //下载类型
    }

    /**
     * 文件目录：
     * 1、DIRECTORY_DOWNLOADS：手机内存/Android/data/包名/files/Download目录下
     * 2、DIRECTORY_PICTURES：手机内存/Android/data/包名/files/Pictures目录下
     */
    private fun chooseFile(type: String): File {
        // Any type other than PICTURES or CACHE, DOWN included, falls back to the app-specific
        // Download folder.
        return when (type) {
            PICTURES -> {
                mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            }
            CACHE -> {
                mContext.externalCacheDir
            }
            else -> {
                mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            }
        }
    }

    /**
     * 获取下载监听回调广播
     * all:本次下载文件所占所有下载文件进度比例
     */
    private fun getListener(listener: DownListener, count: Int, all: Double): DownloadListener {
        // These two values live in the closure and are shared by every task started with the
        // returned listener, which is why a batch must use one listener for allFinish to fire
        // once.
        var taskFinished = 0//下载完成的任务数量
        var isError = false
        return if (listener is DownProgressListener) {
            object : DownloadListener3() {

                override fun started(task: DownloadTask) {
                }

                override fun error(task: DownloadTask, e: Exception) {
                    // Only recorded here; the flag is handed to allFinish and is never reset.
                    isError = true
                }

                override fun completed(task: DownloadTask) {
                    listener.onSuccess(task)
                }

                override fun connected(
                    task: DownloadTask,
                    blockCount: Int,
                    currentOffset: Long,
                    totalLength: Long
                ) {

                }

                override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                    // Each call reports only this task's share, not the batch sum: with count 4
                    // and a half-done task, 0.5 / 4 = 0.125 rounds to 0.13, and with all = 1.0 the
                    // caller gets 13.0.
                    var progress =
                        (currentOffset * 1f / totalLength).toDouble() / count //计算当前任务进度占所有任务的进度
                    val bd = BigDecimal(progress)
                    progress = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
                    val total = "${totalLength / sizeM}M"
                    val current = "${currentOffset / sizeM}M"
                    listener.onProgress(
                        task,
                        progress * 100 * all, //当前进度/所有进度 = a/b
                        total,
                        current
                    )
                }

                override fun retry(task: DownloadTask, cause: ResumeFailedCause) {

                }

                override fun warn(task: DownloadTask) {
                }

                override fun taskEnd(
                    task: DownloadTask,
                    cause: EndCause,
                    e: Exception?,
                    model: Listener1Assist.Listener1Model
                ) {
                    super.taskEnd(task, cause, e, model)
                    // taskEnd runs once per task whatever the cause, so failed and cancelled tasks
                    // also count toward count.
                    taskFinished++
                    if (taskFinished >= count) {
                        listener.allFinish(isError)
                    }
                    task.cancel() //取消任务
                }

                override fun canceled(task: DownloadTask) {

                }
            }
        } else {
            object : DownloadListener2() {

                override fun taskStart(task: DownloadTask) {
                    L.i("---- taskStart --- ")
                }

                override fun taskEnd(task: DownloadTask, cause: EndCause, e: Exception?) {
                    L.i("---- taskEnd --- ")
                    // Only COMPLETED, UNKNOWN and IDLE are handled; any other status triggers
                    // neither callback.
                    when (StatusUtil.getStatus(task)) {
                        StatusUtil.Status.COMPLETED -> {
                            L.i("---- 下载完成 --- ")
                            listener.onSuccess(task)
                        }
                        StatusUtil.Status.UNKNOWN, StatusUtil.Status.IDLE -> {
                            L.i("---- 下载失败 --- ")
                            listener.onFailed(task)
                        }
                        else -> {}
                    }
                    task.cancel() //取消任务
                }
            }
        }
    }

    /**
     * 删除当前目录下的文件
     */
    fun deleteCache(fileName: String) {
        // Matches by substring, so every cache entry whose name contains fileName is deleted; if
        // the folder cannot be listed, nothing happens.
        val list = mContext.externalCacheDir.list()
        list?.forEach {
            if (it.contains(fileName)) {
                File(mContext.externalCacheDir, it).delete()
            }
        }
    }

    /**
     * 批量下载
     * all:本次下载文件所占所有下载文件进度比例
     */
    fun downMultipleTask(all: Double, data: ArrayList<MultipleData>, listener: DownListener) {
        // This local builder shadows the mContext field; progress callbacks for the batch come at
        // least 150 ms apart.
        val mContext = DownloadContext.QueueSet().run {
            setMinIntervalMillisCallbackProcess(150)
            commit()
        }
        var id = 0
        data.forEach {
            val bind = mContext.bind(
                DownloadTask.Builder(
                    it.url, it.path,
                    it.fileName
                )
            )
            // The tag key is the entry's position in data, and the value is its file name.
            bind.addTag(id, it.fileName)
            taskMap[it.url] = bind
            id++
        }

        // One listener serves all tasks, with count set to the list size, so allFinish waits for
        // every task to end.
        val downloadListener = getListener(listener, data.size, all)
        mContext.build()
            .startOnParallel(downloadListener)
    }

    /**
     * 单个下载
     * all:本次下载文件所占所有下载文件进度比例
     * @return null为无下载任务
     */
    fun downSingleTask(
        all: Double,
        url: String?,
        type: String?,
        fileName: String,
        listener: DownListener
    ): DownloadTask? {
        // Returns null without starting anything when type or url is null or empty.
        if (type.isNullOrEmpty() || url.isNullOrEmpty()) return null
        val file = chooseFile(type)
        //必要
        val builder = DownloadTask.Builder(
            url, file
        )
        //可选
        builder.setFilename(fileName)
        builder.setConnectionCount(30) //并发连接的最大请求数。
        // With false, okdownload delivers callbacks on its worker threads, so listeners that touch
        // views must switch to the main thread themselves.
        builder.setAutoCallbackToUIThread(false) //设置下载事件自动回调到主线程。
        val task = builder.build()

        // count is 1, so a DownProgressListener gets allFinish right after this single task ends.
        val downloadListener = getListener(listener, 1, all)

        // The task starts here; the caller keeps the returned task to cancel it.
        task.enqueue(downloadListener)
        taskMap[url] = task
        return task
    }

    /**
     * 获取downloadTask
     */
    fun getDownTask(url: String): DownloadTask? {
        return taskMap[url]
    }

    /**
     * 判断file是否存在，存在则替换，不存在则生成
     * @return null 为替换出错
     */
    fun replaceFile(task: DownloadTask, realName: String, moveFile: String): File? {
        return try {
            val oldFile = task.file
            // The target is realName inside the folder chosen by moveFile; it is returned even
            // when the task has no file to move.
            val file = File("${chooseFile(moveFile).path}/${realName}")
            if (oldFile?.exists() == true) {
                // If the parent folder cannot be listed, the method ends with null; any exception
                // below also gives null.
                val list = oldFile.parentFile?.list() ?: return null
                list.forEach {
                    File(it).delete()
                }
                oldFile.renameTo(file)
            }

            file
        } catch (e: Exception) {
            null
        }
    }

    fun taskCancel(url: String) {
        // Unknown URLs are ignored, and the entry stays in taskMap after cancelling.
        taskMap[url]?.cancel()
    }

    fun taskCancelAll() {
        for (entry in taskMap.entries) {
            entry.value.cancel()
        }
    }
}

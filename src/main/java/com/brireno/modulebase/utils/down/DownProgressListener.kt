/*
 * Extends DownListener with per-task progress reports and one allFinish call telling whether any
 * task hit an error.
 */
package com.brireno.modulebase.utils.down

import com.liulishuo.okdownload.DownloadTask

interface DownProgressListener : DownListener {

    fun allFinish(isError: Boolean)

    fun onProgress(task: DownloadTask, progress: Double, total: String, current: String)
}

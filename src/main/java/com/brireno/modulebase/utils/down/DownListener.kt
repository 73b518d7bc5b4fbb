/*
 * Callback contract for a finished download: one method for success, one for failure.
 */
package com.brireno.modulebase.utils.down

import com.liulishuo.okdownload.DownloadTask

interface DownListener {

    fun onSuccess(task: DownloadTask)

    fun onFailed(task: DownloadTask)

}

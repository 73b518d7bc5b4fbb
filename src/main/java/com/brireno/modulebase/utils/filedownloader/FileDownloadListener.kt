/*
 * Implements every okdownload DownloadListener callback with an empty body. A subclass then
 * overrides only the events it needs, or the class can serve as a listener that ignores
 * everything.
 */
package com.brireno.modulebase.utils.filedownloader

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause

open class FileDownloadListener : DownloadListener {
    override fun taskStart(task: DownloadTask) {
    }

    /**
     * The trial pair runs before the real fetch and exposes the request and response headers of
     * that probe.
     */
    override fun connectTrialStart(
        task: DownloadTask,
        requestHeaderFields: MutableMap<String, MutableList<String>>,
    ) {
    }

    override fun connectTrialEnd(
        task: DownloadTask,
        responseCode: Int,
        responseHeaderFields: MutableMap<String, MutableList<String>>,
    ) {
    }

    /**
     * Called when a download cannot resume; cause gives the reason the saved breakpoint info was
     * not used.
     */
    override fun downloadFromBeginning(
        task: DownloadTask,
        info: BreakpointInfo,
        cause: ResumeFailedCause,
    ) {
    }

    override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
    }

    override fun connectStart(
        task: DownloadTask,
        blockIndex: Int,
        requestHeaderFields: MutableMap<String, MutableList<String>>,
    ) {
    }

    override fun connectEnd(
        task: DownloadTask,
        blockIndex: Int,
        responseCode: Int,
        responseHeaderFields: MutableMap<String, MutableList<String>>,
    ) {
    }

    override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {
    }

    /**
     * increaseBytes is the amount added since the previous call for that block, not a running
     * total.
     */
    override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
    }

    override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {
    }

    /**
     * realCause carries the exception when the task ended in error and is null otherwise.
     */
    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
    }

}

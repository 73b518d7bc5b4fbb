/*
 * Decides from server version data whether an update is offered and whether it is forced, then
 * takes the user through a prompt, an optional mobile-data warning, the download and the install.
 * Status 3 or 0 marks a forced update and 2 an optional one; any other status, a missing or not
 * newer build number, or an empty URL means no update. Forced downloads show a non-cancelable
 * progress dialog, optional ones an ongoing notification, and a downloaded APK is handed to the
 * system installer. The listener hears onDismiss whenever a forced update is put off or abandoned.
 */
package com.brireno.oneapp.upgrade

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.liulishuo.okdownload.DownloadTask
import com.brireno.modulebase.beans.system.AppVersionData
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.FileUtils
import com.brireno.modulebase.utils.down.DownLoadUtils
import com.brireno.modulebase.utils.down.DownProgressListener
import com.brireno.modulebase.view.dialog.ConfirmDialogV2
import com.brireno.modulebase.view.dialog.DateUpDialog
import com.brireno.modulebase.view.dialog.DownDialog
import com.brireno.oneapp.R
import java.io.File

class AppUpdateManager(
    val context: Context,
    private val bean: AppVersionData
) {
    /**
     * Caps showUpdateDialog at one display per manager instance; shownCount rises only after a
     * dialog is shown.
     */
    private val maxShowCount = 1
    private var shownCount = 0
    private var listener: UpdateListener? = null

    fun setListener(listener: UpdateListener) {
        this.listener = listener
    }

    /**
     * Returns null when no update applies, true if it is forced and false if it is optional. For
     * example, newBuild "120" with installed build 119 and status 2 gives false. Runs the same
     * checks as showUpdateDialog.
     */
    fun checkUpdateAvailable(): Boolean? {
        if (bean.status !in listOf(2, 3, 0)) return null
        if (bean.newBuild.isNullOrEmpty()) return null
        // Numeric comparison, so an equal build is not an update.
        if ((bean.newBuild?.toLong() ?: 0L) <= AppUtils.getAppVersionCode(context)) return null
        if (bean.url.isNullOrEmpty()) return null
        return when (bean.status) {
            3, 0 -> true
            else -> false
        }
    }

    fun showUpdateDialog() {
        if (shownCount >= maxShowCount) return
        if (bean.status !in listOf(2, 3, 0)) return
        if (bean.newBuild.isNullOrEmpty()) return
        if ((bean.newBuild?.toLong() ?: 0L) <= AppUtils.getAppVersionCode(context)) return
        if (bean.url.isNullOrEmpty()) return

        val mustUpdate = bean.status == 3 || bean.status == 0

        // Declared before building so the click lambdas can dismiss it; they run only after create
        // has assigned it.
        var dialog: DateUpDialog? = null
        dialog = DateUpDialog.Builder(context)
            .setContent(bean.instructions ?: "")
            .setLateListener {
                // Declining an optional update only dismisses; a forced one also notifies the
                // listener.
                dialog?.dismiss()
                if (mustUpdate) listener?.onDismiss()
            }
            .setConfirmListener {
                dialog?.dismiss()
                promptAndDownload(mustUpdate)
            }
            .apply { if (mustUpdate) setTitleImg(R.mipmap.common_iv_up_title_v2) }
            .create()
        dialog.show()
        shownCount++
    }

    /**
     * On Wi-Fi downloads at once; otherwise asks first, and cancelling a forced update notifies
     * the listener.
     */
    private fun promptAndDownload(isForce: Boolean) {
        if (AppUtils.isWifi(context)) {
            startDownload(isForce)
        } else {
            var dialog: ConfirmDialogV2? = null
            dialog = ConfirmDialogV2.Builder(context)
                .setCancel("稍后更新") {
                    dialog?.dismiss()
                    if (isForce) listener?.onDismiss()
                }
                .setContent("你当前处于非WiFi环境下，继续下载将产生手机流量，确定继续？")
                .setTitle(R.mipmap.common_hint_img)
                .setConfirm("确定") {
                    dialog?.dismiss()
                    startDownload(isForce)
                }
                .create()
            dialog.show()
        }
    }

    /**
     * showDialog carries the forced flag. True gives a blocking progress dialog whose finish
     * button cancels the task and notifies the listener; false posts notification id 1, which
     * allFinish cancels.
     */
    private fun startDownload(showDialog: Boolean) {
        val url = bean.url
        if (url.isNullOrEmpty()) {
            Toast.makeText(context, "文件下载地址错误，请联系管理员", Toast.LENGTH_LONG).show()
            return
        }
        val downLoadUtils = DownLoadUtils(context)
        var downDialog: DownDialog? = null
        var notificationBuilder: NotificationCompat.Builder? = null
        var manager: NotificationManager? = null

        if (showDialog) {
            downDialog = DownDialog.DownDialogBuilder(context)
                .setFinishClickListener {
                    downLoadUtils.taskCancel(bean.url ?: "")
                    listener?.onDismiss()
                }.create() as DownDialog
            downDialog.setCancelable(false)
            downDialog.show()
        } else {
            manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Android O and later need a channel; its id includes newVersion, so each version gets
            // its own channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val id = "down${bean.newVersion}"
                val channel = NotificationChannel(id, "brireNo", NotificationManager.IMPORTANCE_LOW)
                manager.createNotificationChannel(channel)
                notificationBuilder = NotificationCompat.Builder(context, id)
                notificationBuilder.setContentTitle("星海")
                notificationBuilder.setContentText("下载中...")
                notificationBuilder.setSmallIcon(R.mipmap.ic_logo_small)
                notificationBuilder.setAutoCancel(false)
            } else {
                notificationBuilder = NotificationCompat.Builder(context)
                notificationBuilder.setContentTitle("星海")
                notificationBuilder.setContentText("下载中...")
                notificationBuilder.setSmallIcon(R.mipmap.ic_logo_small)
            }
        }

        // Written to CACHE under this name, then passed to replaceFile with DOWN on success.
        val fileName = "OneApp-${bean.newVersion ?: ""}.apk"
        downLoadUtils.deleteCache(".apk")
        downLoadUtils.downSingleTask(1.0, bean.url, "CACHE", fileName, object : DownProgressListener {
            override fun allFinish(success: Boolean) {
                if (downDialog != null) downDialog.dismiss()
                else if (notificationBuilder != null) manager?.cancel(1)
            }

            override fun onFailed(task: DownloadTask) {
                Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show()
            }

            override fun onProgress(task: DownloadTask, progress: Double, total: String, current: String) {
                if (downDialog != null) {
                    downDialog.setAllSize(total)
                    downDialog.setNowSize(current)
                    downDialog.setProgress(progress.toInt())
                } else if (notificationBuilder != null && manager != null) {
                    // Progress is always shown as indeterminate; the reported percentage is not
                    // used here.
                    notificationBuilder.setProgress(0, 0, true)
                    manager.notify(1, notificationBuilder.build())
                }
            }

            override fun onSuccess(task: DownloadTask) {
                // A null file skips installation; the task is cancelled by URL either way.
                val file = downLoadUtils.replaceFile(task, fileName, "DOWN")
                if (file != null) installApk(file)
                downLoadUtils.taskCancel(bean.url ?: "")
            }
        })
    }

    /**
     * From Android N, a FileProvider content URI with a read grant replaces the file URI, which
     * the system rejects across apps there. NEW_TASK allows starting from a non-Activity context,
     * and the resolveActivity check avoids launching when no installer matches.
     */
    private fun installApk(file: File) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            var uri: Uri? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.brireno.oneapp.fileprovider", file)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                uri = Uri.fromFile(file)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(uri, FileUtils.getFileType(file))
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Called when a forced update is put off, declined on mobile data, or stopped from the
     * progress dialog.
     */
    interface UpdateListener {
        fun onDismiss()
    }
}

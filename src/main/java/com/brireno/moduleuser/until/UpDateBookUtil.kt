/*
 * Keeps a downloaded file described by bookData in step with its server version, using one
 * settings row in the user database to record which version was fetched and when. upDateBook reads
 * that row, then either stops, calls down at once, or registers a WifiReceiver that calls down
 * once Wi-Fi is enabled. down first stores a settings row for the new version and then starts the
 * download; on success the listener stamps the download time, and on failure it sends a broadcast.
 * Database work runs on IO inside the instance's MainScope, and release cancels the coroutines,
 * the download and the receiver.
 */
package com.brireno.moduleuser.until

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Bundle
import com.liulishuo.okdownload.DownloadTask
import com.brireno.modulebase.beans.system.BookData
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.down.DownListener
import com.brireno.modulebase.utils.down.DownLoadUtils
import com.brireno.moduleuser.data.bean.alluser.BookSettingData
import com.brireno.moduleuser.database.UserDatabaseHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Each instance owns its own MainScope, so launches here run on the main thread until release
 * cancels them; version is compared with the stored flag for today.
 */
class UpDateBookUtil(
    val context: Context,
    val bookData: BookData,
    val version: Int
) : CoroutineScope {


    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    companion object {
        /**
         * Returns 1 when no settings row exists, 2 when the row is present but not finished, and 3
         * when it is finished; the query runs on IO.
         */
        suspend fun isBookFinish(context: Context): Int {
            val data = withContext(Dispatchers.IO) {
                UserDatabaseHolder.getInstance(context).bookSettingDao()
                    .getSetting()
            }
            return data?.let {
                if (!it.isFinish) {
                    //未完成
                    2
                } else {
                    //完成
                    3
                }
            } ?: 1
        }
    }

    /**
     * cancel() cancels the scope's job, so pending launches stop and later launch calls on this
     * instance start nothing.
     */
    fun release() {

        cancel()
        downloadTask?.cancel()
        receiver?.let {
            context.unregisterReceiver(it)
        }
    }


    /**
     * Set only when upDateBook decides to wait for Wi-Fi; release unregisters it only if it is
     * non-null.
     */
    private var receiver: BroadcastReceiver? = null


    fun upDateBook() {

        launch {

            val data = withContext(Dispatchers.IO) {
                UserDatabaseHolder.getInstance(context)
                    .bookSettingDao()
                    .getSettingFlag(TimeFomateUtils.getTodayTime())
            }
            // Example: with version 3 and a stored flag of 3 for today, nothing further happens;
            // only a larger version continues.
            if (version <= data) return@launch

            val data2 = withContext(Dispatchers.IO) {
                UserDatabaseHolder.getInstance(context)
                    .bookSettingDao()
                    .getSetting()
            }

            // With no settings row at all, the download starts straight away, without waiting for
            // Wi-Fi.
            if (data2 == null) {
                down()

            } else {
                //版本号一致，且未完成
                if (data2.version == bookData.flag && data2.isFinish.not()) {
                    // A non-empty downTime means an earlier onSuccess stamped this version, so
                    // only the database import is rerun.
                    if (data2.downTime.isNullOrEmpty().not()) {
                        UserUntil
                            .getInstance(context)
                            .insertDB()


                        return@launch
                    }
                }


                //版本号一致，且已下载
                if (data2.version == bookData.flag) {
                    // Same version already downloaded and finished: nothing to do.
                    if (data2.downTime.isNullOrEmpty().not()) {

                        return@launch
                    }
                }

                //版本号不一致或未下载，等待WiFi后下载
                val intentFilter = IntentFilter().apply {
                    addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                }

                receiver = WifiReceiver()

                // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so onReceive normally fires at
                // once with the current Wi-Fi state.
                context.registerReceiver(receiver, intentFilter)


                return@launch
            }
        }


    }

    /**
     * Inner class, so it reaches down and downloadTask of the enclosing instance.
     */
    inner class WifiReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            intent?.let {
                if (it.action == WifiManager.WIFI_STATE_CHANGED_ACTION) {
                    // Falls back to WIFI_STATE_UNKNOWN when the extra is missing, which takes the
                    // cancel branch below.
                    val intExtra = it.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN
                    )

                    when (intExtra) {
                        WifiManager.WIFI_STATE_ENABLING -> {

                            L.i("--- WIFI_STATE_ENABLING ---")
                        }

                        WifiManager.WIFI_STATE_ENABLED -> {

                            L.i("--- WIFI_STATE_ENABLED ---")


                            // Every ENABLED broadcast calls down again and replaces the
                            // downloadTask reference.
                            down()
                        }
                        WifiManager.WIFI_STATE_UNKNOWN -> {

                            downloadTask?.cancel()
                        }
                        WifiManager.WIFI_STATE_DISABLING -> {

                            L.i("--- WIFI_STATE_DISABLING ---")
                        }
                        WifiManager.WIFI_STATE_DISABLED -> {

                            L.i("--- WIFI_STATE_DISABLED ---")

                            downloadTask?.cancel()
                        }
                    }
                }
            }


        }



    }

    /**
     * Holds the most recent task from down so that release and the Wi-Fi receiver can cancel it.
     */
    private var downloadTask: DownloadTask? = null

    private fun down() {
        // Without both a flag and an upload path, down returns without writing or downloading.
        if (bookData.flag.isNullOrEmpty() || bookData.uploadPath.isNullOrEmpty()) {
        } else {

            // The settings row is written before the download starts: onSuccess stamps and
            // finishes that row.
            launch {
                val data = withContext(Dispatchers.IO) {
                    UserDatabaseHolder.getInstance(context)
                        .bookSettingDao()
                        .getSetting()
                }

                // A row that already has this version is kept as it is, so its finish state and
                // downTime stay unchanged.
                if (data?.version == bookData.flag) {
                } else {
                    val data2 = BookSettingData(
                        bookData.flag!!,
                        bookData.uploadPath!!
                    )
                    withContext(Dispatchers.IO) {
                        UserDatabaseHolder.getInstance(context)
                            .bookSettingDao()
                            .insertSetting(data2)
                    }
                }


            downloadTask = DownLoadUtils(context).downSingleTask(
                1.0,
                bookData.uploadPath,
                "DOWN",
                "AddressBook.json",
                object : DownListener {
                    // Reads the settings row and writes it back unchanged on IO.
                    override fun onFailed(task: DownloadTask) {

                        this@UpDateBookUtil.launch {

                            withContext(Dispatchers.IO) {
                                val data = UserDatabaseHolder.getInstance(context)
                                    .bookSettingDao().getSetting()

                                data?.let {
                                    UserDatabaseHolder.getInstance(context)
                                        .bookSettingDao().insertSetting(it)
                                }

                            }
                        }
                        // Sent right away, without waiting for the database coroutine above;
                        // receivers get a bundle under "data" with isSuccess set to false.
                        val intent = Intent().apply {
                            action = "com.location.receiver"
                            val bundle = Bundle()
                            bundle.putBoolean("isSuccess", false)
                            putExtra("data", bundle)
                        }

                        context.sendBroadcast(intent)
                    }

                    override fun onSuccess(task: DownloadTask) {
                        this@UpDateBookUtil.launch {

                            withContext(Dispatchers.IO) {
                                val data = UserDatabaseHolder
                                    .getInstance(context)
                                    .bookSettingDao()
                                    .getSetting()

                                // Only an existing row is stamped with today's time and replaced;
                                // with no row, the import below still runs.
                                data?.apply {

                                    downTime = TimeFomateUtils.getTodayTime()

                                }?.let {

                                    UserDatabaseHolder
                                        .getInstance(context)
                                        .bookSettingDao()
                                        .replaceSetting(it)
                                }

                                // Runs on IO after the stamp, so the import sees the row with
                                // downTime already set.
                                UserUntil.getInstance(context).insertDB()
                            }

                        }

                    }
                })
            }
        }
    }
}

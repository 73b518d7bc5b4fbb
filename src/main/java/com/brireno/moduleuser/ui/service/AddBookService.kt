/*
 * Runs a foreground service that sends the flag string from its start intent to
 * UserDataManager.getAllUser and compares it with the flag in the reply. When the two flags match,
 * the flag is written to BookFlagStore on an io thread and the service then stops itself. When
 * they differ, the reply is handed to handleSyncResult. The foreground notice is raised in
 * onCreate, before any onStartCommand, and is removed in onDestroy. The latest start id and flag
 * are kept in fields that the asynchronous callbacks read later.
 */
package com.brireno.moduleuser.ui.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.Process
import androidx.core.app.NotificationCompat
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.alluser.AllUserData
import com.brireno.moduleuser.database.BookFlagStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AddBookService : Service() {

    /**
     * Holds the most recent start id, so the stopSelf(startId) calls below stop the service only
     * if no newer start has arrived since.
     */
    private var startId = 0
    /**
     * Holds the flag from the latest start intent, or an empty string when the intent or extra is
     * missing; success compares the server's flag against it.
     */
    private var flag = ""

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        startForegroundNotice()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true also removes the notification posted by startForegroundNotice.
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        this.startId = startId
        flag = intent?.getStringExtra("flag") ?: ""
        checkUser(flag)
        // Each new start overwrites startId and flag, so a callback still pending from an earlier
        // start reads the newer values.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun startForegroundNotice() {

        // Below API 26 neither a channel nor startForeground is set up, so the service runs as an
        // ordinary background service there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val pid = Process.myPid()

            // The empty channel id is replaced by setChannelId below with the process id, which
            // also names the created channel and serves as the foreground notification id.
            val builder = NotificationCompat.Builder(this, "")
            builder.setContentTitle("星海")
            builder.setContentText("正在同步通讯录数据" as CharSequence)
            builder.setTicker("星海正在运行...")
            builder.setPriority(-1)
            builder.setChannelId("$pid")
            val notification = builder.build()
            notification.flags = Notification.FLAG_AUTO_CANCEL
            val notificationChannel = NotificationChannel("$pid", "星海", NotificationManager.IMPORTANCE_DEFAULT)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(notificationChannel)
            startForeground(pid, notification)
        }
    }


    /**
     * Requests the user list with the given flag; on failure it logs the code and message and
     * stops the service.
     */
    private fun checkUser(flag:String){
        UserDataManager.getInstance(this)
                .getAllUser("BASE_PWD_PLACEHOLDER", flag)
                .compose(RxSchedulers.compose<ResponseModel<AllUserData>>())
                .subscribeWith(object : ResponseCallBack<ResponseModel<AllUserData>>() {
                    override fun failure(code: Int, message: String) {
                        L.i("checkUser ---- $code  $message")
                        stopSelf(startId)
                    }

                    override fun success(data: ResponseModel<AllUserData>) {
                        // Only a "0000" code with a non-null body is acted on; any other response
                        // makes no stopSelf call, so the service keeps running.
                        if (data.code == "0000") {
                            data.body?.let {
                                if (it.flag != this@AddBookService.flag) {//说明通讯录表更新了，不是最新的
                                    handleSyncResult(it, it.flag)
                                } else {
                                    // The flag is the same as the one sent: it is still written,
                                    // and the service stops once persistFlag finishes.
                                    persistFlag(it.flag)
                                }
                            }
                        }
                    }

                }).let { mCompositeDisposable.add(it) }
    }

    @SuppressLint("CheckResult")
    private fun handleSyncResult(data: AllUserData, flag: String){
        // the source emits no items
        Observable.create<String> { }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> {
                    // A "失败" item stops the service; a "成功" item with a non-empty flag persists
                    // it, and persistFlag then stops the service.
                    if(it == "失败") stopSelf(startId)
                    if(it == "成功" && flag.isNotEmpty()) persistFlag(flag)
                }, Consumer<Throwable> {  })
    }

    @SuppressLint("CheckResult")
    private fun persistFlag(
        flag: String
    ){
        // Writes the flag on an io thread, then emits one item so that the main-thread consumer
        // runs; an exception thrown by the write reaches the error consumer instead, which also
        // stops the service.
        Observable.create<Any> {
            BookFlagStore.updateFlag(flag, BookFlagStore.getDatabase(this))
            it.onNext("")
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Any> {
                    d.d.a.a.a.d_4.a().a("flag", flag)
                    stopSelf(startId)
                }, Consumer<Throwable> {

                    stopSelf(startId)
                })
    }


    /**
     * Created lazily on first use in checkUser, where it holds the request subscription.
     */
    private val mCompositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    
}

/*
 * Requests meetings with status 30 from today through the next 14 days via UserDataManager and
 * lists them in a RecyclerView when the reply arrives. init enables the title bar's back action
 * and then calls loadMeetings. loadMeetings builds the query map, applies RxSchedulers.compose and
 * subscribes the callback. The list is set up only when the code is "0000" and the body is
 * non-null, and failures leave the screen empty.
 */
package com.brireno.moduleuser.ui.activity

import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.MeetingBean
import com.brireno.moduleuser.ui.adapter.MeetingAdapter
import java.text.SimpleDateFormat

class MeetingActivity : BaseActivity() {
    override fun getLayoutID(): Int {
        return R.layout.activity_meeting
    }

    override fun init() {
        val titleBar = findViewById<TitleBar>(R.id.title_bar)
        setTitleBarBackEnable(titleBar)

        loadMeetings()
    }

    // 查询从今天起 14 天内、状态为 30 的会议
    private fun loadMeetings() {
        // Both dates are formatted as yyyy-MM-dd with the device's default time zone, so the range
        // follows local calendar days.
        val f = SimpleDateFormat("yyyy-MM-dd")
        val now = System.currentTimeMillis()
        val args = HashMap<String, Any>()
        args["meetingStatus"] = 30
        args["beginDate"] = f.format(now)
        // 14 * 24 * 60 * 60 * 1000 equals 1,209,600,000 ms. That is below Int's 2,147,483,647
        // limit, so the product does not overflow before it is added to the Long now.
        args["endDate"] = f.format(now + 14 * 24 * 60 * 60 * 1000)
        val observable =
            UserDataManager.getInstance(this@MeetingActivity).getMeetings(args)
        val d = object : ResponseCallBack<ResponseModel<List<MeetingBean>>>() {
            override fun success(data: ResponseModel<List<MeetingBean>>) {
                if (TextUtils.equals(data.code, "0000")) {
                    val body = data.body
                    if (body != null) {
                        val adapter = MeetingAdapter(this@MeetingActivity, body)
                        val recycleView = findViewById<RecyclerView>(R.id.recycleView)
                        recycleView.layoutManager = LinearLayoutManager(this@MeetingActivity)
                        recycleView.adapter = adapter
                    }
                }
            }

            override fun failure(code: Int, message: String) {
            }
        }
        observable.compose(RxSchedulers.compose()).subscribe(d)
        // The same callback object that was subscribed is handed to addDisposable, so BaseActivity
        // holds it as the handle for this request.
        addDisposable(d)
    }
}

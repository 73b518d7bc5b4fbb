/*
 * Shows the user's attendance reminder settings in a list that can be expanded or collapsed, with
 * entry points to an automatic-punch page and its instructions. `init` wires the click handlers
 * and starts `loadReminds`, and the `RemindAdapter` is built only when that request succeeds. The
 * adapter's listener sends switch toggles to `updateRemind`, long-press deletes to `deleteRemind`,
 * and row taps to an edit screen. `onActivityResult` then applies any returned reminder to the
 * same adapter. Every request subscribes a `ResponseCallBack` and registers it with
 * `addDisposable`.
 */
package com.brireno.moduleuser.ui.activity.synergy.setting

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.dialog.ConfirmDialog
import com.brireno.modulebase.view.dialog.MsgDialogActivity
import com.brireno.modulerouter.provider.HomeProvider
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.signin.RemindData
import com.brireno.moduleuser.ui.adapter.attendance.RemindAdapter
import okhttp3.MediaType
import okhttp3.RequestBody

class UserSettingActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, UserSettingActivity::class.java))
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_user_setting
    }

    /**
     * Stays null until the reminder list loads with code "0000", so every `adapter?.` call before
     * then, or after a failed load, does nothing.
     */
    private var adapter: RemindAdapter? = null
    /**
     * Tracks whether the reminder list is shown. It starts false, so the first tap on the reminder
     * row makes the list visible.
     */
    private var expanded = false

    override fun init() {
        findViewById<TitleBar>(R.id.titleBar)
                .setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
                    override fun onLeftImageClicked() {
                        finish()
                    }
                })
        findViewById<RelativeLayout>(R.id.rlRemind)
                .setOnClickListenerWithTrigger {
                    // Each tap flips the flag and sets the list's visibility and the arrow icon to
                    // match it.
                    if (expanded) {
                        expanded = false
                        findViewById<RecyclerView>(R.id.remindRv).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivRemindExpand)
                                .setImageResource(R.drawable.ic_arrow_down)
                    } else {
                        expanded = true
                        findViewById<RecyclerView>(R.id.remindRv).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.ivRemindExpand)
                                .setImageResource(R.drawable.ic_arrow_close)
                    }
                }
        findViewById<RelativeLayout>(R.id.rlAuto)
                .setOnClickListenerWithTrigger {
                    // If no `HomeProvider` is found, `navigation` returns null and the tap has no
                    // effect.
                    ARouter.getInstance()
                            .navigation(HomeProvider::class.java)
                            ?.openHomeCart(this)
                }
        // Called after the toggle handlers are set but before the icon handlers; the list appears
        // only once the asynchronous request returns.
        loadReminds()
        // Both the title-bar icon and the auto-punch icon open the same instructions dialog.
        findViewById<ImageView>(R.id.rightImg)
                .setOnClickListenerWithTrigger { showPunchInstructions() }
        findViewById<ImageView>(R.id.ivAuto)
                .setOnClickListenerWithTrigger { showPunchInstructions() }
    }

    private fun initAdapter(list: List<RemindData>?) {
        // Copies the list into a new mutable list, or uses an empty one when the body is null, so
        // the adapter can add and remove rows.
        adapter = RemindAdapter(this, list?.toMutableList() ?: ArrayList())
        with(findViewById<RecyclerView>(R.id.remindRv)) {
            layoutManager = LinearLayoutManager(this@UserSettingActivity)
            adapter = this@UserSettingActivity.adapter
        }
        adapter?.setListener(object : RemindAdapter.RemindListener {
            override fun onSwitchChanged(position: Int, remindData: RemindData) {
                updateRemind(remindData, position)
            }

            override fun onRemindClick(remind: RemindData) {
                // Uses request code 18, which is the code `onActivityResult` checks to replace the
                // edited row.
                AddRemindSettingActivity.startWithData(this@UserSettingActivity, 18, remind)
            }

            override fun onRemindLongClick(position: Int, id: String) {
                ConfirmDialog.ConfirmDialogBuilder(this@UserSettingActivity)
                        .setTitle("提示")
                        .setSubTitle("是否删除该提醒")
                        .setCancelLabel("取消")
                        .setConfirmLabel("确定")
                        .setOnRightAction(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // The delete request runs only when the user confirms with the
                                // right-hand button.
                                deleteRemind(id, position)
                            }

                        })
                        .create()
                        .show()
            }
        })
    }

    private fun deleteRemind(id: String, position: Int) {
        val observable = UserDataManager
                .getInstance(this)
                .deleteRemind(id)
                .compose(RxSchedulers.compose<ResponseModel<Boolean>>())

        val callBack = object : ResponseCallBack<ResponseModel<Boolean>>() {
            override fun success(data: ResponseModel<Boolean>) {
                // A row is removed only when the code is "0000" and the body is true. A body of
                // false shows the server message, and a null body with code "0000" does nothing.
                if ("0000" == data.code) {
                    data.body?.run {
                        if (this) {
                            adapter?.removeReminder(position)
                        } else {
                            toast(this@UserSettingActivity, data.message)
                        }
                    }
                } else {
                    toast(this@UserSettingActivity, data.message)
                }
            }

            // A transport failure is ignored, and the row stays in the list.
            override fun failure(code: Int, message: String) {
            }

        }

        observable.subscribeWith(callBack)
        addDisposable(callBack)
    }

    private fun loadReminds() {
        val observable = UserDataManager.getInstance(this)
                .getRemindList()
                .compose(RxSchedulers.compose<ResponseModel<List<RemindData>>>())

        val callBack = object : ResponseCallBack<ResponseModel<List<RemindData>>>() {
            override fun success(data: ResponseModel<List<RemindData>>) {
                if ("0000" == data.code) {
                    // A successful response with a null body still builds an adapter, with an
                    // empty list.
                    initAdapter(data.body)
                }
            }

            override fun failure(code: Int, message: String) {

            }
        }

        observable.subscribeWith(callBack)
        addDisposable(callBack)

    }

    private fun showPunchInstructions() {
        MsgDialogActivity.starter(
                this,
                "自动打卡说明",
                "1.上班有效打卡时间至上班时间范围内并且在内勤签到地点范围内打开星海，如果没有打上班打卡记录，会自动进行打卡。\n" +
                        "2.下班时间至下班有效打卡截止时间范围内并且在内勤签到地点范围内打开星海，如果没有打下班打卡记录，会自动进行打卡。"
        )
    }

    /**
     * Builds a save request from the row's current values but with `enable` inverted. For example,
     * a row whose `enable` is true sends false.
     */
    private fun updateRemind(data: RemindData, position: Int) {
        val params = JsonObject()
        params.addProperty("id", data.id)
        params.addProperty("noticeTime", data.noticeTime)
        params.addProperty("type", data.type)
        params.addProperty("enable", !(data.enable))
        params.addProperty("dateType", data.dateType)
        // `dateNum` is sent only when `dateType` is "CUSTOM".
        if ("CUSTOM" == data.dateType) {
            params.addProperty("dateNum", data.dateNum)
        }
        val requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params.toString())

        val observable = UserDataManager.getInstance(this)
                .saveRemindSetting(requestBody)
                .compose(RxSchedulers.compose())

        val callBack = object : ResponseCallBack<ResponseModel<RemindData>>() {
            override fun success(model: ResponseModel<RemindData>) {
                if ("0000" == model.code) {
                    model.body?.run {
                        toast(this@UserSettingActivity, "修改成功")
                        // Sets the row to the `enable` value the server returned, rather than
                        // assuming the toggle went through.
                        adapter?.setReminderEnabled(position, this.enable)
                    } ?: run {
                        // On any non-success path, the whole list is redrawn from the adapter's
                        // current data.
                        adapter?.notifyDataSetChanged()
                        toast(this@UserSettingActivity, "修改失败")
                    }
                } else {
                    adapter?.notifyDataSetChanged()
                    toast(this@UserSettingActivity, model.message)
                }
            }

            override fun failure(code: Int, message: String) {
                adapter?.notifyDataSetChanged()
                toast(this@UserSettingActivity, "修改失败")
            }

        }
        observable.subscribeWith(callBack)
        addDisposable(callBack)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than `RESULT_OK` are ignored. A missing intent or a missing "remind" extra
        // leaves the list unchanged.
        if (resultCode == RESULT_OK) {

            when (requestCode) {
                17 -> {
                    var item = data?.getParcelableExtra<RemindData>("remind")
                    // Request code 17 appends the returned reminder to the list.
                    item?.let { adapter?.addReminder(it) }
                }
                18 -> {
                    var item = data?.getParcelableExtra<RemindData>("remind")
                    // Request code 18 replaces the row at the reminder's own `position`. A null
                    // position is passed as -1.
                    item?.run { adapter?.updateReminder(this, this.position ?: -1) }
                }

            }

        }
    }
}

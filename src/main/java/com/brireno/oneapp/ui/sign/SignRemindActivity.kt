/*
 * Shows the user's sign-in reminder settings from the server and lets them add, edit, delete and
 * switch each one on or off. loadRemindList fetches the list and shows either an empty placeholder
 * or a RecyclerView, whose adapter is built once and refilled on later loads. The adapter's
 * listener sends edit to AddSignRemindActivity with the item attached, delete through a
 * confirmation dialog to deleteRemind, and toggles to changeStateForRemind. A reply counts as
 * success only when its code is "0000"; otherwise the server's message is toasted. Returning from
 * a launched screen or a successful delete triggers a fresh load.
 */
package com.brireno.oneapp.ui.sign

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject

import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.dialog.ConfirmDialog
import com.brireno.oneapp.R
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.sign.RemindSettingListData
import com.brireno.oneapp.ui.adapter.RemindSettingAdapter
import com.brireno.oneapp.ui.sign.listener.RemindActionListener

import okhttp3.RequestBody
import okhttp3.MediaType

class SignRemindActivity : BaseActivity() {
    /**
     * Stays null until the first non-empty list arrives; after that, reloads reuse this instance
     * instead of rebuilding the RecyclerView.
     */
    private var adapter: RemindSettingAdapter?=null

    /**
     * On the first call it builds the adapter from a mutable copy of the list and attaches it with
     * a vertical layout manager; later calls swap the adapter's contents and redraw every row.
     */
    private fun initAdapter(datas: List<RemindSettingListData>) {
        if (adapter == null) {
            adapter = RemindSettingAdapter(this,
                datas.toMutableList(), object :
                    RemindActionListener<RemindSettingListData> {
                    override fun onEditClicked(bean: RemindSettingListData) {
                        val intent = Intent(this@SignRemindActivity, AddSignRemindActivity::class.java)
                        // The item goes to the edit screen as a Gson JSON string under the "bean"
                        // extra, launched with request code 18.
                        intent.putExtra("bean", Gson().toJson(bean))
                        startActivityForResult(intent, 18)
                    }

                    override fun onDeleteClicked(bean: RemindSettingListData) {
                        // Deletion is not immediate: only the dialog's confirm button calls
                        // deleteRemind.
                        showDialog(bean.id)
                    }

                    override fun onStateChanged(
                        bean: RemindSettingListData,
                        enable: Boolean,
                        pos: Int
                    ) {
                         // The row position is passed on so that a rejected change can be rolled
                         // back on that same row.
                         changeStateForRemind(bean,enable,pos)
                    }
                })
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = RecyclerView.VERTICAL
            findViewById<RecyclerView>(R.id.remindRy).layoutManager =layoutManager
            findViewById<RecyclerView>(R.id.remindRy).adapter =adapter
        } else {
            adapter?.replaceAll(datas)
            adapter?.notifyDataSetChanged()
        }
    }
   
    
    /**
     * 删除提醒
     */
    private fun deleteRemind(id:String){
        val responseCallBack=object :ResponseCallBack<ResponseModelUnit>(){
            override fun success(data: ResponseModelUnit) {
                // On success the list is fetched again rather than the row being removed locally,
                // so the screen follows the server's state.
                if(data.code=="0000"){
                    toast(this@SignRemindActivity,"删除成功")
                    loadRemindList()
                }else{
                    toast(this@SignRemindActivity,data.message)
                }
            }

            override fun failure(code: Int, message: String) {
              
            }

        }
        DataManager
            .instance(this)
            .deleteSignInSetting(id)
            .compose(RxSchedulers.compose())
            .subscribe(responseCallBack)
        addDisposable(responseCallBack)
    }
    

    private fun loadRemindList() {
        // Closed again when any reply arrives or on failure.
        showLoadingDialog()
        val responseCallBack = object :
            ResponseCallBack<ResponseModel<List<RemindSettingListData>>>() {
            override fun success(data: ResponseModel<List<RemindSettingListData>>) {
                dismissLoadingDialog()
                if (data.code == "0000") {
                    val body = data.body
                    // a missing body leaves the screen unchanged
                    if (body != null) {
                        // A non-empty list shows the list layout and hides the placeholder; an
                        // empty one does the reverse and wires the placeholder's add button.
                        if (body.isNotEmpty()) {
                            findViewById<RelativeLayout>(R.id.emptyRl).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.remindLl).visibility = View.VISIBLE
                            initAdapter(body)
                        } else {
                            findViewById<RelativeLayout>(R.id.emptyRl).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.remindLl).visibility = View.GONE
                            findViewById<Button>(R.id.add).setOnClickListenerWithTrigger {
                                val intent = Intent(this@SignRemindActivity, AddSignRemindActivity::class.java)
                                startActivityForResult(intent,19)
                            }
                        }
                    }

                } else {
                    toast(this@SignRemindActivity, data.message)
                }
            }

            override fun failure(code: Int, message: String) {
                // A failed load only closes the dialog, leaving the previous list or placeholder
                // on screen.
                dismissLoadingDialog()
            }

        }
        DataManager
            .instance(this)
            .getSignInSettings()
            .compose(RxSchedulers.compose())
            .subscribe(responseCallBack)
        addDisposable(responseCallBack)
    }
    
    /**
     * Sets the enable flag of the row at pos and redraws the whole list; it is called only to undo
     * a toggle the server didn't accept.
     */
    private fun refreshItemState(pos:Int,enable: Boolean) {
        adapter?.updateEnable(pos, enable)
        adapter?.notifyDataSetChanged()

    }

    /**
     * 修改状态
     */
    fun changeStateForRemind( bean: RemindSettingListData, enable: Boolean, pos: Int) {
        // Every field of the item is sent again, with only enable taken from the toggle; turning a
        // row on sends its id, dateType, dateNum and noticeTime unchanged plus enable=true.
        val json = JsonObject()
        json.addProperty("id", bean.id)
        json.addProperty("dateType", bean.dateType)
        json.addProperty("dateNum", bean.dateNum)
        json.addProperty("noticeTime", bean.noticeTime)
        json.addProperty("enable", enable)

        val requestBody = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            json.toString()
        )

        val responseCallBack = object : ResponseCallBack<ResponseModelUnit>() {
            override fun success(data: ResponseModelUnit) {
                // Success leaves the adapter as it is; a rejected code or a failed call passes
                // !enable to refreshItemState, so a switch turned on (enable=true) is set back to
                // false.
                if (data.code == "0000") {
                    toast(this@SignRemindActivity, "修改成功")
                } else {
                    toast(this@SignRemindActivity, data.message)
                    refreshItemState(pos, !enable)
                }
            }

            override fun failure(code: Int, message: String) {
                toast(this@SignRemindActivity, "修改失败,服务器错误：$code")
                refreshItemState(pos, !enable)
            }

        }
        DataManager
            .instance(this)
            .updateSignInSetting(requestBody)
            .compose(RxSchedulers.compose())
            .subscribe(responseCallBack)
        addDisposable(responseCallBack)
    }
   
    
    override fun getLayoutID(): Int {
        return R.layout.activity_remind
    }

    override fun init() {
        loadRemindList()
        // The left icon closes the screen; the right button opens the add screen with request code
        // 19, the same code the empty-state button uses.
        findViewById<TitleBar>(R.id.titleBar).setOnTitleBarClickListener(object :
            TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }

            override fun onRightBtnClicked() {
                val intent = Intent(this@SignRemindActivity, AddSignRemindActivity::class.java)
                startActivityForResult(intent,19)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on the resultCode set by the launched screen, not on the request code;
        // unmatched codes show no message.
        when(resultCode){
            18->{
                toast(this,"添加成功")
            }
            19->{
                toast(this,"修改成功")
            }
        }
        // Runs on every return, including a cancel, so the list is refreshed whenever the add or
        // edit screen closes.
        loadRemindList()
    }

    fun showDialog(id:String) {
        val builder = ConfirmDialog.ConfirmDialogBuilder(this)
        builder.setTitle("提示")
        builder.setSubTitle("是否要删除该条提醒")
        // Only the right action is given a handler; it deletes the reminder with this id.
        builder.setOnRightAction(View.OnClickListener {
                   deleteRemind(id)
            })
        builder.setConfirmLabel("是")
        builder.setCancelLabel("否")
        builder.create().show()
    }
}

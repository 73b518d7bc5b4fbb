/*
 * Shows the current user's schedule viewers in a five-column grid and lets the user add, remove
 * and save them. init calls getData, which fills peopleList and only then builds the adapter over
 * that list. The picker's results and deletions change the grid, but nothing reaches the server
 * until saveAuthList posts peopleList. One button steps through states by its label: "编辑" turns on
 * editing, "保存" turns it off and saves, and any other label opens the address-book picker, whose
 * result returns through onActivityResult.
 */
package com.brireno.moduleuser.ui.activity.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutRes
import app.resources.ViewIds
import app.user.listener.ItemActionListener
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.data.scheduleHttp.ScheduleDataManager
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2
import com.brireno.moduleuser.ui.adapter.CheckUserAdapter
import com.brireno.moduleuser.ui.views.RuleDialog
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 说明:工作日历授权
 */
class ScheduleAuthorizeActivity : BaseActivity(), ItemActionListener {

    /**
     * Subclassing TypeToken keeps the List<CheckBean> element type, so Gson can build CheckBean
     * objects from the picker's JSON in onActivityResult.
     */
    class CheckBeanListType : TypeToken<List<CheckBean>>()

    /**
     * 工作日历授权
     */
    private var ruleDialog: RuleDialog? = null
    private var adapter: CheckUserAdapter? = null
    /**
     * Only cleared and refilled in this class, never reassigned, because the adapter was given
     * this instance.
     */
    private var peopleList = mutableListOf<CheckBean>()   //日程查看人

    /**
     * 保存日程查看人
     */
    private fun saveAuthList(beans: MutableList<CheckBean>) {
        // Both callbacks dismiss this dialog, so it closes on success and on failure.
        showLoadingDialog()

        val jsonObject = JsonObject()
        jsonObject.addProperty("userId", UserHelper.getInstance().userId)

        val jsonArray = JsonArray()
        beans.forEach {
            val bean = JsonObject()
            bean.addProperty("id", it.id)
            bean.addProperty("type", "USER")//对个人授权写固定值USER
            bean.addProperty("name", it.name)
            jsonArray.add(bean)
        }
        jsonObject.add("authList", jsonArray)

        // The body has the shape {"userId":…, "authList":[{"id":…, "type":"USER", "name":…}]}. An
        // empty list still sends an empty authList.
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())

        ScheduleDataManager.getInstance(this)
                .addUserToSchedule(body)
                .compose(RxSchedulers.compose())
                .apply {

                    val responseCallBack = object : ResponseCallBack<ResponseModelUnit>() {
                        override fun success(data: ResponseModelUnit) {
                            dismissLoadingDialog()
                            // Only code "0000" counts as success. Any other code shows the server
                            // message, and the button keeps the "编辑" label it got before the call.
                            if (data.code == "0000") {
                                this@ScheduleAuthorizeActivity.toast("保存成功")
                                // After an empty list is saved, the hint comes back and the label
                                // returns to "添加授权人", so the next tap opens the picker instead of
                                // editing.
                                if (beans.isEmpty()) {
                                    findViewById<TextView>(ViewIds.emptyTv).visibility = View.VISIBLE
                                    findViewById<Button>(ViewIds.button).text = "添加授权人"
                                }
                            } else this@ScheduleAuthorizeActivity.toast(data.message)
                        }

                        // Failure hides the loading dialog, shows the error and puts the page back
                        // into edit mode with "保存" so the unsaved edits can be saved again.
                        override fun failure(code: Int, msg: String) {
                            dismissLoadingDialog()
                            this@ScheduleAuthorizeActivity.toast(msg)
                            adapter?.editable = true
                            adapter?.notifyDataSetChanged()
                            findViewById<Button>(ViewIds.button).text = "保存"
                        }
                    }
                    subscribe(responseCallBack)
                    addDisposable(responseCallBack)
                }
    }

    private fun initRecyclerView() {
        // The adapter is created only after a successful load. Until then it is null, and every
        // adapter?. call in init, onActivityResult and onDeleteItemClick does nothing.
        adapter = CheckUserAdapter(this, peopleList, false, this)
        val manager = GridLayoutManager(this, 5)
        manager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(ViewIds.authorizationRv).layoutManager = manager
        findViewById<RecyclerView>(ViewIds.authorizationRv).adapter = adapter
    }

    fun getData() {
        var observable = ScheduleDataManager.getInstance(this)//拿到日程查看人数据
                .listByUser(UserHelper.getInstance().userId)
                .compose(RxSchedulers.compose())
        val responseCallBack = object : ResponseCallBack<ResponseModel<List<CheckBean>>>() {
            override fun success(data: ResponseModel<List<CheckBean>>) {
                if (data.code == "0000") {
                    // A null body ends the callback early, and the grid is never built.
                    val list = data.body ?: return
                    // An empty result still builds the grid, so people chosen later in the picker
                    // can appear in it.
                    if (list.isEmpty()) {
                        findViewById<TextView>(ViewIds.emptyTv).visibility = View.VISIBLE
                        findViewById<Button>(ViewIds.button).text = "添加授权人"
                    } else peopleList.addAll(list)
                    initRecyclerView()
                }
            }

            // Load errors are shown; the grid stays without an adapter.
            override fun failure(code: Int, msg: String) {
                this@ScheduleAuthorizeActivity.toast(msg)
            }
        }
        observable.subscribe(responseCallBack)
        addDisposable(responseCallBack)
    }

    override fun getLayoutID(): Int = LayoutRes.activity_work_date_authorization

    override fun init() {

        getData()

        findViewById<TitleBar>(ViewIds.titleBar).setSubTitle("规则")
        findViewById<TitleBar>(ViewIds.titleBar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }

            override fun onRightBtnClicked() {
                showRuleDialog()
            }
        })

        // Example with the saved viewers A and B: the first tap ("编辑") enables editing, and the
        // second tap ("保存") disables it, sets "编辑" and posts A and B. With an empty list, the
        // label "添加授权人" takes the else branch.
        findViewById<Button>(ViewIds.button).setOnClickListenerWithTrigger {
            val btn = findViewById<Button>(ViewIds.button)
            if (btn.text == "编辑") {
                adapter?.editable = true
                adapter?.notifyDataSetChanged()
                btn.text = "保存"
            } else if (btn.text == "保存") {
                adapter?.editable = false
                adapter?.notifyDataSetChanged()
                btn.text = "编辑"
                saveAuthList(peopleList)
            } else {
                // The current selection and a one-item list holding the user's own id are sent as
                // JSON strings, together with the fixed numeric arguments.
                AddressBookActivity2.start(this, AddressBookActivity2.ActivityState.PEOPLE,
                        17, Gson().toJson(peopleList),
                        Gson().toJson(mutableListOf(UserHelper.getInstance().userId)), Int.MAX_VALUE, 0)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code that comes back with RESULT_OK is handled as a picker result.
        if (resultCode == Activity.RESULT_OK) {
            val beanStr = data?.getStringExtra("beans")
            val beans: MutableList<CheckBean> = Gson().fromJson(beanStr, CheckBeanListType().type)
            // When the empty hint was showing, the page goes straight into edit mode with "保存", so
            // one tap saves the first selection. Otherwise the button label stays as it was.
            if (findViewById<TextView>(ViewIds.emptyTv).visibility == View.VISIBLE) {
                findViewById<TextView>(ViewIds.emptyTv).visibility = View.GONE
                findViewById<Button>(ViewIds.button).text = "保存"
                adapter?.editable = true
            }
            // The contents are replaced in place, so the adapter's list reference stays valid. The
            // picker's selection replaces the old list instead of merging with it.
            peopleList.clear()
            peopleList.addAll(beans)
            adapter?.notifyDataSetChanged()
        }
    }


    /**
     * Opens the same picker as the button's add branch, with the same arguments.
     */
    override fun onAddItemClick() {
        AddressBookActivity2.start(this, AddressBookActivity2.ActivityState.PEOPLE,
                17, Gson().toJson(peopleList),
                Gson().toJson(mutableListOf(UserHelper.getInstance().userId)), Int.MAX_VALUE, 0)
    }

    /**
     * Removes the item through the adapter's users list and redraws the grid. The server learns of
     * the removal only when "保存" is tapped.
     */
    override fun onDeleteItemClick(position: Int) {
        adapter?.apply {
            users.removeAt(position)
            notifyDataSetChanged()
        }
    }

    fun showRuleDialog() {
        // The dialog is built on the first request and reused after that.
        if (ruleDialog == null) {
            val mRuleBuilder = RuleDialog.RuleDialogBuild(this)
            mRuleBuilder.setContentText("当您对某人授权工作日历后，对应人员可以查看您的所有日程(不管日程是否选择公开)，并且可以为您添加日程，被授权人员还可以编辑和删除他/她为您创建的日程。")
            mRuleBuilder.setSubTitleText("自动签到规则说明")
            mRuleBuilder.setTitleText("工作日历授权规则")
            ruleDialog = mRuleBuilder.build()
        }
        ruleDialog?.show()
    }
}

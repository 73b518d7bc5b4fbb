/*
 * Shows a schedule's cooperating people and lets the user edit them, returning the edited list to
 * the caller as JSON. init parses the list passed in as a JSON extra, builds the adapter and fills
 * peopleIds. Adding, replacing and deleting people all end in checkConflicts, which posts the
 * current people to the server. On success, applyConflicts reorders peopleList in place and
 * initAdapter builds a new adapter over it. peopleList, peopleIds and replaceIndex are shared by
 * these steps, and peopleIds must stay in the same order as peopleList for replacements to hit the
 * right row.
 */
package com.brireno.moduleuser.ui.activity.schedule

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.bean.schedule.ConflictData
import com.brireno.moduleuser.data.scheduleHttp.ScheduleDataManager
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2
import com.brireno.moduleuser.ui.adapter.CheckBeanAdapter
import com.brireno.moduleuser.ui.views.ScheduleConfirmDialog
import com.brireno.moduleuser.until.ScheduleDetailHelper

import okhttp3.MediaType
import okhttp3.RequestBody

class CooperationListActivity : BaseActivity() {

    private var scheduleId: String? = null
    /**
     * Set once from the incoming list and not updated by later edits.
     */
    var peopleSize = 0
    private var confirmDialog: ScheduleConfirmDialog? = null
    var peopleList: MutableList<CheckBean>? = null
    var adapter: CheckBeanAdapter? = null

    /**
     * Ids of peopleList in the same order, with the current user's id appended last by
     * collectPeopleIds.
     */
    private var peopleIds = mutableListOf<String>()

    /**
     * Row picked in onReplace, read back when result 19 arrives.
     */
    private var replaceIndex: Int? = null

    override fun init() {
        scheduleId = intent.getStringExtra("id")
        peopleList = Gson().fromJson<MutableList<CheckBean>>(
            intent.getStringExtra("cooperation"),
            object : TypeToken<MutableList<CheckBean>>() {

            }.type
        )
        peopleSize = peopleList!!.size
        initAdapter(peopleList ?: mutableListOf())

        findViewById<ImageView>(R.id.backIv).setOnClickListenerWithTrigger {
            finish()
        }

        collectPeopleIds()

        // The add button is shown only in editable mode; otherwise it keeps its layout visibility.
        if (ScheduleDetailHelper.isEditable) {
            findViewById<TextView>(R.id.addPeopleTv).apply {
                visibility = View.VISIBLE
                setOnClickListenerWithTrigger {
                    // Request code 18 replaces the whole list. It sends the current people and a
                    // list holding only the current user's id.
                    AddressBookActivity2.start(
                        this@CooperationListActivity, AddressBookActivity2.ActivityState.MIXTURE, 18,
                        Gson().toJson(peopleList),
                        Gson().toJson(listOf(UserHelper.getInstance().userId))
                    )
                }
            }
        }

    }

    private fun initAdapter(list: MutableList<CheckBean>) {
        adapter = CheckBeanAdapter(this, list, object : CheckBeanAdapter.OnCheckBeanClickListener {
            override fun onReplace(bean: CheckBean, index: Int) {
                replaceIndex = index
                // Request code 19 replaces one person. It sends every id in peopleIds, including
                // the current user's.
                AddressBookActivity2.start(this@CooperationListActivity, AddressBookActivity2.ActivityState.PEOPLE, 19,
                    null,
                    Gson().toJson(peopleIds),
                    1)
            }

            override fun onDetail(bean: CheckBean) {
                val intent = Intent(this@CooperationListActivity, UserScheduleActivity::class.java)
                intent.putExtra("id", bean.id)
                intent.putExtra("name", bean.name)
                startActivity(intent)
            }

            override fun onDelete(bean: CheckBean, index: Int) {
                confirmRemovePerson(bean)
            }
        })
        // Delete and replace actions follow the same editable flag that controls the add button.
        adapter?.setEditMode(ScheduleDetailHelper.isEditable)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.cooperationRv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.cooperationRv).adapter = adapter
    }

    private fun checkConflicts(list: List<CheckBean>) {
        val params = JsonObject()
        // Slashes in the schedule times are turned into dashes before sending.
        params.addProperty("startDate", ScheduleDetailHelper.startTime.replace("/", "-"))
        params.addProperty("endDate", ScheduleDetailHelper.endTime.replace("/", "-"))
        val array = JsonArray()
        list.forEach { item ->
            val obj = JsonObject()
            obj.addProperty("id", item.id)
            obj.addProperty("name", item.name)
            // Each person is sent as type ORG or USER according to isOrg.
            obj.addProperty("type", if (item.isOrg) "ORG" else "USER")
            array.add(obj)
        }
        params.add("conflictVO", array)
        // A missing schedule id is sent as an empty string.
        params.addProperty("id", scheduleId ?: "")

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
            params.toString())

        val disposable =
            ScheduleDataManager.getInstance(this).fetchConflicts(body).compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<List<ConflictData>>>() {
                    override fun success(model: ResponseModel<List<ConflictData>>) {
                        // Only code "0000" updates the screen; other codes leave the list and
                        // adapter as they were.
                        if (model.code == "0000") {
                            // Re-shows the list in case an empty pick from request 18 hid it.
                            findViewById<RecyclerView>(R.id.cooperationRv).visibility = View.VISIBLE

                            val hasConflicts = model.body
                            hasConflicts?.let {
                                if (it.isNotEmpty()) {
                                    toast("部分协作人存在日程冲突")
                                }
                                // Runs only when the body is non-null, then rebuilds the adapter
                                // over the reordered list.
                                applyConflicts(peopleList!!, hasConflicts)
                                initAdapter(peopleList!!)
                            }
                        }
                    }

                    override fun failure(code: Int, message: String) {
                        toast("服务器错误，目前协作人默认为不冲突")
                        // On failure the order and exclusion flags stay as they were, and the
                        // adapter is rebuilt.
                        initAdapter(peopleList!!)
                    }
                })
        addDisposable(disposable)
    }

    private fun collectPeopleIds() {
        // Rebuilt from scratch so that ids stay aligned with peopleList's order.
        peopleIds.clear()
        peopleList?.forEach {
            peopleIds.add(it.id)
        }
        peopleIds.add(UserHelper.getInstance().userId)
    }

    private fun confirmRemovePerson(bean: CheckBean) {
        val builder = ScheduleConfirmDialog.ScheduleDialogBuild(this)
        builder.setContentText("是否要删除该协作人")
        builder.setCancelText("取消")
        builder.setConfirmListener {
            // Both lists drop the same person, which keeps peopleIds aligned with peopleList.
            peopleIds.remove(bean.id)
            peopleList?.remove(bean)
            checkConflicts(peopleList!!)
        }
        confirmDialog = builder.build()
        confirmDialog?.show()
    }

    // Puts the people reported by the conflict check at the head of the list.
    private fun applyConflicts(list: MutableList<CheckBean>, conDataList: List<ConflictData>): Boolean {
        if (conDataList.isNotEmpty()) {
            val conflict = mutableListOf<CheckBean>()
            val disConflict = mutableListOf<CheckBean>()
            list.forEach { bean ->
                bean.exclusion = false
                conDataList.forEach { conData ->
                    if (bean.id == conData.id) {
                        bean.exclusion = conData.ifConflict
                        if (bean.exclusion) {
                            conflict.add(bean)
                        }
                    }
                }
            }
            // Works on peopleList rather than the parameter; every call passes peopleList itself.
            // For example, [A, B, C] with only B reported as conflicting becomes [B, A, C].
            peopleList?.removeAll { it.exclusion }
            disConflict.addAll(peopleList!!)
            peopleList?.clear()
            peopleList?.addAll(conflict)
            peopleList?.addAll(disConflict)
            // Reports whether more than six people conflict; with an empty report the list and
            // flags are left untouched.
            return conflict.size > 6
        }
        return false
    }

    /**
     * Every exit, including the back arrow, returns the current list with RESULT_OK. The intent
     * only carries the "beans" extra back to the caller.
     */
    override fun finish() {
        var intent = Intent(this, AddScheduleActivity::class.java)
        intent.putExtra("beans", Gson().toJson(peopleList))
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_cooperation_list
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            val json = data?.getStringExtra("beans")
            val changeList: MutableList<CheckBean>? = Gson().fromJson(
                json,
                object : TypeToken<MutableList<CheckBean>>() {}.type
            )
            when (requestCode) {
                // whole list picked again from the address book
                18 -> {
                    // The old list is cleared first, so an empty pick leaves no people and hides
                    // the list.
                    peopleList?.clear()
                    if (changeList!!.isEmpty()) {
                        findViewById<RecyclerView>(R.id.cooperationRv).visibility = View.GONE
                    } else {
                        peopleList?.addAll(changeList)
                        collectPeopleIds()
                        checkConflicts(peopleList!!)
                    }
                }
                // one person replaced at replaceIndex
                19 -> {
                    changeList?.let {
                        if (it.isNotEmpty()) {
                            // Without a recorded row, the replacement goes to position 0.
                            // peopleIds is set at the same index because it follows peopleList's
                            // order.
                            peopleList?.set(replaceIndex ?: 0, it[0])
                            peopleIds.set(replaceIndex ?: 0, it[0].id)
                            checkConflicts(peopleList!!)
                        }
                    }
                }
            }
        }
    }
}

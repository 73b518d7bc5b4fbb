/*
 * Shows one schedule read-only, loaded by the "id" extra, and lets the user open it for editing,
 * delete it, view its collaborators or open the sharing screen. loadDetail fetches the detail and
 * stores it in the shared ScheduleDetailHelper object. It then derives an edit permission and
 * binds the views. Next it either runs a conflict check for the associates or draws the
 * collaborator grid directly, and finally builds the reminder list and wires the share button. A
 * RESULT_OK from any launched screen reloads the detail. onResume forces the helper to read-only
 * and onDestroy resets it.
 */
package com.brireno.moduleuser.ui.activity.schedule

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.bean.schedule.ConflictData
import com.brireno.moduleuser.data.bean.schedule.NewScheduleDetailData
import com.brireno.moduleuser.data.bean.schedule.ScheduleUserListData
import com.brireno.moduleuser.data.scheduleHttp.ScheduleDataManager
import com.brireno.moduleuser.ui.adapter.MemberAdapter
import com.brireno.moduleuser.ui.adapter.ScheduleRemindAdapter
import com.brireno.moduleuser.ui.views.ScheduleConfirmDialog
import com.brireno.moduleuser.until.ScheduleDetailHelper
import kotlinx.android.synthetic.main.activity_schedule_detail.*
import okhttp3.MediaType
import okhttp3.RequestBody

class ScheduleDetailActivity : BaseActivity() {

    /**
     * Created on the first updateCooperationList call; later calls only change its deletable flag
     * and refresh it.
     */
    private var cooperationAdapter: MemberAdapter? = null
    private var remindAdapter: ScheduleRemindAdapter? = null
    /**
     * Set once in init and reused by reloads, the conflict request payload, deletion and the edit
     * launch.
     */
    private var id = ""
    /**
     * Optional permission passed by the caller; when present it replaces the permission loadDetail
     * would otherwise compute.
     */
    private var ifEdit: String? = null

    override fun getLayoutID(): Int {
        return R.layout.activity_schedule_detail
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        id = intent.getStringExtra("id")
        ifEdit = intent.getStringExtra("ifEdit")
        titleTv.text = "日程详情"
        // The load is asynchronous, so the views below are configured before any detail arrives.
        loadDetail(id)

        // Puts the screen in read-only mode by hiding the cancel and collaborator-add controls and
        // disabling the content and recurrence inputs.
        cancelTv.visibility = View.GONE
        backIv.visibility = View.VISIBLE
        cooperationTv.visibility = View.GONE
        contentEv.isEnabled = false
        weekForDay.isEnabled = false
        monthForDay.isEnabled = false

        backIv.setOnClickListenerWithTrigger {
            // Returns RESULT_OK on back so the caller can refresh its own list.
            setResult(Activity.RESULT_OK)
            finish()
        }
        tvDelete.setOnClickListenerWithTrigger {
            showDeleteDialog()
        }
        finishTv.text = "编辑"
        finishTv.setOnClickListenerWithTrigger {
            val intent = Intent(this, AddScheduleActivity::class.java)
            intent.putExtra("id", id)
            startActivityForResult(intent, 0x13)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so a RESULT_OK from the edit screen (0x13) or the share
        // screen (0x12) both trigger a reload.
        if (resultCode == Activity.RESULT_OK) {
            loadDetail(id)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared helper so this schedule's state does not carry over once the screen is
        // gone.
        ScheduleDetailHelper.reset()
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the screen is shown again, so returning from another screen leaves the
        // helper in read-only mode here.
        ScheduleDetailHelper.isEditable = false
    }

    private fun loadDetail(scheduleId: String) {
        showLoadingDialog()
        val d = ScheduleDataManager.getInstance(this)
            .getScheduleDetail(scheduleId)
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<NewScheduleDetailData>>() {
                override fun success(data: ResponseModel<NewScheduleDetailData>) {
                    dismissLoadingDialog()
                    // Only "0000" counts as success; any other code or a null body leaves the
                    // screen without detail and shows no message.
                    if (data.code == "0000") {
                        val detail = data.body
                        if (detail != null) {
                            ScheduleDetailHelper.detail = detail

                            val creator = detail.docOwner
                            // Permission order: the ifEdit extra wins; otherwise a creator or
                            // owner id equal to the current user gives EDIT_ALL, membership in
                            // docAssociate gives EDIT_NOTIFY, and anything else gives EDIT_NO.
                            // Example: no extra, user listed only as an associate, so EDIT_NOTIFY.
                            if (ifEdit != null) {
                                ScheduleDetailHelper.detail?.ifEdit = ifEdit
                            } else {
                                if (detail.docCreatorId == UserHelper.getInstance().userId ||
                                    creator?.id == UserHelper.getInstance().userId
                                ) {
                                    ScheduleDetailHelper.detail?.ifEdit = "EDIT_ALL"
                                } else {
                                    if (isAssociate(detail.docAssociate)) {
                                        ScheduleDetailHelper.detail?.ifEdit = "EDIT_NOTIFY"
                                    } else {
                                        ScheduleDetailHelper.detail?.ifEdit = "EDIT_NO"
                                    }
                                }
                            }

                            // A missing owner only shows a toast; binding still continues below.
                            if (creator != null) {
                                ScheduleDetailHelper.extraText = creator.id
                                ScheduleDetailHelper.updateDate(detail.docStartTime)
                            } else {
                                toast(this@ScheduleDetailActivity, "获取数据错误")
                            }

                            ScheduleDetailHelper.loadUsers()
                            ScheduleDetailHelper.bindDetail(this@ScheduleDetailActivity)
                            // The finished marker follows the detail's completion flag on every
                            // load.
                            finishIv.visibility = if (detail.isComplete) View.VISIBLE else View.GONE
                            ScheduleDetailHelper.isEditable = false
                            contentEv.isEnabled = false

                            // With associates, drawing the grid waits for the conflict result;
                            // with none, it is drawn at once as not deletable.
                            if (!detail.docAssociate.isNullOrEmpty()) {
                                checkConflict(ScheduleDetailHelper.associateUsers, null)
                            } else {
                                updateCooperationList(false)
                            }
                            initRemindList()
                            // The share button gets its listener only after a successful load.
                            startShareActivity(detail.fdAuthorityType, ScheduleDetailHelper.readers)
                        }
                    }
                }

                // A failed request only hides the loading dialog.
                override fun failure(code: Int, message: String) {
                    dismissLoadingDialog()
                }

            })
        addDisposable(d)
    }

    /**
     * Linear scan comparing each associate id with the current user id; an empty list gives false.
     */
    private fun isAssociate(associates: List<ScheduleUserListData>): Boolean {
        associates.forEach {
            if (it.id == UserHelper.getInstance().userId) {
                return true
            }
        }
        return false
    }

    /**
     * Builds a JSON payload with the start and end times (each "/" turned into "-"), a conflictVO
     * array of {id, name, type} where type is ORG or USER, and this schedule's id.
     */
    private fun checkConflict(associates: List<CheckBean>, owners: List<CheckBean>?) {
        val param = JsonObject()
        param.addProperty("startDate", ScheduleDetailHelper.startTime.replace("/", "-"))
        param.addProperty("endDate", ScheduleDetailHelper.endTime.replace("/", "-"))

        val array = JsonArray()
        associates.forEach {
            val user = JsonObject()
            user.addProperty("id", it.id)
            user.addProperty("name", it.name)
            user.addProperty("type", if (it.isOrg) "ORG" else "USER")
            array.add(user)
        }
        param.add("conflictVO", array)
        param.addProperty("id", id)

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), param.toString())
        val d = ScheduleDataManager.getInstance(this)
            .fetchConflicts(body)
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<List<ConflictData>>>() {
                // A non-"0000" code leaves the grid neither shown nor drawn.
                override fun success(data: ResponseModel<List<ConflictData>>) {
                    if (data.code == "0000") {
                        cooperationRv.visibility = View.VISIBLE
                        val conflicts = data.body
                        if (conflicts != null) {
                            // An empty conflict list clears every associate's exclusion flag and
                            // marks the list clean. Otherwise applyConflicts decides isDirty,
                            // which also becomes the grid's deletable flag.
                            if (conflicts.isNullOrEmpty()) {
                                ScheduleDetailHelper.associateUsers.forEach { u ->
                                    u.exclusion = false
                                }
                                ScheduleDetailHelper.isDirty = false
                            } else {
                                ScheduleDetailHelper.isDirty = ScheduleDetailHelper.applyConflicts(ScheduleDetailHelper.associateUsers, conflicts)
                            }
                            updateCooperationList(ScheduleDetailHelper.isDirty)
                        }
                    }
                }

                // On a request failure every collaborator is treated as not conflicting, and the
                // grid is drawn as not deletable.
                override fun failure(code: Int, message: String) {
                    L.i("--- conflict $code  $message")
                    cooperationRv.visibility = View.VISIBLE
                    toast(this@ScheduleDetailActivity, "服务器错误，目前协作人默认为不冲突")
                    updateCooperationList(false)
                }

            })
        addDisposable(d)
    }

    private fun updateCooperationList(deletable: Boolean) {
        if (cooperationAdapter == null) {
            // The adapter is handed the helper's associateUsers list itself, so later changes to
            // that list appear after notifyDataSetChanged. Tapping any cell opens the full list,
            // serialized with Gson.
            cooperationAdapter = MemberAdapter(this, ScheduleDetailHelper.associateUsers, deletable, object : RcyclerViewAdapter.OnItemClickListener<Any> {
                override fun onItemClicked(position: Int, t: Any) {
                    val intent = Intent(this@ScheduleDetailActivity, CooperationListActivity::class.java)
                    intent.putExtra("cooperation", Gson().toJson(ScheduleDetailHelper.associateUsers))
                    startActivity(intent)
                }
            })
            // Seven columns per row.
            val layoutManager = GridLayoutManager(this, 7)
            layoutManager.orientation = RecyclerView.VERTICAL
            cooperationRv.layoutManager = layoutManager
            cooperationRv.adapter = cooperationAdapter
        } else {
            cooperationAdapter?.setDeletable(deletable)
            cooperationAdapter?.notifyDataSetChanged()
        }
    }

    private fun initRemindList() {
        // Rebuilt on every successful load, so a reload after editing shows the helper's current
        // reminders.
        remindAdapter = ScheduleRemindAdapter(this, ScheduleDetailHelper.reminders, false, null)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        remindRv.layoutManager = layoutManager
        remindRv.adapter = remindAdapter
    }

    private fun deleteSchedule() {
        showLoadingDialog()
        val d = ScheduleDataManager.getInstance(this)
            .deleteSchedule(id)
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModelUnit>() {
                override fun success(data: ResponseModelUnit) {
                    dismissLoadingDialog()
                    // On success the screen finishes without setResult, so the caller receives the
                    // default RESULT_CANCELED. Other codes show the server's message, and a
                    // request failure only hides the loading dialog.
                    if (data.code == "0000") {
                        toast(this@ScheduleDetailActivity, "删除成功")
                        finish()
                    } else {
                        toast(this@ScheduleDetailActivity, data.message)
                    }
                }

                override fun failure(code: Int, message: String) {
                    dismissLoadingDialog()
                }

            })
        addDisposable(d)
    }

    private var confirmDialog: ScheduleConfirmDialog? = null
    private fun showDeleteDialog() {
        // The dialog is built on the first tap and reused afterwards; confirming starts the delete
        // request.
        if (confirmDialog == null) {
            ScheduleConfirmDialog.ScheduleDialogBuild(this).apply {
                setCancelText("取消")
                setContentText("是否要删除该日程")
                setConfirmListener(View.OnClickListener {
                    deleteSchedule()
                })
                confirmDialog = build()
            }
        }
        confirmDialog?.show()
    }

    /**
     * 授权
     * @param share String
     * @param readPeople List<CheckBean>
     */
    fun startShareActivity(share: String, readPeople: List<CheckBean>) {
        // Each call replaces the listener, so the button uses the share type and readers from the
        // latest load. The share screen opens with isEdit false under request code 0x12.
        tv_add_share.setOnClickListener {
            val intent = Intent(this, ShareActivity::class.java)
            intent.putExtra("isEdit", false)
            intent.putExtra("share", share)
            intent.putExtra("beans", Gson().toJson(readPeople))
            startActivityForResult(intent, 0x12)
        }
    }
}

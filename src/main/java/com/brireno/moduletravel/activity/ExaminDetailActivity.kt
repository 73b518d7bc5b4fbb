/*
 * Shows one audit record and, where allowed, lets the user approve or reject it. The companion
 * start method puts the record id and a list flag into the intent, and init reads them back and
 * calls loadDetail. loadDetail fetches the detail, and bindDetail fills the views, the contact
 * list and the change log. bindDetail also decides whether to show the approve and reject buttons
 * or a read-only status button. Tapping a button calls audit, which posts the decision and on
 * success locks the screen through updateStatus.
 */
package com.brireno.moduletravel.activity

import com.brireno.modulebase.net.ApiCode
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brireno.moduletravel.R
import app.resource.model.ResourceCategory
import app.resource.model.ResourceField
import app.resource.model.ResourceStatus
import app.travel.adapter.LinkManAdapter2
import app.travel.adapter.StringAdapter
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.ImageActivityV2
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduletravel.net.TravelDataManager
import com.brireno.moduletravel.net.data.examine.ExamineDetailData
import com.brireno.moduletravel.net.data.resource.LinkManData
import kotlinx.android.synthetic.main.activity_guide_detail_newpropose.*

class ExaminDetailActivity : BaseActivity() {

    // Created again on each bindDetail call, so it always holds the most recently loaded contact
    // list.
    private var linkManAdapter: LinkManAdapter2? = null
    private var changeAdapter: StringAdapter? = null
    // Set only in init from the "id" extra; audit reads it and does nothing while it is null or
    // empty.
    private var examineId: String? = null

    companion object {
        /**
         * The extra keys "id" and "type" must match the ones init reads, or the screen opens blank
         * or read-only.
         */
        fun start(context: Context, id: String, isList: Boolean) {
            context.startActivity(Intent(context, ExaminDetailActivity::class.java).apply {
                putExtra("id", id)
                putExtra("type", isList)
            })
        }
    }

    // Gates the approve and reject buttons in bindDetail; the buttons can appear only when this is
    // true.
    private var typeFlag: Boolean? = null

    override fun getLayoutID(): Int {

        return R.layout.activity_guide_detail_newpropose
    }

    override fun init() {
        examineId = intent.getStringExtra("id")
        // A missing extra defaults to true, so a caller that skips start still gets the buttons
        // whenever approvalStatus allows them.
        typeFlag = intent.getBooleanExtra("type", true)

        // Without an id nothing is requested, and the views keep their layout defaults.
        examineId?.apply {
            loadDetail(this)
        }

        titleBar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {

                finish()
            }
        })
    }

    private fun initAdapter(list: List<LinkManData>) {
        linkManAdapter = LinkManAdapter2(this, list)
        contactRv.layoutManager = LinearLayoutManager(this)
        contactRv.adapter = linkManAdapter
    }

    // Runs only after a successful audit. It removes both action buttons so the same decision
    // cannot be sent twice, and it shows a disabled button with the result.
    private fun updateStatus(status: Int) {
        refuseTv.visibility = View.GONE
        passTv.visibility = View.GONE

        statusBt.visibility = View.VISIBLE
        statusBt.isEnabled = false
        // Any status other than 2 is labelled as rejected, so audit(3) shows the rejected text.
        statusBt.text = if (status == 2) "已通过" else "已拒绝"
    }

    // status 2 approves, 3 rejects
    private fun audit(status: Int) {
        if (examineId.isNullOrEmpty()) return
        showLoadingDialog()
        // The job passed here comes from UserHelper's current main job, not from the loaded
        // detail.
        addDisposable(TravelDataManager.getInstance(this).auditResource(status, examineId!!, UserHelper.getInstance().mainJob)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<Any>>() {
                    override fun failure(errorCode: Int, errorMsg: String) {
                        // Other error codes close the dialog without any message to the user.
                        if (errorCode == ApiCode.INTERNAL_SERVER_ERROR || errorCode == ApiCode.NOT_FOUND) {
                            toast("服务器异常，请稍后在试")
                        }
                        dismissLoadingDialog()
                    }

                    override fun success(data: ResponseModel<Any>) {
                        dismissLoadingDialog()
                        // Both the code and the status flag must pass. A "0000" reply with status
                        // false still counts as a failure and shows the server message.
                        if (data.code == "0000" && data.status) {
                            toast("审核成功")
                            updateStatus(status)
                        } else {
                            toast("审核失败: ${data.message}")
                        }
                    }
                }
                ))
    }

    // Collects one line of text per change and shows them in examineChangeRv. Field edits come
    // first, then added, removed and updated contacts.
    private fun showChangeLog(data: ExamineDetailData) {
        val list = mutableListOf<String>()

        data.changeLogObj?.resList?.forEach {
            try {
                // valueOf matches the enum constant name and throws if no constant matches. The
                // catch then prints the raw field name instead of a label.
                val label = ResourceField.valueOf(it.field).label
                list.add("将${label} ${it.before}更改为${it.after}")
            } catch (e: Exception) {
                list.add("将${it.field} ${it.before}更改为${it.after}")
            }
        }

        data.changeLogObj?.linkManAddList?.forEach {
            if (!it.after.isNullOrEmpty()) {
                // Only the part before the first comma is shown; for example, "A,B" is listed as a
                // new contact "A".
                val split = it.after!!.split(",")
                if (split.isNotEmpty()) {
                    list.add("新增联系人${split[0]}")
                } else {
                    list.add("新增联系人${it.after}")
                }
            }
        }

        // Removed contacts read their name from before, because after is empty once a contact is
        // deleted.
        data.changeLogObj?.linkManDelList?.forEach {
            if (!it.before.isNullOrEmpty()) {
                val split = it.before!!.split(",")
                if (split.isNotEmpty()) {
                    list.add("删除联系人${split[0]}")
                } else {
                    list.add("删除联系人${it.before}")
                }
            }
        }

        data.changeLogObj?.linkManUpdateList?.forEach {
            // Unlike the field edits above, which match the enum name, this compares the field
            // key. An unknown key gives an empty label, not the raw field.
            val label = when (it.field) {
                ResourceField.Name.key -> {
                    ResourceField.Name.label
                }
                ResourceField.Job.key -> {
                    ResourceField.Job.label
                }
                ResourceField.Phone.key -> {
                    ResourceField.Phone.label
                }
                else -> ""
            }
            list.add("将联系人${label} ${it.before}更改为${it.after}")
        }

        changeAdapter = StringAdapter(this, list)
        examineChangeRv.layoutManager = LinearLayoutManager(this)
        examineChangeRv.adapter = changeAdapter
    }

    private fun loadDetail(id: String) {
        addDisposable(TravelDataManager.getInstance(this).getAuditDetail(id)
                .compose(RxSchedulers.compose())
                .subscribeWith(
                        object : ResponseCallBack<ResponseModel<ExamineDetailData>>() {
                            override fun success(data: ResponseModel<ExamineDetailData>) {
                                // A reply whose code is not "0000", or whose body is null, leaves
                                // the screen unfilled with no message to the user.
                                if (data.code == "0000") {
                                    data.body?.apply {
                                        bindDetail(this)
                                    }
                                }
                            }

                            override fun failure(errorCode: Int, errorMsg: String) {
                                // Load failures are only logged, so the user sees an empty screen.
                                L.i("--- $errorCode $errorMsg")
                            }
                        }
                ))
    }

    private fun bindDetail(b: ExamineDetailData) {
        resourcesNameTv.text = b.resourceName
        numberTv.text = b.socialCreditCode
        GlideImageLoader.displayImage(this, b.images, pictureIv)
        pictureIv.setOnClickListenerWithTrigger {
            // The viewer gets a one-item list, since the detail carries a single image value.
            ImageActivityV2.start(this, listOf(b.images))
        }

        // Type codes that match none of the three categories leave the type text empty.
        typeTv.text = when (b.type) {
            ResourceCategory.OneResource.code -> ResourceCategory.OneResource.label
            ResourceCategory.TwoResource.code -> ResourceCategory.TwoResource.label
            ResourceCategory.ThreeResource.code -> ResourceCategory.ThreeResource.label
            else -> ""
        }
        propertyTv.text = b.property
        industryTv.text = b.trade
        classifyTv.text = b.subdivide
        describeTv.text = b.description
        progressTv.text = b.progress
        areaTv.text = b.area
        suggestTv.text = b.advice
        scopeTv.text = b.resRange
        archivesTv.text = b.appeal
        incomeTv.text = b.earnings

        // The change log is built only for update records, and the application and reason rows are
        // shown only for view records.
        if (b.status == ResourceStatus.NewInt.code) {
            examineTypeTv.text = ResourceStatus.NewInt.label
        } else if (b.status == ResourceStatus.UpDateInt.code) {
            examineTypeTv.text = ResourceStatus.UpDateInt.label
            examineChangeRv.visibility = View.VISIBLE
            showChangeLog(b)
        } else if (b.status == ResourceStatus.ViewInt.code) {
            examineTypeTv.text = ResourceStatus.ViewInt.label
            applicationLl.visibility = View.VISIBLE
            reasonLl.visibility = View.VISIBLE
            reasonTv.text = b.reason
            examineApplicationTv.text = b.projectName
        }

        // The project name is set for every status, but its row is made visible only in the view
        // branch above.
        examineApplicationTv.text = b.projectName

        // View records show the applicant's details, and every other status shows the inputor's
        // details.
        val isGuide = b.status == ResourceStatus.ViewInt.code
        if (isGuide) {
            if (b.applyJob.isEmpty()) {
                // INVISIBLE keeps the row's space in the layout, so the other applicant lines stay
                // where they are when there is no job title.
                applicantPositionTv.visibility = View.INVISIBLE
            } else {
                applicantPositionTv.text = b.applyJob
            }
            applicantNameTv.text = b.applyName
            applicantCompanyTv.text = b.applyCompany
            applicantCodeTv.text = b.applyCode
        } else {
            if (b.inputorJob.isEmpty()) {
                applicantPositionTv.visibility = View.INVISIBLE
            } else {
                applicantPositionTv.text = b.inputorJob
            }
            applicantNameTv.text = b.inputorName
            applicantCompanyTv.text = b.inputorCompany
            applicantCodeTv.text = b.inputorCode
        }

        initAdapter(b.linkman)
        typeFlag?.apply {
            // A null approvalStatus is treated as an empty string, which falls to the read-only
            // branch.
            if (this && (b.approvalStatus ?: "") == "1") {
                refuseTv.visibility = View.VISIBLE
                passTv.visibility = View.VISIBLE
                refuseTv.setOnClickListenerWithTrigger {
                    // The trigger listener wraps the click, and audit itself returns early if
                    // there is no id.
                    audit(3)
                }
                passTv.setOnClickListenerWithTrigger {
                    audit(2)
                }
            } else {
                statusBt.visibility = View.VISIBLE
                // An approvalStatus that matches none of the three codes shows the status button
                // with empty text.
                statusBt.text = when (b.approvalStatus) {
                    ResourceStatus.PassInt.code -> ResourceStatus.PassInt.label
                    ResourceStatus.RefusedInt.code -> ResourceStatus.RefusedInt.label
                    ResourceStatus.PendingInt.code -> ResourceStatus.PendingInt.label
                    else -> ""
                }
            }
        }
    }
}

/*
 * Shows the detail of one resource, fetched by the id passed in the launching Intent, and lets a
 * user who lacks access apply to see more of it. init reads the id, loadResourceInfo fetches the
 * record, and bindResourceInfo fills the views. It then shows one of two things: the archive
 * section, with contacts, usage records and an audit sentence, or the application form. The
 * project row loads the manager list lazily on first tap and opens a two-level city/project
 * picker, whose choice is stored in projectId. submitApply needs both a typed reason and that
 * projectId before it posts a JSON application, and it locks the form once the server accepts it.
 */
package com.brireno.moduletravel.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.ImageActivityV2
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.dialog.ConfirmDialog
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.moduletravel.R
import app.travel.adapter.LinkManAdapter2
import app.travel.adapter.UsageRecordAdapter
import app.resource.model.ResourceCategory
import com.brireno.moduletravel.net.TravelDataManager
import com.brireno.moduletravel.net.data.manager.ManagerData
import com.brireno.moduletravel.net.data.manager.ProjectData
import com.brireno.moduletravel.net.data.resource.LinkManData
import com.brireno.moduletravel.net.data.resource.ResourceInfoData
import com.brireno.moduletravel.net.data.resource.UsageRecordData
import app.travel.data.ProvinceDataLoader
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Screen state is kept in fields. resourceId comes from the Intent, projectId is set only by a
 * picker selection, and managers is cached after the first successful project-list load so later
 * taps reuse it.
 */
class SearchDetailActivity : BaseActivity() {

    private var resourceId: String? = null
    private var projectId: String? = null
    private var pickerView: OptionsPickerView<Any>? = null
    private var managers: List<ManagerData>? = null
    private var contactAdapter: LinkManAdapter2? = null
    private var recordAdapter: UsageRecordAdapter? = null

    override fun getLayoutID(): Int = R.layout.activity_search_detail

    override fun init() {
        // The "id" key matches the one written by Launcher.start. If the id is missing or empty,
        // nothing is fetched and the views keep their layout defaults.
        resourceId = intent.getStringExtra("id")
        if (!resourceId.isNullOrEmpty()) {
            loadResourceInfo(resourceId!!)
        }

        findViewById<RelativeLayout>(R.id.projectRl).setOnClickListenerWithTrigger {
            // The first tap fetches managers, and that request opens the picker itself on success.
            // If the load failed or returned an empty list, the next tap fetches again.
            if (managers.isNullOrEmpty()) {
                loadManagers()
            } else {
                showProjectPicker()
            }
        }

        findViewById<Button>(R.id.applyBt).setOnClickListenerWithTrigger {
            submitApply()
        }

        findViewById<TitleBar>(R.id.titleBar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }
        })
    }

    private fun loadResourceInfo(id: String) {
        val model = TravelDataManager.getInstance(this)
            .getResourceInfo(id)
            .compose(RxSchedulers.compose())

        val callback = object : ResponseCallBack<ResponseModel<ResourceInfoData>>() {
            override fun success(data: ResponseModel<ResourceInfoData>) {
                // Only code "0000" with a non-null body updates the screen. Any other code is
                // dropped silently.
                if (data.code == "0000") {
                    data.body?.let { bindResourceInfo(it) }
                }
            }

            override fun failure(code: Int, message: String) {
                // A network failure is only logged, so the page stays unfilled.
                L.i("--- $code $message")
            }
        }
        // The subscription starts first, and then the same callback is passed to the base
        // activity's addDisposable.
        model.subscribe(callback)
        addDisposable(callback)
    }

    private fun bindResourceInfo(info: ResourceInfoData) {
        findViewById<TextView>(R.id.resourcesNameTv).text = info.resourceName
        findViewById<TextView>(R.id.numberTv).text = info.socialCreditCode
        val images = info.images
        GlideImageLoader.displayImage(this, images, findViewById<ImageView>(R.id.pictureIv))
        findViewById<ImageView>(R.id.pictureIv).setOnClickListenerWithTrigger {
            ImageActivityV2.start(this, arrayListOf(info.images))
        }
        findViewById<TextView>(R.id.typeTv).text = ProvinceDataLoader.resolveResourceName(info.type)
        findViewById<TextView>(R.id.propertyTv).text = info.property
        findViewById<TextView>(R.id.industryTv).text = info.trade
        findViewById<TextView>(R.id.classifyTv).text = info.subdivide
        findViewById<TextView>(R.id.describeTv).text = info.description
        findViewById<TextView>(R.id.progressTv).text = info.progress
        findViewById<TextView>(R.id.areaTv).text = info.area
        findViewById<TextView>(R.id.scopeTv).text = info.resRange
        findViewById<TextView>(R.id.archivesTv).text = info.appeal
        findViewById<TextView>(R.id.suggestTv).text = info.advice
        findViewById<TextView>(R.id.incomeTv).text = info.earnings

        // hasRight picks the layout. With access, the extra section is shown and the application
        // form is hidden. Without access, the form is set up and its state depends on applyIng.
        if (info.hasRight) {
            findViewById<LinearLayout>(R.id.moreLl).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.examineLl).visibility = View.GONE
            showArchiveInfo(info)
        } else {
            findViewById<LinearLayout>(R.id.moreLl).visibility = View.GONE
            findViewById<EditText>(R.id.reasonEv).apply {
                // The reason field rejects emoji and caps input at 500 characters.
                filters = arrayOf(EmojiExcludeFilter(), InputFilter.LengthFilter(500))
            }
            if (info.applyIng == true) {
                findViewById<Button>(R.id.applyBt).apply {
                    // This branch runs only when applyIng is true, so this always disables the
                    // button, and it shows the in-review label.
                    isEnabled = info.applyIng != true
                    text = "审核中"
                }
                findViewById<LinearLayout>(R.id.examineLl).visibility = View.GONE
            } else {
                findViewById<Button>(R.id.applyBt).text = "申请查看"
                findViewById<LinearLayout>(R.id.examineLl).visibility = View.VISIBLE
            }
        }

        // This runs after either branch, so for the ThreeResource type the apply button is hidden
        // whatever the access state.
        if (info.type == ResourceCategory.ThreeResource.code) {
            findViewById<Button>(R.id.applyBt).visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showArchiveInfo(data: ResourceInfoData) {
        // Users with access never apply, so the button is hidden here as well.
        findViewById<Button>(R.id.applyBt).visibility = View.GONE

        // Each list is set up only when the server sends it. A null list leaves its RecyclerView
        // with no adapter.
        data.linkman?.let { setupContactList(it) }
        data.usageRecord?.let { setupRecordList(it) }

        data.archive?.let { archive ->
            val auditTime = TimeFomateUtils.TimeTOChinese(archive.auditTime, "yyyy-MM-dd")
            // The auditor's name goes into the sentence only when it is non-empty and the resource
            // is not ThreeResource. Otherwise the shorter clause is used.
            val auditorHint = if (!archive.auditorName.isNullOrEmpty() && data.type != ResourceCategory.ThreeResource.code) {
                "由${archive.auditorName}审核入库,"
            } else {
                "入库,"
            }
            // A null linkman or inputorName becomes an empty string. For example, an audit date of
            // 2020-03-05 with auditor Li gives a sentence that starts with that date and names Li
            // as the reviewer.
            findViewById<TextView>(R.id.archivesTv2).text = "本资源在$auditTime,${auditorHint}第一联系人:${archive.linkman ?: ""},维系责任人:${archive.inputorName ?: ""}"
        }
    }

    private fun setupContactList(list: List<LinkManData>) {
        contactAdapter = LinkManAdapter2(this, list).also {
            findViewById<RecyclerView>(R.id.contactRv).apply {
                layoutManager = LinearLayoutManager(this@SearchDetailActivity)
                adapter = it
            }
        }
    }

    private fun setupRecordList(list: List<UsageRecordData>) {
        recordAdapter = UsageRecordAdapter(this, list).also {
            findViewById<RecyclerView>(R.id.recordRv).apply {
                layoutManager = LinearLayoutManager(this@SearchDetailActivity)
                adapter = it
            }
        }
    }

    /**
     * The project list is downloaded once into managers, and then the picker is opened straight
     * away.
     */
    private fun loadManagers() {
        val model = TravelDataManager.getInstance(this)
            .getProjectList()
            .compose(RxSchedulers.compose())

        val callback = object : ResponseCallBack<ResponseModel<MutableList<ManagerData>>>() {
            override fun success(data: ResponseModel<MutableList<ManagerData>>) {
                if (data.code == "0000") {
                    data.body?.let {
                        managers = it
                        showProjectPicker()
                    }
                }
            }

            // The failure is ignored. managers stays null, so the next tap on the project row
            // tries again.
            override fun failure(code: Int, message: String) {}
        }
        model.subscribe(callback)
        addDisposable(callback)
    }

    private fun showProjectPicker() {
        val workManagers = managers?.filter { !it.projects.isNullOrEmpty() }
        // The picker cannot open until managers has loaded with at least one entry that has projects.
        if (workManagers.isNullOrEmpty()) return
        // workManagers already excludes managers with no projects, so this keeps exactly one list
        // per manager and the indices line up. For example, managers [A(a1,a2), B(none), C(c1)]
        // give workManagers [A,C] and projectOptions [[a1,a2],[c1]]. Choosing option1=1, option2=0
        // shows "C's city - c1" and stores c1's id.
        val projectOptions = workManagers.mapNotNull { it.projects?.takeIf { list -> list.isNotEmpty() } }
        // The picker is built only once. Later taps reopen the same instance, with the options
        // captured when it was first built.
        if (pickerView == null) {
            val builder = OptionsPickerBuilder(this) { option1, option2, _, _ ->
                val cityName = workManagers[option1].city
                val projectName = projectOptions[option1][option2].name
                projectId = projectOptions[option1][option2].id
                findViewById<TextView>(R.id.projectTv).text = "$cityName - $projectName"
            }.apply {
                setTitleText("")
                setCancelText("取消")
                setSubmitText("确定")
                setSubmitColor(Color.parseColor("#4FB395"))
                setCancelColor(Color.parseColor("#4FB395"))
                setTitleColor(Color.parseColor("#E0E0E0"))
                // The picker opens on the first city and its first project.
                setSelectOptions(0, 0)
                setBackgroundId(-1)
                setTitleBgColor(-1)
                setOutSideCancelable(true)
                setOutSideColor(Color.argb(50, 51, 51, 51))
            }
            pickerView = builder.build()
            pickerView?.setPicker(workManagers as ArrayList<Any>, projectOptions)
        }
        pickerView?.show()
    }

    private fun submitApply() {
        // Checks run in this order: reason first, then project. The loading dialog appears only
        // after both pass.
        val reason = findViewById<EditText>(R.id.reasonEv).text.toString().trim()
        if (reason.isEmpty()) {
            toast(this, "请填写理由")
            return
        }
        if (projectId.isNullOrEmpty()) {
            toast(this, "请选择项目")
            return
        }
        showLoadingDialog()

        val payload = JsonObject().apply {
            // projectId has already been checked as non-empty, so only resourceId can fall back to
            // an empty string here.
            addProperty("resourceId", resourceId ?: "")
            addProperty("projectId", projectId ?: "")
            addProperty("reason", reason)
            addProperty("applyJob", UserHelper.getInstance().mainJob)
            // applyCompany is sent only when the user's city is non-empty. mainJob is always sent.
            if (UserHelper.getInstance().city.isNotEmpty()) {
                addProperty("applyCompany", UserHelper.getInstance().city)
            }
        }
        // This uses OkHttp 3's create(MediaType, String) to send the Gson object as a JSON body.
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), payload.toString())
        val model = TravelDataManager.getInstance(this)
            .applyResource(body)
            .compose(RxSchedulers.compose())

        val callback = object : ResponseCallBack<ResponseModel<Any>>() {
            override fun success(data: ResponseModel<Any>) {
                // The loading dialog is dismissed on both the success and failure paths.
                dismissLoadingDialog()
                // Success needs both code "0000" and a true status. Any other answer closes the
                // loader with no message.
                if (data.code == "0000" && data.status) {
                    toast(this@SearchDetailActivity, "申请成功")
                    // Locking the reason field, the button and the project row stops a second
                    // application from being sent from this screen.
                    findViewById<EditText>(R.id.reasonEv).isEnabled = false
                    findViewById<Button>(R.id.applyBt).apply {
                        text = "审核中"
                        isEnabled = false
                    }
                    findViewById<RelativeLayout>(R.id.projectRl).isEnabled = false
                    // dialog is declared before it is assigned so the confirm action's lambda can
                    // refer to it and dismiss it.
                    var dialog: ConfirmDialog? = null
                    dialog = ConfirmDialog.ConfirmDialogBuilder(this@SearchDetailActivity)
                        .setConfirmLabel("确定")
                        .setTitle("提交成功")
                        .setSubTitle("已成功提交申请，审核通过后将对您开放更多档案信息")
                        .setOnRightAction { dialog?.dismiss() }
                        .create()
                    dialog?.show()
                }
            }

            override fun failure(code: Int, message: String) {
                dismissLoadingDialog()
                // Unlike the detail load, a failed application shows the code and message to the
                // user.
                toast(this@SearchDetailActivity, "$code $message")
                L.i("--- $code $message")
            }
        }
        model.subscribe(callback)
        addDisposable(callback)
    }

    /**
     * Use start to open this screen. It puts the resource id under the "id" key that init reads.
     */
    companion object Launcher {
        fun start(context: Context, id: String) {
            val intent = Intent(context, SearchDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}

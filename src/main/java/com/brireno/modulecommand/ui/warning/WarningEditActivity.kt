/*
 * Collects a new warning from text input, person pickers, a project picker, a level and source
 * chooser and local file attachments, then posts it as JSON. Picker screens report back through
 * onActivityResult, which fills the shared lists and fields that the adapters display and that
 * validateAndSubmit checks later. Submitting validates the form, shows a loading dialog, then
 * either uploads the attachments first and posts once every upload has reported a url, or posts at
 * once when there are none. The JSON is built on a background dispatcher inside the activity's
 * MainScope, which onDestroy cancels.
 */
package com.brireno.modulecommand.ui.warning

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.document.OssHelperV2
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.dialog.BottomConfirmDialog
import com.brireno.modulebase.view.dialog.ConfirmDialog
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.CommandDataManager
import com.brireno.modulecommand.net.data.warning.FileBean
import com.brireno.modulecommand.ui.task.PersonAdapter
import com.brireno.modulecommand.ui.task.TaskPersonEditActivity
import com.brireno.modulecommand.ui.warning.adapter.FileAdapter
import com.brireno.modulecommand.ui.warning.adapter.LabelAdapter
import com.brireno.modulerouter.provider.ProjectProvider
import com.brireno.modulerouter.provider.UserProvider
import com.tbruyelle.rxpermissions2.RxPermissions

import okhttp3.MediaType
import okhttp3.RequestBody

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.rosuh.filepicker.config.FilePickerManager

import org.json.JSONArray
import org.json.JSONObject

/**
 * 新增预警页面
 */
class WarningEditActivity : BaseActivity(), CoroutineScope {

    /**
     * Local files picked for attachment, in pick order. New picks are appended, so picking the
     * same file twice adds it twice.
     */
    private val fileBeans = mutableListOf<FileBean>()
    /**
     * Upload urls collected by uploadFiles. commitData pairs them with fileBeans by index, so
     * entry i is taken as the url of fileBeans[i].
     */
    private val fileUrls = mutableListOf<String>()
    /**
     * Rebuilt together with sourceNames on each project result (request 200) from the comma-split
     * parts plus a trailing "400" entry.
     */
    private val sourceCodes = mutableListOf<String>()
    /**
     * Rows offered by showSourceDialog, which refuses to open while this list is empty, that is,
     * before any project result.
     */
    private val sourceNames = mutableListOf<String>()

    private val responsibleBeans = mutableListOf<CheckBean>() //已选负责人
    private val participateBeans = mutableListOf<CheckBean>() //已选参与人
    /**
     * Both adapters get the same list instances that onActivityResult clears and refills, so
     * notifyDataSetChanged is enough to refresh them.
     */
    private var executorAdapter: PersonAdapter? = null
    private var participateAdapter: PersonAdapter? = null

    /**
     * These six fields are set only by a project result. An empty orgCode is the "no project
     * chosen" test in validateAndSubmit, and all six are sent unchanged by commitData.
     */
    private var orgCode: String? = null
    private var orgName: String? = null
    private var proStageCode: String? = null
    private var proStageName: String? = null
    private var projCode: String? = null
    private var projName: String? = null
    /**
     * One-based position of the picked level row as a string: "1" for 重大, "2" for 危机. Validation
     * does not require it.
     */
    private var mLevel: String? = null
    /**
     * Holds the chosen display text from sourceNames, not an entry of sourceCodes.
     */
    private var source: String? = null

    private var fileAdapter: FileAdapter? = null

    /**
     * Created on the first upload and reused on later attempts.
     */
    private var ossHelper: OssHelperV2? = null
    private val coroutineScope = MainScope()

    /**
     * Exposes the MainScope context, so the bare launch in commitData runs in this scope and is
     * cancelled by onDestroy.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    override fun getLayoutID(): Int = R.layout.activity_warning_edit

    override fun init() {
        findViewById<TitleBar>(R.id.title_bar)
                .setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
                    override fun onLeftImageClicked() {
                        super.onLeftImageClicked()
                        // The title bar back arrow goes through the same exit confirmation as the
                        // system back key.
                        onBackPressed()
                    }
                })

        //-- 增加附件
        findViewById<ImageView>(R.id.iv_add_file).setOnClickListener {
            requestPermissionAndPickFile()
        }

        //--添加负责人
        findViewById<TextView>(R.id.tv_add_executor).setOnClickListenerWithTrigger {
            // For the responsible picker, the current responsible ids go as the last argument and
            // the participant ids as the one before it. The participant picker below swaps the two
            // lists. This result returns with request code 100.
            val checkBeans = mutableListOf<String>()
            val selectBeans = mutableListOf<String>()

            responsibleBeans.forEach {
                selectBeans.add(it.id)
            }

            participateBeans.forEach {
                checkBeans.add(it.id)
            }

            val userProvider = ARouter.getInstance().navigation(UserProvider::class.java)
            userProvider?.choosePerson(this, 999, 100, checkBeans, selectBeans)
        }

        //-- 添加参与人
        findViewById<TextView>(R.id.tv_add_participate).setOnClickListenerWithTrigger {
            val checkBeans = mutableListOf<String>()
            val selectBeans = mutableListOf<String>()
            participateBeans.forEach {
                selectBeans.add(it.id)
            }
            responsibleBeans.forEach {
                checkBeans.add(it.id)
            }

            val userProvider = ARouter.getInstance().navigation(UserProvider::class.java)
            // This result returns with request code 103, which onActivityResult treats as
            // participants.
            userProvider?.choosePerson(this, 999, 103, checkBeans, selectBeans)
        }

        executorAdapter = PersonAdapter(this, responsibleBeans, object : PersonAdapter.OnMoreClickListener {
            override fun onMoreClick() {
                val selectUsers = mutableListOf<String>()
                participateBeans.forEach {
                    selectUsers.add(it.id)
                }
                // Opens the full editor with request code 10, which onActivityResult handles the
                // same way as 100.
                TaskPersonEditActivity.start(this@WarningEditActivity, "选择负责人", responsibleBeans, selectUsers, 10)
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.executorRv)
        // Seven people per row.
        recyclerView.layoutManager = GridLayoutManager(this, 7)
        recyclerView.adapter = executorAdapter

        participateAdapter = PersonAdapter(this, participateBeans, object : PersonAdapter.OnMoreClickListener {
            override fun onMoreClick() {
                val selectUsers = mutableListOf<String>()
                responsibleBeans.forEach {
                    selectUsers.add(it.id)
                }
                // Request code 20 is handled the same way as 103.
                TaskPersonEditActivity.start(this@WarningEditActivity, "选择参与人", participateBeans, selectUsers, 20)
            }
        })
        val participateRecyclerView = findViewById<RecyclerView>(R.id.executorRv1)
        participateRecyclerView.layoutManager = GridLayoutManager(this, 7)
        participateRecyclerView.adapter = participateAdapter

        //-- 附件列表
        val rvFiles = findViewById<RecyclerView>(R.id.fileRv)
        // Scrolling is left to the enclosing layout, so the attachment list does not scroll on its
        // own.
        rvFiles.isNestedScrollingEnabled = false
        fileAdapter = FileAdapter(this, fileBeans, true)
        rvFiles.layoutManager = LinearLayoutManager(this)
        rvFiles.adapter = fileAdapter

        findViewById<TextView>(R.id.cityTv).setOnClickListenerWithTrigger {
            // City, project and stage all open the same picker with code 200, because one result
            // sets all three.
            val projectProvider = ARouter.getInstance().navigation(ProjectProvider::class.java)
            projectProvider?.chooseProject(this, 200)
        }

        findViewById<TextView>(R.id.projectTv).setOnClickListenerWithTrigger {
            val projectProvider = ARouter.getInstance().navigation(ProjectProvider::class.java)
            projectProvider?.chooseProject(this, 200)
        }

        findViewById<TextView>(R.id.stageTv).setOnClickListenerWithTrigger {
            val projectProvider = ARouter.getInstance().navigation(ProjectProvider::class.java)
            projectProvider?.chooseProject(this, 200)
        }

        findViewById<TextView>(R.id.levelTv).setOnClickListenerWithTrigger {
            showLevelDialog()
        }

        findViewById<TextView>(R.id.resourceTv).setOnClickListenerWithTrigger {
            showSourceDialog()
        }

        //--提交
        findViewById<TextView>(R.id.btn_commit).setOnClickListenerWithTrigger {
            validateAndSubmit()
        }

        //--折叠与展开附件
        findViewById<ImageView>(R.id.iv_span_file).setOnClickListenerWithTrigger {
            // Toggles the attachment list between shown and hidden and swaps the arrow icon to
            // match.
            if (rvFiles.visibility == View.VISIBLE) {
                rvFiles.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_span_file).setImageResource(R.drawable.jztxa_ic_gg_do)
            } else {
                rvFiles.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_span_file).setImageResource(R.drawable.jztxa_ic_span)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for every request code, so the previous
        // selection stays.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {

                //负责人
                100, 10 -> {
                    if (data != null) {
                        // The "beans" extra is a JSON array of CheckBean. An empty string leaves
                        // beans empty, so the responsible list ends up cleared.
                        val beanStr = data.getStringExtra("beans")
                        var beans: MutableList<CheckBean> = mutableListOf()
                        if (beanStr.isNotEmpty()) {
                            beans = Gson().fromJson<List<CheckBean>>(beanStr, object : TypeToken<MutableList<CheckBean>>() {

                            }.type) as MutableList<CheckBean>
                        }

                        // The list is replaced, not merged, because the returned list is the full
                        // new selection.
                        responsibleBeans.clear()
                        if (beans.isNotEmpty()) {
                            responsibleBeans.addAll(beans)
                        }
                        executorAdapter?.notifyDataSetChanged()
                    }
                }

                //参与人
                103, 20 -> {
                    if (data != null) {
                        val beanStr = data.getStringExtra("beans")
                        var beans: MutableList<CheckBean> = mutableListOf()
                        if (beanStr.isNotEmpty()) {
                            beans = Gson().fromJson<List<CheckBean>>(beanStr, object : TypeToken<MutableList<CheckBean>>() {

                            }.type) as MutableList<CheckBean>
                        }

                        // The list is replaced the same way as for responsibles, and an empty
                        // result clears all participants.
                        participateBeans.clear()
                        if (beans.isNotEmpty()) {
                            participateBeans.addAll(beans)
                        }
                        participateAdapter?.notifyDataSetChanged()
                    }
                }

                //文件
                104 -> {
                    // Any exception ends the loop without a message. Beans already added stay in
                    // fileBeans, and the adapter refresh below is skipped.
                    try {
                        val files = FilePickerManager.obtainData()
                        for (filePath in files) {
                            if (!filePath.isNullOrEmpty()) {
                                val file = File(filePath)
                                if (file.exists()) {
                                    // Example: "/sdcard/doc/report.pdf" gives the name
                                    // "report.pdf" and the format "pdf". A path with no dot yields
                                    // the whole path as its format.
                                    val fileName = filePath.substringAfterLast("/")
                                    val format = filePath.substringAfterLast(".")
                                    // The size is the file length in bytes at pick time.
                                    val fileBean = FileBean(filePath, format, File(filePath).length(), fileName)
                                    fileBeans.add(fileBean)
                                }
                            }
                        }
                        fileAdapter?.notifyDataSetChanged()
                    } catch (e: Exception) {

                    }
                }

                200 -> {
                    // Missing data or extras become empty strings. A null Intent with RESULT_OK
                    // therefore still overwrites the previous project fields with empty values.
                    val cCode = data?.getStringExtra("orgCode") ?: ""
                    val cCodes = data?.getStringExtra("orgCodes") ?: ""
                    val cName = data?.getStringExtra("orgNames") ?: ""
                    val oName = data?.getStringExtra("orgName") ?: ""
                    val sCode = data?.getStringExtra("proStageCode") ?: ""
                    val sName = data?.getStringExtra("proStageName") ?: ""
                    val pCode = data?.getStringExtra("projCode") ?: ""
                    val pName = data?.getStringExtra("projName") ?: ""

                    this.orgCode = cCode
                    this.orgName = oName
                    this.proStageCode = sCode
                    this.proStageName = sName
                    this.projCode = pCode
                    this.projName = pName

                    sourceCodes.clear()
                    sourceNames.clear()

                    // Example: orgCodes "C1,C2" gives ["C1","C2","400"]. An empty string splits
                    // into one empty entry, giving ["", "400"].
                    sourceCodes.addAll(cCodes.split(","))
                    sourceCodes.add("400")

                    sourceNames.addAll(cName.split(","))
                    sourceNames.add("400")

                    // Shows the project row, which is filled from the same result.
                    findViewById<LinearLayout>(R.id.projectLt).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.cityLabelTv).text = "城市公司"
                    findViewById<TextView>(R.id.cityTv).text = oName
                    findViewById<TextView>(R.id.projectTv).text = pName
                    findViewById<TextView>(R.id.stageTv).text = sName
                }
            }
        }
    }

    /**
     * If the read permission is denied, nothing happens. If it is granted, the file picker opens
     * and its result arrives as request 104.
     */
    private fun requestPermissionAndPickFile() {
        RxPermissions(this)
                .request(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted: Boolean -> if (granted) FilePickerManager.from(this).forResult(104) }
    }

    /**
     * Builds a fresh dialog and list on each tap. Picking a row sets the label and mLevel, then
     * closes the dialog.
     */
    @SuppressLint("InflateParams")
    private fun showLevelDialog() {
        val dialog = BottomConfirmDialog(this)
        val rv = LayoutInflater.from(this).inflate(R.layout.item_bottom_confirm, null) as RecyclerView

        val levelLists = mutableListOf<String>()
        levelLists.add("重大")
        levelLists.add("危机")

        val adapter = LabelAdapter(this, levelLists)
        adapter.setOnItemSelectedListener(object : LabelAdapter.OnItemSelectedListener {
            override fun onItemSelected(position: Int) {
                val tv = findViewById<TextView>(R.id.levelTv)
                tv.text = levelLists[position]
                // Example: tapping 危机 at position 1 stores "2".
                this@WarningEditActivity.mLevel = (position + 1).toString()
                dialog.dismiss()
            }
        })
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(this)

        val v = findViewById<TextView>(R.id.levelTv)
        dialog.showDialog(v, rv)
    }

    @SuppressLint("InflateParams")
    private fun showSourceDialog() {
        if (sourceNames.isEmpty()) {
            toast(this, "请先选择项目")
            return
        }
        val dialog = BottomConfirmDialog(this)
        val rv = LayoutInflater.from(this).inflate(R.layout.item_bottom_confirm, null) as RecyclerView
        val adapter = LabelAdapter(this, sourceNames)

        adapter.setOnItemSelectedListener(object : LabelAdapter.OnItemSelectedListener {
            override fun onItemSelected(position: Int) {
                val tv = findViewById<TextView>(R.id.resourceTv)
                tv.text = sourceNames[position]
                // Source is stored as the row text, for example "400" when the appended last row
                // is picked.
                this@WarningEditActivity.source = sourceNames[position]
                dialog.dismiss()
            }
        })

        // With more than 8 rows, the list height is fixed at 400dp converted with the screen
        // density, for example 1200 px at density 3.0. Shorter lists keep the inflated height.
        if (sourceNames.size > 8) {
            val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400f, resources.displayMetrics).toInt()
            val params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height)
            rv.layoutParams = params
        }

        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(this)

        val v = findViewById<TextView>(R.id.levelTv)
        dialog.showDialog(v, rv, false)
    }

    /**
     * 提交
     */
    private fun commitData() {
        // Runs in the activity scope, so it is cancelled if the screen is destroyed before the
        // response arrives.
        launch(Dispatchers.Main) {
            try {
                // The JSON is assembled on the Default dispatcher and handed back to the
                // main-dispatcher coroutine for the request and the UI updates.
                val body = withContext(Dispatchers.Default) {
                    val jsonObject = JSONObject().also {
                        it.put("name", findViewById<EditText>(R.id.titleEt).text.toString())
                        it.put("content", findViewById<EditText>(R.id.descEt).text.toString())
                        it.put("cityCode", orgCode)
                        it.put("cityName", orgName)
                        it.put("projectCode", projCode)
                        it.put("projectName", projName)
                        it.put("stageName", proStageName)
                        it.put("stageCode", proStageCode)
                        // org.json removes a key whose value is null, so an unset level is sent
                        // without a "level" key.
                        it.put("level", mLevel)
                        it.put("source", source)
                        it.put("isCommit", true)

                        val responsibilities = JSONArray()
                        responsibleBeans.forEach { bean ->
                            responsibilities.put(bean.id)
                        }

                        val participates = JSONArray()
                        participateBeans.forEach { bean ->
                            participates.put(bean.id)
                        }

                        it.put("responsibility", responsibilities)
                        it.put("participate", participates)

                        // Attachments are included only when there is exactly one url per file.
                        // With no files or a count mismatch, the "file" key is left out.
                        if (fileUrls.size > 0 && fileUrls.size == fileBeans.size) {
                            val array = JSONArray()
                            fileBeans.forEachIndexed { index, bean ->
                                val json = JSONObject()
                                json.put("type", bean.type)
                                json.put("name", bean.name)
                                json.put("size", bean.size)
                                json.put("url", fileUrls[index])
                                array.put(json)
                            }

                            it.put("file", array)
                        }
                    }
                    jsonObject
                }

                // The whole object is sent as a UTF-8 JSON body.
                val warningBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body.toString())
                val commandDataManager = CommandDataManager.getInstance(this@WarningEditActivity)
                val response = commandDataManager.addWarning(warningBody)

                // "0000" is the only response code treated as success. Any other code keeps the
                // form open so the user can retry.
                if (response.code == "0000") {
                    dismissLoadingDialog()
                    toast(this@WarningEditActivity, "创建成功")
                    // RESULT_OK is set before finish so the opening screen receives it.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    dismissLoadingDialog()
                    toast(this@WarningEditActivity, "创建失败")
                }
            } catch (e: Exception) {
                // Any exception during building or posting ends here, with the same failure toast
                // as a non-success code.
                dismissLoadingDialog()
                toast(this@WarningEditActivity, "创建失败")
            }
        }
    }

    private fun uploadFiles() {
        // Re-wraps each picked file as the upload bean type, carrying only its url and type.
        val files = mutableListOf<com.brireno.modulebase.utils.document.FileBean>()
        fileBeans.forEach {
            val bean = com.brireno.modulebase.utils.document.FileBean(it.url, it.type)
            files.add(bean)
        }

        if (ossHelper == null) {
            ossHelper = OssHelperV2(this)
        }

        // urls of an earlier attempt would never match the file count again
        fileUrls.clear()
        // Each onSuccess appends one url, and the post starts when the url count reaches the file
        // count. After onFailed, the loading dialog closes and no post is made.
        ossHelper?.upMultipleFileV2("warning", files, object : OssHelperV2.DownListener() {
            override fun onFailed(message: String?) {
                dismissLoadingDialog()
                toast(this@WarningEditActivity, message ?: "上传文件失败")
            }

            override fun onSuccess(url: String) {
                fileUrls.add(url)
                if (fileUrls.size == fileBeans.size) {
                    commitData()
                }
            }
        })
    }

    /**
     * Checks run in on-screen order, and only the first failing one shows a toast. Level is not
     * checked.
     */
    private fun validateAndSubmit() {
        val warnName = this.findViewById<EditText>(R.id.titleEt).text.toString()
        // Whitespace-only input counts as empty.
        if (warnName.trim().isEmpty()) {
            toast(this, "请输入事件名称")
            return
        }

        val warnContent = this.findViewById<EditText>(R.id.descEt).text.toString()
        if (warnContent.trim().isEmpty()) {
            toast(this, "请输入事件内容")
            return
        }

        // orgCode is set only by a project result, so it stands for "project chosen".
        if (orgCode.isNullOrEmpty()) {
            toast(this, "请选择项目")
            return
        }

        if (source.isNullOrEmpty()) {
            toast(this, "请选择预警来源")
            return
        }

        if (responsibleBeans.isEmpty()) {
            toast(this, "请选择负责人")
            return
        }

        if (participateBeans.isEmpty()) {
            toast(this, "请选择参与人")
            return
        }

        // The loading dialog is closed by commitData or by an upload failure, not here.
        showLoadingDialog()
        if (fileBeans.isNotEmpty()) {
            uploadFiles()
        } else {
            commitData()
        }
    }

    override fun onBackPressed() {
        // Every back action shows this confirmation. Only the right-hand action closes the screen,
        // without saving.
        val builder = ConfirmDialog.ConfirmDialogBuilder(this)
        builder.setTitle("退出后内容将无法保存，\n确认退出？")
        builder.setOnRightAction(View.OnClickListener { finish() })
        builder.setConfirmLabel("确认")
        builder.setCancelLabel("取消")
        builder.create().show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops any pending commitData coroutine, so it cannot touch the UI
        // after destroy.
        coroutineScope.cancel()
    }
}

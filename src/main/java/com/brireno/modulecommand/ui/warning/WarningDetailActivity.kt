/*
 * Shows one warning task fetched by id, with its description, responsible people, participants,
 * attached files and a time-ordered progress log, and lets the user reply, add participants or
 * close the task. init wires the click handlers and calls loadDetail. On a "0000" response
 * loadDetail hands the body to showDetail, which stores it in detailBean and ends by calling
 * renderProgress, which rebuilds the log from that field. A reply goes through a feedback dialog:
 * attached files are uploaded first, their URLs collect in uploadedUrls beside selectedFiles, and
 * replayTask sends everything once both lists are the same size. Each successful change calls
 * loadDetail again, so the screen re-reads server state.
 */
package com.brireno.modulecommand.ui.warning

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.document.OssHelperV2
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.dialog.ConfirmDialog
import com.brireno.modulecommand.R
import com.brireno.modulecommand.dialog.WarningFeedbackDialog
import com.brireno.modulecommand.net.CommandDataManager
import com.brireno.modulecommand.net.data.warning.FileBean
import com.brireno.modulecommand.net.data.warning.WarningDetailBean
import com.brireno.modulecommand.net.data.warning.WarningProgressBean
import com.brireno.modulecommand.ui.warning.adapter.FileAdapter
import com.brireno.modulerouter.provider.UserProvider
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import me.rosuh.filepicker.config.FilePickerManager
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.coroutines.CoroutineContext

/**
 * The activity is its own CoroutineScope backed by a MainScope, so each bare launch runs on the
 * main thread and is cancelled when onDestroy cancels that scope.
 */
class WarningDetailActivity : BaseActivity(), CoroutineScope {
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    /**
     * Read from the "id" extra that start puts; it stays empty if the extra is missing and is sent
     * unchanged in every request.
     */
    private var taskId = ""
    /**
     * Shared by reference with fileAdapter and getFileBeans; showDetail clears and refills it in
     * place and then notifies, so the list object must never be swapped for a new one.
     */
    private val fileList = mutableListOf<FileBean>()
    private lateinit var fileAdapter: FileAdapter
    private var feedbackDialog: WarningFeedbackDialog? = null
    /**
     * selectedFiles and uploadedUrls are paired by index in replayTask, and upload completion is
     * detected when their sizes match; both are cleared at the start of each submit.
     */
    private val selectedFiles = mutableListOf<FileBean>()
    private val uploadedUrls = mutableListOf<String>()
    private var ossHelper: OssHelperV2? = null
    /**
     * Latest server response; null until the first load succeeds, which is why the handlers and
     * renderProgress reach it only through safe calls.
     */
    private var detailBean: WarningDetailBean? = null

    override fun getLayoutID(): Int {
        return R.layout.c_activity_warning_detail
    }

    override fun init() {

        var titleBar = findViewById<TitleBar>(R.id.title_bar)
        setTitleBarBackEnable(titleBar)
        taskId = intent.getStringExtra("id") ?: ""

        findViewById<RecyclerView>(R.id.fileRv).isNestedScrollingEnabled = false

        fileAdapter = FileAdapter(this, fileList)
        findViewById<RecyclerView>(R.id.fileRv).layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.fileRv).adapter = fileAdapter

        // Gathers the ids of current participants and responsible people for the chooser; the
        // result returns under request code 105 in onActivityResult and is passed to addPersons.
        // Before detailBean loads, the list is empty.
        findViewById<TextView>(R.id.addPersonTv).setOnClickListenerWithTrigger {
            val participantUserIds = mutableListOf<String>()
            detailBean?.participate?.forEach {
                participantUserIds.add(it.id)
            }
            detailBean?.responsibility?.forEach {
                participantUserIds.add(it.id)
            }

            val unChooseIds = mutableListOf<String>()
            ARouter.getInstance().navigation(UserProvider::class.java)?.choosePerson(
                this,
                999,
                105,
                participantUserIds,
                unChooseIds
            )
        }

        findViewById<TextView>(R.id.feedbackTv).setOnClickListenerWithTrigger {
            showFeedbackDialog()
        }

        findViewById<TextView>(R.id.closeTv).setOnClickListenerWithTrigger {
            showCloseConfirm()
        }

        findViewById<TextView>(R.id.filterTv).setOnClickListenerWithTrigger {
            // The selected state doubles as the filter flag that renderProgress reads; the log is
            // built by hand rather than through an adapter, so it must be redrawn after each
            // toggle.
            findViewById<TextView>(R.id.filterTv).isSelected = !findViewById<TextView>(R.id.filterTv).isSelected
            renderProgress()
        }

        findViewById<ImageView>(R.id.arrow).setOnClickListenerWithTrigger {
            // Collapses or expands the task file list and swaps the arrow icon to match.
            if (findViewById<RecyclerView>(R.id.fileRv).visibility == View.VISIBLE) {
                findViewById<RecyclerView>(R.id.fileRv).visibility = View.GONE
                findViewById<ImageView>(R.id.arrow).setImageResource(R.drawable.c_arrow_close)
            } else {
                findViewById<RecyclerView>(R.id.fileRv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.arrow).setImageResource(R.drawable.c_arrow_up)
            }
        }

        loadDetail()
    }

    /**
     * Wraps each img tag in a paragraph element, e.g. "a<img src=x>b" becomes "a<p><img
     * src=x></p>b". Null or empty input gives "", text without "img" is returned as is, and any
     * exception falls back to the input. An identical tag that occurs twice is matched twice, and
     * since replace hits every copy, each copy is wrapped twice.
     */
    private fun convertImagesToParagraphs(htmlString: String?): String {
        if (htmlString.isNullOrEmpty()) return ""
        try {
            if (!htmlString.contains("img")) return htmlString

            // Non-greedy, so each match stops at the first ">" and covers exactly one tag.
            val tag = "<img.*?>"

            val pattern: Pattern = Pattern.compile(tag)
            val matcher: Matcher = pattern.matcher(htmlString)
            val imgUrls = mutableListOf<String>()
            while (matcher.find()) {
                val imgUrl = matcher.group()
                imgUrls.add(imgUrl)
            }
            var newInfos: String = htmlString
            imgUrls.forEach { s: String ->
                newInfos = newInfos.replace(s, "<p>$s</p>")
            }
            return newInfos
        } catch (e: Exception) {
        }
        return htmlString
    }

    /**
     * Clears the log container and inflates one row per progress entry, sorted by createDate
     * ascending. Index is taken over the full sorted list, so with the filter on, the header and
     * end markers appear only if the first or last entry is itself of type 1.
     */
    private fun renderProgress() {
        findViewById<LinearLayout>(R.id.log).removeAllViews()
        detailBean?.taskProgress?.sortedWith(ProgressTimeComparator())?.let {
            it.forEachIndexed { index, progressBean ->
                if (findViewById<TextView>(R.id.filterTv).isSelected && progressBean.type != 1) {
                    // filter on: only entries of type 1 are shown
                } else {
                    val itemView = LayoutInflater.from(this)
                        .inflate(R.layout.c_adapter_progress_item, null)
                    // The first row shows the header; the last row shows the end marker only when
                    // status is 2, the state in which showDetail hides the tools. A single-entry
                    // log takes only the first branch, so it never shows the end marker.
                    if (index == 0) {
                        itemView.findViewById<View>(R.id.headerLt).visibility = View.VISIBLE
                    } else if (index == it.size - 1) {
                        if (detailBean?.status == 2) {
                            itemView.findViewById<View>(R.id.endTv).visibility =
                                View.VISIBLE
                        }
                    }
                    itemView.findViewById<TextView>(R.id.feedbackTimeTv).text =
                        TimeFomateUtils.formatTime(progressBean.createDate)

                    val role = itemView.findViewById<TextView>(R.id.deptNameTv)
                    val name = itemView.findViewById<TextView>(R.id.nameTv)
                    val userInfo = progressBean.userInfo
                    // Without userInfo both name and organization are blanked; with it, the
                    // organization label is hidden when orgName is null or empty.
                    if (userInfo != null) {
                        name.text = userInfo.name ?: ""
                        val roleName = userInfo.orgName
                        if (roleName.isNullOrEmpty()) {
                            role.visibility = View.GONE
                        } else {
                            role.visibility = View.VISIBLE
                            role.text = userInfo.orgName ?: ""
                        }
                    } else {
                        name.text = ""
                        role.text = ""
                    }

                    val tvContent = itemView.findViewById<HtmlTextView>(R.id.tvContent)

                    val view = itemView.findViewById<View>(R.id.contentLt)
                    val drawable = view.background
                    // mutate gives this row its own copy of the background so setting alpha to 51
                    // (0.2 of 255) does not change other views sharing the same drawable resource.
                    drawable.mutate().alpha = (0.2 * 255).toInt()

                    GlideImageLoader.displayCircleImage(
                        this,
                        progressBean.userInfo?.avatar ?: "",
                        itemView.findViewById(R.id.avatarIv),
                        R.drawable.ic_avatar
                    )

                    if (detailBean != null && !detailBean!!.ifClose) {
                        itemView.findViewById<ImageView>(R.id.icStatus).setImageResource(R.drawable.ic_warning)
                    } else {
                        itemView.findViewById<ImageView>(R.id.icStatus).setImageResource(R.drawable.ic_warning)
                    }

                    val mParttyRecycle =
                        itemView.findViewById<RecyclerView>(R.id.recyclerView)

                    // Each entry with files gets its own FileAdapter and layout manager; entries
                    // without files hide the list.
                    if (progressBean.file.isNullOrEmpty()) {
                        mParttyRecycle.visibility = View.GONE
                    } else {
                        val adapter = FileAdapter(this, progressBean.file, false)
                        mParttyRecycle.layoutManager =
                            androidx.recyclerview.widget.LinearLayoutManager(
                                this
                            )
                        mParttyRecycle.adapter = adapter
                        mParttyRecycle.isNestedScrollingEnabled = false
                        mParttyRecycle.visibility = View.VISIBLE
                    }
                    // Reply HTML is rendered after image wrapping, with images fetched over the
                    // network by HtmlHttpImageGetter.
                    tvContent.setHtml(
                        convertImagesToParagraphs(progressBean.reply),
                        HtmlHttpImageGetter(tvContent, null, true)
                    )
                    findViewById<LinearLayout>(R.id.log).addView(itemView)
                }
            }
        }
    }

    /**
     * Only a "0000" response with a non-null body reaches showDetail; other codes and any
     * exception are dropped silently, leaving whatever the screen already shows.
     */
    private fun loadDetail() {
        launch {
            try {
                CommandDataManager.getInstance(this@WarningDetailActivity).getWarningDetail(taskId).let {
                    if (it.code == "0000") {
                        it.body?.let {
                            showDetail(it)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Fills every header field from the response, then sets which tools are visible and the time
     * label according to status, and finally redraws the log.
     */
    private fun showDetail(info: WarningDetailBean) {
        detailBean = info
        findViewById<TextView>(R.id.titleTv).text = info.name
        findViewById<HtmlTextView>(R.id.expTv).setHtml(
            convertImagesToParagraphs(info.content),
            HtmlHttpImageGetter(findViewById<HtmlTextView>(R.id.expTv), null, true)
        )
        findViewById<TextView>(R.id.cityTv).text = info.cityName
        findViewById<TextView>(R.id.projectTv).text = info.projectName
        findViewById<TextView>(R.id.stageTv).text = info.stageName
        findViewById<TextView>(R.id.sourceTv).text = info.source
        findViewById<TextView>(R.id.creatorNameTv).text = "创建人：" + info.creator


        // Names are joined with "、" and the trailing separator is cut by substringBeforeLast:
        // names A and B build "A、B、" and show "A、B"; an empty or null list shows "".
        var lastIds = StringBuffer()
        info.responsibility?.forEach {
            lastIds.append(it.name + "、")
        }
        findViewById<TextView>(R.id.executorNameTv).text = lastIds.toString().substringBeforeLast("、")

        lastIds = StringBuffer()
        info.participate?.forEach {
            lastIds.append(it.name + "、")
        }
        findViewById<TextView>(R.id.participateNameTv).text = lastIds.toString().substringBeforeLast("、")

        fileList.clear()
        info.taskFile?.let {
            fileList.addAll(it)
        }
        fileAdapter.notifyDataSetChanged()

        // Status 2 hides the add and tool buttons and shows the total duration from createDate to
        // closeDate, set only when both dates exist; any other status shows the elapsed time from
        // creation to now.
        if (info.status == 2) {
            findViewById<TextView>(R.id.addPersonTv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.toolLt).visibility = View.GONE
            info.closeDate?.let { closeTime ->
                info.createDate?.let { createTime ->
                    findViewById<TextView>(R.id.dateLabelTv).text =
                        "任务共历时 " + TimeFomateUtils.getIntervalTimeString(
                            createTime,
                            closeTime
                        )
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.toolLt).visibility = View.VISIBLE
            findViewById<TextView>(R.id.addPersonTv).visibility = View.VISIBLE
            // Only the task creator sees the close button; for anyone else the separator next to
            // it is hidden as well.
            if (info.creatorId == UserHelper.getInstance().userId || info.creatorId == UserHelper.getInstance().userId) {
                findViewById<TextView>(R.id.closeTv).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.closeTv).visibility = View.GONE
                findViewById<View>(R.id.toolLine).visibility = View.GONE
            }

            info.createDate?.let { createTime ->
                findViewById<TextView>(R.id.dateLabelTv).text =
                    "已耗时 " + TimeFomateUtils.getIntervalTimeString(
                        createTime,
                        TimeFomateUtils.getNowTime()
                    )
            }
        }

        renderProgress()
    }

    /**
     * Sends {"taskId", "addUserList": [{"id", "name"}]} as JSON; a null or empty selection makes
     * no request. On success it reloads the detail so the new people appear.
     */
    private fun addPersons(beans: List<CheckBean>?) {
        if (beans.isNullOrEmpty()) return
        launch {
            try {
                val json = JSONObject()
                json.put("taskId", taskId)
                val array = JSONArray()
                beans.forEach {
                    val obj = JSONObject()
                    obj.put("id", it.id)
                    obj.put("name", it.name)
                    array.put(obj)
                }
                json.put("addUserList", array)
                val body =
                    RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())
                CommandDataManager.getInstance(this@WarningDetailActivity).addPerson(body).let {
                    if (it.code == "0000") {
                        toast("追加参与人成功")
                        loadDetail()
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Posts taskId and content, adding a file array only when every selected file has an uploaded
     * URL; otherwise the reply goes without files. The finally block dismisses the loading dialog
     * that onSubmit showed, whatever the outcome.
     */
    private fun replayTask(info: String) {
        launch {
            try {
                val json = JSONObject()
                json.put("taskId", taskId)
                json.put("content", info)

                if (uploadedUrls.size > 0) {
                    if (uploadedUrls.size == selectedFiles.size) {
                        val array = JSONArray()
                        for (i in selectedFiles.indices) {
                            val bean = selectedFiles[i]
                            val obj = JSONObject()
                            obj.put("type", bean.type)
                            obj.put("name", bean.name)
                            obj.put("size", bean.size)
                            // URL i is paired with selectedFiles[i], so the pairing follows the
                            // order in which onSuccess delivered the URLs.
                            obj.put("url", uploadedUrls[i])
                            array.put(obj)
                        }
                        json.put("file", array)
                    }
                }

                val body = RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    json.toString()
                )
                CommandDataManager.getInstance(this@WarningDetailActivity).replyWarning(body).let {
                    if (it.code == "0000") {
                        toast("回复成功")
                        loadDetail()
                    }
                }
            } catch (e: Exception) {

            } finally {
                dismissLoadingDialog()
            }
        }
    }

    /**
     * Called only after the confirm dialog; on success it reloads, and showDetail then hides the
     * tools for the closed state.
     */
    private fun closeTask() {
        launch {
            try {
                CommandDataManager.getInstance(this@WarningDetailActivity).closeWarning(taskId).let {
                    if (it.code == "0000") {
                        toast("任务已关闭")
                        loadDetail()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Asks for read-storage permission and opens the picker under request code 104, whose result
     * onActivityResult adds to the feedback dialog; a denial does nothing.
     */
    private fun openFilePicker() {
        RxPermissions(this)
            .request(Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted) {
                    FilePickerManager.from(this).forResult(104)
                }
            }
    }

    /**
     * Each call builds a new dialog and replaces the reference that onActivityResult feeds picked
     * files into. The dialog's onClose callback is what opens the file picker.
     */
    private fun showFeedbackDialog() {
        feedbackDialog = WarningFeedbackDialog(this)
        feedbackDialog?.showAt(findViewById<TextView>(R.id.feedbackTv))
        feedbackDialog?.feedbackListener = object : WarningFeedbackDialog.FeedbackListener {
            // The loading dialog shown here is dismissed either in replayTask's finally block or
            // in the upload failure callback.
            override fun onSubmit(info: String, files: List<FileBean>) {
                showLoadingDialog()

                selectedFiles.clear()
                uploadedUrls.clear()
                if (files.isNullOrEmpty()) {
                    replayTask(info)
                } else {
                    selectedFiles.addAll(files)
                    uploadFilesThenReply(info)
                }
            }

            override fun onClose() {
                openFilePicker()
            }
        }
    }

    /**
     * Converts each selected file into the upload helper's bean from its local url and type, and
     * reuses one OssHelperV2 created on first use. Each onSuccess adds one URL, and the reply is
     * sent when the count reaches the number of selected files. On failure a message is shown, the
     * loading dialog is dismissed and no reply is sent.
     */
    private fun uploadFilesThenReply(info: String) {
        val fileBeans = mutableListOf<com.brireno.modulebase.utils.document.FileBean>()
        selectedFiles.forEach {
            fileBeans.add(com.brireno.modulebase.utils.document.FileBean(it.url, it.type))
        }
        var url = ""
        if (ossHelper == null) {
            ossHelper = OssHelperV2(this)
        }
        ossHelper?.let {
            it.upMultipleFileV2("warning", fileBeans, object : OssHelperV2.DownListener() {
                override fun onFailed(msg: String?) {
                    toast(msg ?: "上传文件失败")
                    dismissLoadingDialog()
                }

                override fun onSuccess(urls: String) {
                    url = urls
                    uploadedUrls.add(url)
                    if (uploadedUrls.size == selectedFiles.size) {
                        replayTask(info)
                    }
                }
            })
        }
    }

    /**
     * Confirm dialog whose right action calls closeTask.
     */
    private fun showCloseConfirm() {
        val builder = ConfirmDialog.ConfirmDialogBuilder(this)
        builder.setTitle("是否确认关闭任务？")
        builder.setOnRightAction {
            //关闭任务
            closeTask()
        }
        builder.setConfirmLabel("确认")
        builder.setCancelLabel("取消")
        builder.create().show()
    }

    /**
     * Returns the live list backing the task file adapter, not a copy.
     */
    fun getFileBeans(): MutableList<FileBean> {
        return fileList
    }

    companion object {
        /**
         * Starts the screen with the task id in the "id" extra that init reads.
         */
        fun start(context: Context, id: String) {
            val starter = Intent(context, WarningDetailActivity::class.java)
                .putExtra("id", id)
            context.startActivity(starter)
        }
    }

    /**
     * Ascending by createDate; compareValues orders null before any value, so entries without a
     * date come first.
     */
    class ProgressTimeComparator : Comparator<WarningProgressBean> {
        override fun compare(o1: WarningProgressBean, o2: WarningProgressBean): Int {
            return compareValues(o1.createDate, o2.createDate)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK results are handled. Code 104 passes the picked files to the current
        // feedback dialog, if there is one. Code 105 parses the "beans" JSON extra with Gson into
        // a CheckBean list.
        if (resultCode == RESULT_OK) {
            if (requestCode == 104) {
                try {
                    val files = FilePickerManager.obtainData()
                    feedbackDialog?.addFiles(files)
                } catch (e: Exception) {

                }
            } else if (requestCode == 105) {
                data?.let {
                    try {
                        val json = it.getStringExtra("beans")
                        var beans = mutableListOf<CheckBean>()
                        // A missing extra makes json!! throw, which is caught and logged; an empty
                        // string leaves the list empty, so addPersons returns without a request.
                        if (json!!.isNotEmpty()) {
                            val gson = Gson()
                            val dogBeanType = object : TypeToken<MutableList<CheckBean>>() {}.type

                            beans = gson.fromJson(json, dogBeanType)
                        }
                        addPersons(beans)
                    } catch (e: Exception) {
                        L.i(e.toString())
                    }
                }
            }
        }
    }

    /**
     * Cancelling the scope stops requests still in flight, so their callbacks do not touch a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.cancel()
    }
}

/*
 * Collects a task description, optional title, urgency level, executors, copied persons and up to
 * nine photos, then posts them as one JSON body to CommandDataManager.assignTask. The init method
 * wires every button, and onActivityResult writes the person-picker and photo results back into
 * the shared lists that the adapters display. Submitting first runs validateInput and shows a
 * loading dialog. If photos are present, uploadImagesThenSubmit uploads them to OSS and calls
 * submitTask only once every file has returned a URL. The companion start helpers can preload one
 * photo path, one executor or a warning message id through intent extras.
 */
package com.brireno.modulecommand.ui.task

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.PhotoAdapter
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.PhotoUtil
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.document.OssHelperV2
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.dialog.ConfirmDialog
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.modulecommand.R
import com.brireno.modulecommand.dialog.ActivityPopup
import com.brireno.modulecommand.net.CommandDataManager
import com.brireno.modulerouter.provider.UserProvider

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

class TaskDispatchActivity : BaseActivity() {

    /**
     * Built in init over filePaths with a limit of nine, so adding and removing photos in the grid
     * act on the same list that the upload reads.
     */
    private var photoAdapter: PhotoAdapter? = null
    private var executorAdapter: PersonAdapter? = null
    private var relatedPersonAdapter: PersonAdapter? = null
    /**
     * Created lazily by showPhotoChooser and used again in onActivityResult to read camera and
     * album results, so those branches do nothing if it was never created.
     */
    private var photoUtil: PhotoUtil? = null
    /**
     * Created lazily on the first upload, and cancelled in onDestroy so pending uploads stop with
     * the screen.
     */
    private var ossHelper: OssHelperV2? = null

    /**
     * Shared by executorAdapter, the picker id lists and submitTask, so changes must be followed
     * by executorAdapter.notifyDataSetChanged.
     */
    private val executors: MutableList<CheckBean> = ArrayList()
    private val ccPersons: MutableList<CheckBean> = ArrayList()
    /**
     * Local paths of the chosen photos, and imagesUrl holds the uploaded URLs; their sizes are
     * compared to detect that every upload has finished.
     */
    private var filePaths: MutableList<String> = ArrayList()
    private var imagesUrl: MutableList<String> = ArrayList()

    /**
     * The description and executor checks are repeated here because the upload callback also calls
     * this method, not only the commit button.
     */
    private fun submitTask() {
        val description = findViewById<EditText>(R.id.taskDescEt).text.toString()
        if (TextUtils.isEmpty(description)) {
            toast("请输入任务描述")
            return
        }

        if (executors.isEmpty()) {
            toast("请选择执行人")
            return
        }

        // Builds the request body from the current views and lists. The cc, title and images keys
        // are added only when they have content.
        val json = JSONObject()
        val taskExecutor = ArrayList<String>()
        executors.forEach { taskExecutor.add(it.id) }
        val executorArray = JSONArray()
        executors.forEach { executorArray.put(it.id) }
        json.put("executors", executorArray)

        if (ccPersons.isNotEmpty()) {
            val ccArray = JSONArray()
            ccPersons.forEach { ccArray.put(it.id) }
            json.put("cc", ccArray)
        }

        json.put("description", description)
        // Android's JSONObject.put drops the key when the value is null, so launches without a
        // warning id send no indexWarningMsgId.
        json.put("indexWarningMsgId", intent.getStringExtra("indexWarningMsgId"))

        val emergRadio = findViewById<RadioGroup>(R.id.levelRg).checkedRadioButtonId
        // Maps the checked radio button to a level: rb_high gives "2", rb_real gives "1", and
        // anything else, including the rb_common default set in init, gives "0".
        json.put("emerg", if (emergRadio == R.id.rb_high) "2" else if (emergRadio == R.id.rb_real) "1" else "0")

        val title = findViewById<EditText>(R.id.taskTitleEt).text.toString()
        if (!title.isNullOrBlank()) {
            json.put("title", title)
        }

        if (imagesUrl.isNotEmpty()) {
            val imageBuffer = StringBuffer()
            imagesUrl.forEach { imageBuffer.append(it).append(",") }
            // Joins the URLs with commas and strips the trailing comma, so ["a", "b"] becomes
            // "a,b,", which is trimmed to "a,b".
            json.put("images", if (imageBuffer.endsWith(",")) imageBuffer.substring(0, imageBuffer.length - 1) else imageBuffer.toString())
        }

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())
        val callback = object : ResponseCallBack<ResponseModelUnit>() {
            override fun success(data: ResponseModelUnit) {
                dismissLoadingDialog()
                // Any code other than "0000" counts as a failure, even when the HTTP call itself
                // succeeded.
                if (data.code == "0000") {
                    showSubmitSuccess()
                } else {
                    toast("数据提交失败")
                }
            }

            override fun failure(code: Int, message: String) {
                dismissLoadingDialog()
                toast("数据提交失败")
            }
        }
        CommandDataManager.instance(this).assignTask(body)
            .compose(RxSchedulers.compose())
            .subscribeWith(callback)
        // Registers the callback with the base class so the subscription is tied to this activity.
        addDisposable(callback)
    }

    /**
     * The left action only closes the screen, while the right action opens TaskListActivity with
     * false before closing, so the user lands in the task list.
     */
    private fun showSubmitSuccess() {
        val builder = ConfirmDialog.ConfirmDialogBuilder(this)
        builder.setTitle("任务指派成功，您可以在【我指派的】 任务中查看任进度情况~")
        builder.setOnLeftAction { finish() }
        builder.setOnRightAction {
            TaskListActivity.start(this, false)
            finish()
        }
        builder.setConfirmLabel("确认")
        builder.setCancelLabel("稍后")
        builder.create().show()
    }

    private fun showPhotoChooser() {
        val popup = ActivityPopup(this)
        popup.contentView.findViewById<View>(R.id.tv_camera).setOnClickListener {
            popup.dismiss()
            if (photoUtil == null) {
                photoUtil = PhotoUtil(this)
            }
            photoUtil?.playPhoto()
        }
        popup.contentView.findViewById<View>(R.id.tv_photo).setOnClickListener {
            popup.dismiss()
            if (photoUtil == null) {
                photoUtil = PhotoUtil(this)
            }
            // Asks for only the slots left under the nine-photo limit, for example 9 - 4 = 5 when
            // four photos are already chosen.
            photoUtil?.playAlbum(9 - filePaths.size, 0.85f)
        }
        // Anchors the popup at the bottom of the photo grid.
        popup.toggleAtBottom(findViewById<RecyclerView>(R.id.recyclerView))
    }

    private fun uploadImagesThenSubmit() {
        if (ossHelper == null) {
            ossHelper = OssHelperV2(this)
        }
        // urls of an earlier attempt would keep the count from ever matching
        imagesUrl.clear()
        // onSuccess fires once per uploaded file. With three paths, the third success makes the
        // sizes equal and triggers submitTask. onFailed only hides the dialog and shows the
        // message, so the task is not submitted.
        ossHelper?.upMultipleFile("taskDispatch.png", filePaths, object : OssHelperV2.DownListener() {
            override fun onFailed(msg: String?) {
                dismissLoadingDialog()
                toast(msg ?: "图片上传失败")
            }

            override fun onSuccess(url: String) {
                imagesUrl.add(url)
                if (imagesUrl.size == filePaths.size) {
                    submitTask()
                }
            }
        })
    }

    /**
     * Runs the setup: applies the launch extras, hooks the picker, commit and photo buttons, and
     * binds the three grids to their shared lists.
     */
    override fun init() {
        findViewById<TitleBar>(R.id.tb_dispatch).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                onBackPressed()
            }
        })

        findViewById<EditText>(R.id.taskDescEt).requestFocus()
        // Both text fields use EmojiExcludeFilter, so emoji cannot be typed into the description
        // or the title.
        findViewById<EditText>(R.id.taskDescEt).filters = arrayOf(EmojiExcludeFilter())
        findViewById<EditText>(R.id.taskTitleEt).filters = arrayOf(EmojiExcludeFilter())

        val path = intent.getStringExtra("path")
        val indexWarningMsgId = intent.getStringExtra("indexWarningMsgId")
        val executorId = intent.getStringExtra("executorId")
        val executorName = intent.getStringExtra("executorName")

        // An executor is preselected only when both the id and the name extras are present; a name
        // or id alone is ignored.
        if (!executorId.isNullOrEmpty() && !executorName.isNullOrEmpty()) {
            executors.add(CheckBean(executorId, false, executorName, ""))
        }
        if (!path.isNullOrEmpty()) {
            filePaths.add(path)
        }

        // 添加执行人
        findViewById<TextView>(R.id.tv_choose_object).setOnClickListenerWithTrigger {
            // Current executors go into the disabled list; the current user and copied persons go
            // into the checked list. The result comes back under request code 100.
            val disabledUserId = ArrayList<String>()
            executors.forEach { disabledUserId.add(it.id) }
            val checkedUserId = ArrayList<String>()
            checkedUserId.add(UserHelper.getInstance().userId)
            ccPersons.forEach { checkedUserId.add(it.id) }
            val userProvider: UserProvider? = ARouter.getInstance().navigation(UserProvider::class.java)
            userProvider?.choosePerson(this@TaskDispatchActivity, 999, 100, checkedUserId, disabledUserId)
        }

        // 抄送
        findViewById<TextView>(R.id.tv_choose_related_person).setOnClickListenerWithTrigger {
            // The mirror of the executor picker: copied persons are disabled, the current user and
            // executors are checked, and the result returns under 103.
            val disabledUserId = ArrayList<String>()
            ccPersons.forEach { disabledUserId.add(it.id) }
            val checkedUserId = ArrayList<String>()
            checkedUserId.add(UserHelper.getInstance().userId)
            executors.forEach { checkedUserId.add(it.id) }
            val userProvider: UserProvider? = ARouter.getInstance().navigation(UserProvider::class.java)
            userProvider?.choosePerson(this@TaskDispatchActivity, 999, 103, checkedUserId, disabledUserId)
        }

        // 提交
        findViewById<TextView>(R.id.tv_commit).setOnClickListenerWithTrigger {
            if (!validateInput()) return@setOnClickListenerWithTrigger

            showLoadingDialog()
            // Without photos the task is sent at once; otherwise submitTask waits until every
            // upload has finished.
            if (filePaths.isEmpty()) {
                submitTask()
            } else {
                uploadImagesThenSubmit()
            }
        }

        // 照片
        photoAdapter = PhotoAdapter(this, filePaths, 9)
        photoAdapter?.setAddClickListener(object : PhotoAdapter.ClickListener {
            override fun addClicked() {
                showPhotoChooser()
            }

            override fun removeClicked(path: String) {
                filePaths.remove(path)
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(this@TaskDispatchActivity, 3)
            adapter = photoAdapter
        }

        // Selects the common level so emerg defaults to "0".
        findViewById<RadioGroup>(R.id.levelRg).check(R.id.rb_common)

        executorAdapter = PersonAdapter(this, executors, object : PersonAdapter.OnMoreClickListener {
            override fun onMoreClick() {
                val disabledId = ArrayList<String>()
                disabledId.add(UserHelper.getInstance().userId)
                ccPersons.forEach { disabledId.add(it.id) }
                // The editor gets the current user and copied persons as disabled ids and returns
                // under request code 10, which onActivityResult treats the same as 100.
                TaskPersonEditActivity.start(this@TaskDispatchActivity, "选择执行人", executors, disabledId, 10)
            }
        })
        findViewById<RecyclerView>(R.id.executorRv).apply {
            layoutManager = GridLayoutManager(this@TaskDispatchActivity, 7)
            adapter = executorAdapter
        }

        relatedPersonAdapter = PersonAdapter(this, ccPersons, object : PersonAdapter.OnMoreClickListener {
            override fun onMoreClick() {
                val disabledId = ArrayList<String>()
                disabledId.add(UserHelper.getInstance().userId)
                executors.forEach { disabledId.add(it.id) }
                // Mirrors the executor editor: executors are disabled, and the result returns
                // under 20, handled together with 103.
                TaskPersonEditActivity.start(this@TaskDispatchActivity, "选择抄送人", ccPersons, disabledId, 20)
            }
        })
        findViewById<RecyclerView>(R.id.relatePersonRv).apply {
            layoutManager = GridLayoutManager(this@TaskDispatchActivity, 7)
            adapter = relatedPersonAdapter
        }
    }

    /**
     * Unlike submitTask, this also rejects a description made only of whitespace, which
     * submitTask's isEmpty check would let through.
     */
    private fun validateInput(): Boolean {
        val content = findViewById<EditText>(R.id.taskDescEt).text.toString()
        if (content.isEmpty()) {
            toast("请输入任务描述")
            return false
        }
        if (content.trim().isEmpty()) {
            toast("请输入有效的任务描述")
            return false
        }
        if (executors.isEmpty()) {
            toast("请选择执行人")
            return false
        }
        return true
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_task_dispatch
    }

    /**
     * Results other than RESULT_OK are ignored. Codes 100 and 10 replace the executors, 103 and 20
     * replace the copied persons, 18 adds a list of photo paths, and 17 adds the single photoPath
     * held by photoUtil.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            100, 10 -> {
                if (intent != null) {
                    val beanStr: String = intent.getStringExtra("beans")
                    // The "beans" extra is a JSON array of CheckBean. An empty string produces an
                    // empty list, so the result clears every executor.
                    val beans: List<CheckBean> = if (beanStr.isNotEmpty()) {
                        Gson().fromJson(beanStr, object : TypeToken<List<CheckBean>>() {}.type)
                    } else {
                        ArrayList()
                    }
                    // Clears and refills the list in place so executorAdapter, built over this
                    // list, sees the change after notifyDataSetChanged.
                    executors.clear()
                    if (beans.isNotEmpty()) executors.addAll(beans)
                    executorAdapter?.notifyDataSetChanged()
                }
            }
            103, 20 -> {
                if (intent != null) {
                    val beanStr: String = intent.getStringExtra("beans")
                    val beans: List<CheckBean> = if (beanStr.isNotEmpty()) {
                        Gson().fromJson(beanStr, object : TypeToken<List<CheckBean>>() {}.type)
                    } else {
                        ArrayList()
                    }
                    // Replaces the copied persons in place, the same way the executor branch does,
                    // for relatedPersonAdapter.
                    ccPersons.clear()
                    if (beans.isNotEmpty()) ccPersons.addAll(beans)
                    relatedPersonAdapter?.notifyDataSetChanged()
                }
            }
            18 -> {
                if (intent != null) {
                    photoUtil?.getImagePaths(intent)?.let { paths ->
                        if (paths.isNotEmpty()) {
                            // Paths go into filePaths and are also handed to the adapter, so the
                            // upload count includes them.
                            filePaths.addAll(paths)
                            photoAdapter?.setData(paths)
                        }
                    }
                }
            }
            17 -> {
                // This branch reads the path kept by photoUtil, not the intent, so it runs even
                // when intent is null.
                photoUtil?.photoPath?.let { path ->
                    if (!path.isNullOrEmpty()) {
                        filePaths.add(path)
                        photoAdapter?.setData(path)
                    }
                }
            }
        }
    }

    /**
     * Does not call super, so back presses never close the screen directly; only the dialog's
     * confirm action calls finish, and cancel keeps the draft.
     */
    override fun onBackPressed() {
        val builder = ConfirmDialog.ConfirmDialogBuilder(this)
        builder.setTitle("退出后内容将无法保存，\n确认退出？")
        builder.setOnRightAction { finish() }
        builder.setConfirmLabel("确认")
        builder.setCancelLabel("取消")
        builder.create().show()
    }

    /**
     * Releases photoUtil and cancels any running OSS upload, so callbacks do not arrive after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        photoUtil?.clear()
        ossHelper?.cancel()
    }

    companion object {
       /**
        * Opens an empty form with no preset photo, executor or warning id.
        */
       fun start(context: Context) {
           val intent = Intent(context, TaskDispatchActivity::class.java)
           context.startActivity(intent)
       }

       /**
        * Preloads one photo and one executor; both the id and name must be non-empty for init to
        * add the executor.
        */
       fun startWithExecutor(context: Context, path: String, executorId: String, executorName: String) {
            val intent = Intent(context, TaskDispatchActivity::class.java)
            intent.putExtra("path", path)
            intent.putExtra("executorId", executorId)
            intent.putExtra("executorName", executorName)
            context.startActivity(intent)
        }

       /**
        * The warning id is not shown on screen; submitTask sends it as indexWarningMsgId.
        */
       fun startWithWarning(context: Context, path: String, indexWarningMsgId: String) {
            val intent = Intent(context, TaskDispatchActivity::class.java)
            intent.putExtra("path", path)
            intent.putExtra("indexWarningMsgId", indexWarningMsgId)
            context.startActivity(intent)
        }

       /**
        * Preloads a single photo path into the grid, which then counts toward the nine-photo
        * limit.
        */
       fun startWithPath(context: Context, path: String) {
            val intent = Intent(context, TaskDispatchActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }
}

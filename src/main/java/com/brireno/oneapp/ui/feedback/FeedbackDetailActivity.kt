/*
 * Shows one feedback work order as a chat-style list and lets its creator post text or
 * single-image replies. On start it reads the "id" extra and loads the order and its reply list in
 * parallel. buildDetailItems merges the two into adapter rows, and the reply bar is shown only to
 * the creator while the order state is outside 3..6. A captured or picked image goes through
 * onActivityResult to uploadPicture, whose success callback stores the URL and calls reply; reply
 * adds the row at once and marks it as an error if the request fails. The dataChanged flag decides
 * whether leaving returns RESULT_OK with the id.
 */
package com.brireno.oneapp.ui.feedback

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.PhotoUtil
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.document.OssHelperV2
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.oneapp.R
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.feedback.FeedbackDetailDataV2
import com.brireno.oneapp.net.data.feedback.FeedbackDetailListData
import com.brireno.oneapp.net.data.feedback.ReplyListData
import com.brireno.oneapp.ui.adapter.FeedbackDetailAdapter
import kotlinx.android.synthetic.main.activity_feedback_detail.*
import okhttp3.MediaType
import okhttp3.RequestBody
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Acts as its own CoroutineScope by delegating to a MainScope, so every launch/async here runs on
 * the main thread and may touch views directly.
 */
class FeedbackDetailActivity : BaseActivity(), CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * MainScope is built on Dispatchers.Main with a SupervisorJob, so a failing child does not
     * cancel the other coroutines.
     */
    private val coroutineScope: CoroutineScope = MainScope()

    private var id: String? = null
    private var adapter: FeedbackDetailAdapter? = null
    /**
     * Set to true only when getDetailData produced a non-empty row list; it controls whether
     * RESULT_OK is returned on exit.
     */
    private var dataChanged = false
    /**
     * Tracks whether chooseLl (the take-photo/album panel) is visible, so addPictureIv can toggle
     * it.
     */
    private var ifShowChooseGp = false
    private var photoUtil: PhotoUtil? = null

    private var ossHelper: OssHelperV2? = null
    /**
     * Local path of the image waiting to be uploaded; uploadPicture does nothing while it is null
     * or empty.
     */
    private var imagePath: String? = null
    /**
     * URL returned by a successful upload; the next reply attaches it and then clears it, so it is
     * sent only once.
     */
    private var uploadedImageUrl: String? = null

    companion object {
        fun start(context: Context, id: String?) {
            val starter = Intent(context, FeedbackDetailActivity::class.java)
            starter.putExtra("id", id)
            context.startActivity(starter)
        }

        /**
         * The caller receives the "id" extra under request code 17 only when this screen set
         * RESULT_OK.
         */
        fun startForResult(activity: Activity, id: String) {
            val starter = Intent(activity, FeedbackDetailActivity::class.java)
            starter.putExtra("id", id)
            activity.startActivityForResult(starter, 17)
        }
    }

    override fun getLayoutID() = R.layout.activity_feedback_detail

    @SuppressLint("ClickableViewAccessibility")
    override fun init() {
        id = intent.getStringExtra("id")
        // The title-bar back button follows the same exit rule as onKeyDown: the result is set
        // only if dataChanged is true.
        titleBar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                if (dataChanged) {
                    val intent = Intent()
                    intent.putExtra("id", id)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }
        })
        addPictureIv.setOnClickListenerWithTrigger {
            if (!ifShowChooseGp) {
                AppUtils.hideSoftInputFromWindow(this@FeedbackDetailActivity)
                showChooseGroup()
            } else {
                hideChooseGroup()
            }
        }
        // photoUtil is assigned at the end of init, but clicks can only arrive after init returns,
        // so the safe calls find it set.
        takePhoto.setOnClickListenerWithTrigger {
            hideChooseGroup()
            photoUtil?.playAlbum(1, 0.85f)
        }
        album.setOnClickListenerWithTrigger {
            hideChooseGroup()
            photoUtil?.playPhoto()
        }
        getDetailData(id)
        sendTv.setOnClickListenerWithTrigger {
            reply()
        }
        // Rejects emoji and caps a reply at 200 characters.
        replyEv.filters = arrayOf(EmojiExcludeFilter(), InputFilter.LengthFilter(200))
        replyEv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            // The send button shows only when there is text; the picture button becomes INVISIBLE
            // rather than GONE, so it keeps its space in the layout.
            override fun afterTextChanged(editable: Editable?) {
                if (replyEv.text.isEmpty()) {
                    sendTv.visibility = View.GONE
                    addPictureIv.visibility = View.VISIBLE
                } else {
                    sendTv.visibility = View.VISIBLE
                    addPictureIv.visibility = View.INVISIBLE
                }
            }
        })
        photoUtil = PhotoUtil(this)
    }

    //发送回复
    private fun reply() {
        // Builds the request body, adds the message to the list right away, then sends it; the row
        // is flagged afterwards if sending fails.
        launch {
            //回复内容
            val replyTxt = replyEv.text.trim().toString()
            val body = JsonObject()
            body.addProperty("workOrderId", id)
            body.addProperty("replyUserName", UserHelper.instance.name)
            body.addProperty("replyUserCode", UserHelper.instance.userCode)
            // Empty text is left out of the body, so an image-only reply from the upload path
            // sends just fileList.
            if (replyTxt.isNotEmpty()) {
                body.addProperty("replyContent", replyTxt)
                replyEv.setText("")
            }
            if (!uploadedImageUrl.isNullOrEmpty()) {//带有图片
                val fileList = JsonArray()
                val file = JsonObject()
                file.addProperty("fileName", imagePath ?: "")
                file.addProperty("fileUri", uploadedImageUrl)
                fileList.add(file)
                body.add("fileList", fileList)
            }
            val stringBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body.toString())

            val content = replyTxt.ifEmpty { null }
            // Type 0 is the current user's side. The row is added before the network call, and
            // uploadedImageUrl is cleared so a later text reply does not attach the same image
            // again.
            var data = FeedbackDetailListData(0, content, uploadedImageUrl, time = TimeFomateUtils.getNowTime())
            uploadedImageUrl = null
            // The position returned by addItem is kept so markItemError can flag this exact row
            // later.
            val position = adapter?.addItem(data)
            position?.let {
                detailRv.scrollToPosition(it + 1)
            }
            try {
                val dataManager = DataManager.instance(this@FeedbackDetailActivity)
                val model = dataManager.changeFeedback(stringBody)
                uploadedImageUrl = null
                // A response code other than "0000" and a thrown exception both mark the row as
                // failed; the reply is not retried.
                if (model.code != "0000") {
                    adapter?.markItemError(position)
                }
            } catch (e: Exception) {
                adapter?.markItemError(position)
                L.i("---reply " + e.toString())
            }
        }
    }

    /**
     * Builds a new adapter each time and scrolls to details.size so the newest message is in view.
     */
    private fun initAdapter(details: ArrayList<FeedbackDetailListData>) {
        adapter = FeedbackDetailAdapter(this, details)
        val layoutManager = LinearLayoutManager(this)
        detailRv.layoutManager = layoutManager
        detailRv.adapter = adapter
        detailRv.scrollToPosition(details.size)
    }

    private fun getDetailData(id: String?) {
        // With no id, nothing loads and the reply bar keeps its layout default.
        if (id.isNullOrEmpty()) {
            return
        }
        launch {
            try {
                showLoadingDialog()
                // The two requests run at the same time. Each one catches its own exception and
                // yields null, so one failing neither cancels the other nor skips the UI update.
                val detailOwn = async {
                    var retData: FeedbackDetailDataV2? = null
                    try {
                        val dataManager = DataManager.instance(this@FeedbackDetailActivity)
                        val model = dataManager.getFeedbackDetail(id!!)
                        if (model.code == "0000") {
                            retData = model.body
                        }
                    } catch (e: Exception) {
                    }
                    retData
                }
                val detail = async {
                    var retData: ReplyListData? = null
                    try {
                        val dataManager = DataManager.instance(this@FeedbackDetailActivity)
                        val model = dataManager.getReplyList(id!!)
                        if (model.code == "0000") {
                            // If body is null, the !! throws inside the try, so the result is also
                            // null.
                            retData = model.body!!
                        }
                    } catch (e: Exception) {
                    }
                    retData
                }
                val own = detailOwn.await()
                //详情数据
                val datas = detail.await()
                //本人创建且状态不为3~6时显示回复栏
                val isCreateByOwn = own?.createUser == UserHelper.instance.userCode
                val state = own?.state
                // Example: the creator with state 2 or a null state sees the bar, while state 4
                // hides it. If the order failed to load, own is null, so the bar shows only when
                // userCode is null too.
                replyCl.visibility = if (isCreateByOwn && (state == null || state !in 3..6)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                val list = buildDetailItems(own, datas)
                // A null list means the order itself did not load; nothing is shown and
                // dataChanged stays false.
                if (list.isNullOrEmpty()) {
                } else {
                    dataChanged = true
                    initAdapter(list)
                }
            } catch (e: Exception) {
            }
            // Placed after the try/catch, so the loading dialog closes even when a step fails.
            dismissLoadingDialog()
        }

    }


    //构建详情item数据列表
    private fun buildDetailItems(own: FeedbackDetailDataV2?, detail: ReplyListData?): ArrayList<FeedbackDetailListData>? {
        // Without the order there is nothing to anchor the thread, so replies alone are never
        // shown.
        if (own == null) {
            return null
        }
        // The order's own text and images come first, as type 0 rows, followed by the replies in
        // the order the server sent them.
        val list = ArrayList<FeedbackDetailListData>()
        //自己创建的反馈
        list.add(FeedbackDetailListData(0, own.content, time = own.createDate))
        //self的图片
        own.fileList?.forEach {
            list.add(FeedbackDetailListData(0, image = it.fileUri))
        }

        // Entries with neither text nor files are skipped. Replies whose replyUserCode matches the
        // current user go on side 0, all others on side 1.
        detail?.actionVos?.forEach {
            if (it.replyContent.isNullOrEmpty() && it.fileList.isNullOrEmpty()) {
                return@forEach
            }
            val isOwn = it.replyUserCode == UserHelper.instance.userCode
            if (!it.replyContent.isNullOrEmpty()) {
                list.add(FeedbackDetailListData(type = if (isOwn) 0 else 1, content = it.replyContent, processingOpinion = it.replyContent, time = it.createDate))
            }
            // Only URIs containing ".png" or ".jpg" become image rows; for example, "x.pdf" is
            // dropped without notice.
            it.fileList?.forEach { item ->
                if (!item.fileUri.isNullOrEmpty() && (item.fileUri.contains(".png") || item.fileUri.contains(".jpg"))) {
                    list.add(FeedbackDetailListData(type = if (isOwn) 0 else 1, image = item.fileUri))
                }
            }
        }
        return list
    }

    //激活添加
    private fun showChooseGroup() {
        // Scrolls to the last item so the end of the conversation stays visible once the panel
        // opens.
        ifShowChooseGp = true
        chooseLl.visibility = View.VISIBLE
        adapter?.let {
            val itemCount = it.countItems()
            detailRv.scrollToPosition(itemCount)
        }
    }

    private fun hideChooseGroup() {
        ifShowChooseGp = false
        chooseLl.visibility = View.GONE
    }

    //上传图片
    private fun uploadPicture() {
        if (imagePath.isNullOrEmpty()) {
            return
        }
        // Created on first upload and reused for later uploads.
        if (ossHelper == null) {
            ossHelper = OssHelperV2(this)
        }
        // On success the reply is sent at once, so any text still in replyEv goes out in the same
        // message as the image.
        ossHelper?.upSingleFile("feedback.png", imagePath!!, object : OssHelperV2.DownListener() {
            override fun onSuccess(url: String) {
                imagePath = null
                uploadedImageUrl = url
                reply()
            }

            // On failure imagePath is kept and uploadedImageUrl is untouched, so nothing is sent.
            override fun onFailed(message: String?) {
                toast(this@FeedbackDetailActivity, message ?: "上传图片失败")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Request 17 reads the path PhotoUtil stored for a capture; request 18 parses the
            // returned intent and uses only the first selected path.
            if (requestCode == 17) {
                imagePath = photoUtil?.photoPath
                uploadPicture()
            } else if (requestCode == 18) {
                //系统相册
                val localImagePaths = photoUtil?.getImagePaths(data)
                if (!localImagePaths.isNullOrEmpty()) {
                    imagePath = localImagePaths[0]
                    uploadPicture()
                }
            }
        }
    }

    /**
     * Sets the result before finish, then still passes the key to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dataChanged) {
                val intent = Intent()
                intent.putExtra("id", id)
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}

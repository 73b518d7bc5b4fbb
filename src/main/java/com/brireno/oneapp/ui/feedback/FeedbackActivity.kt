/*
 * Collects feedback text, a two-level system/category choice and photos, uploads the photos and
 * then posts everything as JSON. `submitData` is the shared state: the text watcher, the picker
 * listener and the upload callbacks all write into it. `images` holds local photo paths, and the
 * same list is handed to the `PhotoAdapter`. The submit button runs `validateAndSubmit`, which may
 * call `uploadImages`. Each upload success appends a URL, and once the count matches `images` it
 * calls `submit`. When the server confirms, a dialog is shown whose dismissal closes the activity.
 */
package com.brireno.oneapp.ui.feedback

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.listener.OnOptionsSelectListener

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.PhotoAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.PhotoUtil
import com.brireno.modulebase.utils.PickUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.document.OssHelperV2
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.dialog.PhotoConfirmDialog
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.dialog.FeedbackConfirmDialog
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.feedback.FeedbackSubmitData
import com.brireno.oneapp.net.data.feedback.SystemChildData
import com.brireno.oneapp.net.data.feedback.SystemDataV2

import okhttp3.RequestBody
import okhttp3.MediaType

class FeedbackActivity : BaseActivity() {

    private var images = mutableListOf<String>()
    private var photoUtil: PhotoUtil? = null
    private var ossHelper: OssHelperV2? = null
    private var pickView: com.bigkoo.pickerview.view.OptionsPickerView<Any>? = null
    private var mAdapter: PhotoAdapter? = null
    var submitData: FeedbackSubmitData? = null

    /**
     * Checks run in order: content first, then the system choice. The loading dialog is shown only
     * after both pass, so a failed check leaves no spinner to dismiss.
     */
    private fun validateAndSubmit() {
        if (submitData?.contentStr.isNullOrEmpty()) {
            toast(this, "请输入有效的反馈内容")
            return
        }
        if (submitData?.sysId.isNullOrEmpty() || submitData?.operationSystem.isNullOrEmpty()) {
            toast(this, "请选择反馈系统")
            return
        }
        showLoadingDialog()
        // Upload is skipped only when a previous run left exactly one URL per local photo. For
        // example, with 3 photos and 3 stored URLs it submits directly. With 3 photos and 2 URLs
        // it uploads all 3 again.
        if (images.size > 0) {
            if (submitData == null || submitData?.imagesUrl == null || submitData?.imagesUrl?.size != images.size) {
                uploadImages()
                return
            }
        }
        submit()
    }

    private fun loadSystemList() {
        showLoadingDialog()
        val callback = SystemListCallback(this)
        DataManager.instance(this).getSystems()
            .compose(RxSchedulers.compose())
            .subscribe(callback)
        addDisposable(callback)
    }


    /**
     * Receives the system list, trims it and builds a two-column picker. The selection is written
     * back into the activity's `submitData` and system label.
     */
    class SystemListCallback(
        private val activity: FeedbackActivity,
    ) : ResponseCallBack<ResponseModel<MutableList<SystemDataV2>?>>() {
        override fun failure(code: Int, message: String) {
            activity.dismissLoadingDialog()
        }

        override fun success(data: ResponseModel<MutableList<SystemDataV2>?>) {
            activity.dismissLoadingDialog()
            // Only a "0000" code with a non-null body builds the picker. Any other result just
            // closes the loading dialog.
            if (data.code == "0000" && data.body != null) {

                // Systems without children are dropped; the second column holds each system's children
                val repeateList = arrayListOf<MutableList<SystemChildData>>()
                // Removal happens in place on `data.body` so that its indices stay aligned with
                // `repeateList`. For example, systems A (no children) and B (children b1, b2)
                // become body [B] and `repeateList` [[b1, b2]], so `options1` 0 means B in both.
                val it = data.body!!.iterator()
                while (it.hasNext()) {
                    val v = it.next()
                    if (v.children.isNullOrEmpty()) {
                        it.remove()
                    } else {
                        val temp = arrayListOf<SystemChildData>()
                        v.children?.forEach {
                            temp.add(SystemChildData(it.label, it.value))
                        }
                        repeateList.add(temp)
                    }
                }

                PickUtils.Builder(activity).apply {
                    setResourceId(R.layout.pick_feedback)
                    setOptionsItems(data.body!!)
                    setOptionsItems2(repeateList)
                    // The label text becomes "system-child". `sysId` takes the child's value and
                    // `operationSystem` the parent's, and a null value becomes an empty string,
                    // which `validateAndSubmit` then rejects.
                    setListener(OnOptionsSelectListener { options1, options2, _, _ ->
                        val sb = StringBuffer()
                        sb.append(data.body!![options1].label ?: "").append("-")
                        if (repeateList[options1].isNullOrEmpty()) {
                            toast(activity, "该系统没有下级分类，请重新选择")
                        } else {
                            sb.append(repeateList[options1][options2].label.toString())
                            activity.findViewById<TextView>(ViewIds.systemTv).text = sb
                            activity.submitData?.sysId =
                                repeateList[options1][options2].value ?: ""
                            activity.submitData?.operationSystem =
                                data.body!![options1].value ?: ""
                        }
                    })
                }.create().showPick()
            }
        }
    }

    private fun showPhotoPicker() {
        val dialog = PhotoConfirmDialog(this)
        dialog.contentView.findViewById<View>(R.id.cameraTv).setOnClickListenerWithTrigger {
            dialog.dismiss()
            photoUtil?.playPhoto()
        }
        dialog.contentView.findViewById<View>(R.id.photoAlbumTv).setOnClickListenerWithTrigger {
            dialog.dismiss()
            // The album may return only the remaining slots: with 4 photos already chosen, it asks
            // for at most 5 more.
            photoUtil?.playAlbum(9 - images.size, 0.85f)
        }
        dialog.showDialog(findViewById<RecyclerView>(ViewIds.pictureRv))
    }

    private fun uploadImages() {
        if (ossHelper == null) ossHelper = OssHelperV2(this)
        // Earlier URLs are cleared so that a retry never mixes old and new results in the count.
        submitData?.imagesUrl?.clear()
        ossHelper?.upMultipleFile("feedback.png", images, object : OssHelperV2.DownListener() {
            override fun onFailed(error: String?) {
                dismissLoadingDialog()
                toast(this@FeedbackActivity, error ?: "上传图片失败")
            }

            // Each success adds one URL. `submit` fires only when the list size reaches
            // `images.size`, for example on the third success of three. The loading dialog stays
            // up until `submit`'s callback or `onFailed`.
            override fun onSuccess(url: String) {
                submitData?.imagesUrl?.add(url)
                if (submitData?.imagesUrl != null) {
                    if (submitData?.imagesUrl!!.size == images.size) {
                        submit()
                    }
                }
            }

        })
    }

    /**
     * Builds a body with content, `sysId`, `operationSystem`, a `workFileList` of `{fileUri}`
     * objects and the user code. It expects `submitData` and its `imagesUrl` to be non-null.
     */
    private fun submit() {
        val json = JsonObject()
        json.addProperty("content", submitData?.contentStr)
        json.addProperty("sysId", submitData?.sysId)
        json.addProperty("operationSystem", submitData?.operationSystem)
        val filesArray = JsonArray()

        submitData!!.imagesUrl!!.forEach {
            val obj = JsonObject()
            obj.addProperty("fileUri", it)
            filesArray.add(obj)
        }
        json.add("workFileList", filesArray)
        json.addProperty("userCode", UserHelper.instance.userCode)
        val body =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())
        val callback = object : ResponseCallBack<ResponseModel<Boolean?>>() {
            override fun failure(code: Int, message: String) {
                dismissLoadingDialog()
                toast(this@FeedbackActivity, "反馈失败")
            }

            override fun success(data: ResponseModel<Boolean?>) {
                dismissLoadingDialog()
                // A code other than "0000" only dismisses the loading dialog, with no message.
                if (data.code == "0000") {
                    if (data.body == true) {
                        val feedBackConfirmDialog = FeedbackConfirmDialog(this@FeedbackActivity)
                        feedBackConfirmDialog.run {
                            show()
                            // Because the dialog cannot be cancelled, it closes only through its
                            // own controls, and that dismissal finishes this activity.
                            setCancelable(false)
                            setOnDismissListener {
                                finish()
                            }
                        }
                    } else {
                        toast(this@FeedbackActivity, "反馈失败：${data.message}")
                    }
                }
            }
        }
        DataManager.instance(this).saveFeedback(body)
            .compose(RxSchedulers.compose())
            .subscribe(callback)
        addDisposable(callback)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_feedback_v2
    }

    override fun init() {
        // Created before any listener is attached, because every handler below writes into it
        // through safe calls.
        submitData = FeedbackSubmitData()
        findViewById<TitleBar>(ViewIds.titleBar).setOnTitleBarClickListener(object :
            TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }

            override fun onRightBtnClicked() {
                super.onRightBtnClicked()
                Intent().apply {
                    setClass(this@FeedbackActivity, FeedbackListActivity::class.java)
                    startActivity(this)
                }
            }
        })
        findViewById<RelativeLayout>(ViewIds.systemLayout).setOnClickListenerWithTrigger {
            if (pickView == null) {
                loadSystemList()
            } else {
                pickView?.show()
            }
        }

        findViewById<EditText>(ViewIds.contentEv).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The counter shows the current length out of 200, matching the `LengthFilter` below.
            // The content is stored on every edit.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(ViewIds.contentNumTv).text =
                    "${findViewById<EditText>(ViewIds.contentEv).length()}/200"
                submitData?.contentStr = s?.toString()
            }
        })
        // Assigning this array replaces any existing filters: emoji are rejected and input is
        // capped at 200 characters.
        findViewById<EditText>(ViewIds.contentEv).filters =
            arrayOf(EmojiExcludeFilter(), InputFilter.LengthFilter(200))

        // The adapter shares the `images` list and receives 9 as its limit.
        mAdapter = PhotoAdapter(this, images, 9)
        mAdapter!!.setAddClickListener(object : PhotoAdapter.ClickListener {
            override fun addClicked() {
                showPhotoPicker()
            }

            // Clearing the uploaded URLs makes their count differ from `images`, so the next
            // submit uploads the whole remaining set again.
            override fun removeClicked(path: String) {
                images.remove(path)
                submitData?.imagesUrl?.clear()
            }
        })

        mAdapter!!.setNumberChangeListener(object : PhotoAdapter.NumberChangeListener {
            override fun onNumberChange(number: Int) {
                // The label reads the adapter's data size rather than the `number` argument.
                findViewById<TextView>(ViewIds.pictureNumTv).text = (mAdapter?.getDataSize().toString() + "/9")
            }
        })

        findViewById<RecyclerView>(ViewIds.pictureRv).apply {
            layoutManager = GridLayoutManager(this@FeedbackActivity, 3)
            adapter = this@FeedbackActivity.mAdapter
        }

        findViewById<Button>(ViewIds.submitBtn).setOnClickListenerWithTrigger {
            validateAndSubmit()
        }

        // Created last. Until then, the `?.` calls in the picker and in `onActivityResult` simply
        // do nothing.
        photoUtil = PhotoUtil(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Added photos make `images.size` differ from the stored URL count, so the next submit
        // re-uploads.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // photo taken with the camera
                17 -> {
                    val photoPath = photoUtil?.photoPath
                    if (!photoPath.isNullOrEmpty()) {
                        images?.add(photoPath)
                        mAdapter?.setData(photoPath)
                    }
                }
                // images picked from the album
                18 -> {
                    val imagePaths = photoUtil?.getImagePaths(data)
                    if (!imagePaths.isNullOrEmpty()) {
                        mAdapter?.setData(imagePaths)
                        images.addAll(imagePaths)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any running upload. `ossHelper` is null if no upload was ever started.
        ossHelper?.cancel()
    }
}

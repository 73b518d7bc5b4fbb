/*
 * Collects a feedback text of up to 200 characters and optional pictures from the album or camera,
 * uploads the pictures to an OSS bucket, then posts the feedback as JSON. init wires the input,
 * the picture grid and the submit triggers, and starts loading the OSS config into ossBean, which
 * uploadImage needs. Submitting checks the input and shows the loading dialog. It then either
 * posts at once or runs a chain: each UploadCallback success adds a URL to imagesUrl and uploads
 * the next picture, ending in postFeedback. Picked pictures return through onActivityResult into
 * the adapter, which shares selectedImages with the upload chain.
 */
package com.brireno.oneapp.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.PhotoAdapter
import com.brireno.modulebase.beans.OssBean
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.document.GetCameraUtil
import com.brireno.modulebase.utils.document.OssHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.enums.RequestCode
import com.brireno.oneapp.R
import com.brireno.oneapp.dialog.FeedbackConfirmDialog
import com.brireno.oneapp.dialog.FeedbackPhotoChooseDialog
import com.brireno.oneapp.net.DataManager
import com.tbruyelle.rxpermissions2.RxPermissions
import d.d.a.a.a_2
import kotlinx.android.synthetic.main.activity_feedback.*
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class FeedbackActivity : BaseActivity() {

    private var photoAdapter : PhotoAdapter ?=null
    /**
     * Temp file in the app's external pictures directory that the camera writes into; cameraUri is
     * the URI handed to the camera and read back in onActivityResult.
     */
    private var tempPhotoFile: File ?=null
    private var cameraUri: Uri?=null

    /**
     * Stays null until OssConfigCallback gets a "0000" response with a body; uploadImage cannot
     * upload while it is null.
     */
    private var ossBean: OssBean? = null

    // Local paths of the chosen pictures; the last entry may be the "ADD" placeholder
    private val selectedImages = mutableListOf<String>()

    /**
     * Public URLs of the pictures uploaded during the current submit, in upload order; cleared at
     * the start of every submit.
     */
    private var imagesUrl = mutableListOf<String>()

    override fun getLayoutID(): Int = R.layout.activity_feedback


    override fun init() {


        setTitleBarBackEnable(title_bar)

        contentEt.filters = arrayOf(EmojiExcludeFilter())
        // Both the keyboard's send action and commitTv go through submitFeedback.
        contentEt.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND){
                submitFeedback()
                true
            }else{
                false
            }
        }

        contentEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Over the limit, the text is cut to its first 200 characters; setText fires this
                // watcher again, which then updates the counter. For example, pasting 205
                // characters leaves 200, and countTv shows 0.
                if (contentEt.length() >200) {
                    contentEt.setText(contentEt.text.toString().substring(0, 200))
                } else {
                    countTv.text = (200 - contentEt.length()).toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The adapter gets the same selectedImages list, so pictures it adds are what
        // submitFeedback and uploadImage read.
        photoAdapter = PhotoAdapter(this, selectedImages, 3)
        photoAdapter?.setAddClickListener(object : PhotoAdapter.AddClickListener{
            override fun addClicked() {
                showPhotoDialog()
            }
        })

        recyclerView.let {
            it.layoutManager = GridLayoutManager(this,3)
            it.adapter = photoAdapter
        }

        commitTv.setOnClickListener { submitFeedback() }

        // Loaded on start so the OSS settings are usually ready by the time the user submits.
        loadOssConfig()
    }


    private fun showPhotoDialog(){
        val dialog = FeedbackPhotoChooseDialog(this)

        dialog.contentView.findViewById<View>(R.id.cameraTv).setOnClickListener {
            dialog.dismiss()
            pickImage(1)
        }

        dialog.contentView.findViewById<View>(R.id.photoAlbumTv).setOnClickListener {
            dialog.dismiss()
            pickImage(0)
        }

        dialog.showPopup(recyclerView)
    }

    private fun openAlbum() {

        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        startActivityForResult(intent, RequestCode.TOPHOTOALBUM.code)
    }

    private fun openCamera() {
        val tempImage = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // The temp file name starts with the current time in milliseconds and gets a unique suffix
        // from createTempFile.
        tempPhotoFile = File.createTempFile(System.currentTimeMillis().toString(), ".jpg", tempImage)
        cameraUri = getUriForFile(
            this,
            tempPhotoFile!!
        )
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
        intent.putExtra("return-data", false)
        startActivityForResult(intent, RequestCode.TOCAMER.code)
    }

    // type 0 opens the album, any other value opens the camera
    private fun pickImage(type:Int){
        if (type == 0) {
            RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { aBoolean ->
                    if (aBoolean) {
                        openAlbum()
                    }
                }
        } else {
            RxPermissions(this).request(Manifest.permission.CAMERA).subscribe { aBoolean ->
                if (aBoolean) {
                    openCamera()
                }
            }
        }
    }

    /**
     * Feedback needs either non-blank text or more than one entry in selectedImages, meaning a
     * picture besides the placeholder. Blank text is still sent when pictures are present.
     */
    private fun submitFeedback(){
        val content = contentEt.text.toString()
        if (content.isEmpty()){
            if (selectedImages.size<=1) {
                toast(this,"请输入反馈内容或上传图片")
                return
            }
        }else{
            val trimContenr = content.trim()
            if (trimContenr.isEmpty()){
                if (selectedImages.size<=1) {
                    toast(this,"请输入有效的反馈内容")
                    return
                }
            }
        }

        showLoadingDialog()

        imagesUrl.clear()
        // Example: [a.jpg, ADD] has size 2, so uploading starts at index 0; with only [ADD] the
        // feedback is posted directly.
        if(selectedImages.size>1) {
            uploadImage(0)
        }else
            postFeedback()
    }

    private fun postFeedback(){
        val jsonObject = JsonObject()
        jsonObject.addProperty("userId", a_2.d_4.a().b("_user_id"))
        jsonObject.addProperty("feedbackContent", contentEt.text.toString())
        jsonObject.addProperty("feedbackStatus", 0)
        jsonObject.addProperty("source", "")
        jsonObject.addProperty("sourceName", "app端意见反馈")
        // imgPath holds the list's toString form, such as "[url1, url2]", or "[]" when no pictures
        // were uploaded.
        jsonObject.addProperty("imgPath", imagesUrl.toString())

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        DataManager.getInstance(this)
            .commitFeedback(body)
            .compose(RxSchedulers.compose<ResponseModelUnit>())
            .subscribeWith(SubmitFeedbackCallback())
            .also {  addDisposable(it) }
    }

    private inner class SubmitFeedbackCallback : ResponseCallBack<ResponseModelUnit>(){
        override fun success(data: ResponseModelUnit) {
            // Only a "0000" code shows the confirmation dialog, which cannot be cancelled, and
            // dismissing it finishes the activity. Any other code just closes the loading dialog.
            if (data.code == "0000"){
                val dialog = FeedbackConfirmDialog(this@FeedbackActivity)
                dialog.show()
                dialog.setCancelable(false)
                dialog.setOnDismissListener { finish() }
            }
            dismissLoadingDialog()
        }

        override fun failure(code: Int, message: String) {
            dismissLoadingDialog()
        }
    }

    private fun loadOssConfig(){
        UserDataManager.getInstance(this)
            .getOssConfig()
            .compose(RxSchedulers.compose())
            .subscribeWith(OssConfigCallback())
            .also {  addDisposable(it) }
    }

    /**
     * On failure or a non-"0000" code, ossBean keeps its previous value; uploadImage requests the
     * config again when it finds ossBean null.
     */
    private inner class OssConfigCallback : ResponseCallBack<ResponseModel<OssBean>>(){
        override fun success(data: ResponseModel<OssBean>) {
            if (data.code == "0000"){
                data.body?.let {
                    ossBean = it
                }
            }
        }

        override fun failure(code: Int, message: String) {
        }
    }

    // Uploads the pictures one after another, then posts the feedback
    private fun uploadImage(index: Int) {
        // Stops at the end of the list or at the "ADD" placeholder, then posts. Trace [a, b, ADD]:
        // index 0 uploads a, its success calls index 1 for b, and index 2 hits ADD, so
        // postFeedback sends two URLs.
        if (index > selectedImages.size - 1 || selectedImages[index] == "ADD") {
            postFeedback()
        } else if (ossBean == null) {
            dismissLoadingDialog()
            loadOssConfig()
        } else ossBean?.let {
            // A new client is built for every picture from the current ossBean.
            val ossClient =  OssHelper.initOss(applicationContext, it)
            val dateStr = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date()) + "_" + UUID.randomUUID().toString()
            // Key form OneApp/yyyyMMdd/yyyyMMddHHmmss_<uuid>.jpg, e.g.
            // OneApp/20240102/20240102153045_<uuid>.jpg.
            val objectName = "OneApp/" + SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date()) + "/" + dateStr + ".jpg"
            OssHelper.upDocument(it.bucket, objectName, selectedImages[index], null, ossClient, UploadCallback(it,objectName,this,index))
        }
    }

    /**
     * Nested class with an explicit activity reference; carries bucket, key and index so a success
     * can record the URL and continue with the next picture.
     */
    private class UploadCallback(
        private val bean: OssBean,
        private val objectName: String,
        private val activity: FeedbackActivity,
        private val index: Int)
        : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
        override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
            val url = "http://" + bean.bucket + "." + bean.region + "/" + objectName
            activity.imagesUrl.add(url)
            L.i(url)
            // Each step starts only after the previous upload has succeeded, so imagesUrl keeps
            // the pictures' order.
            activity.uploadImage(index + 1)
        }

        /**
         * A failed upload ends the chain without posting; URLs already collected are cleared by
         * the next submit.
         */
        override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
            activity.dismissLoadingDialog()
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick or capture adds nothing; a path is added only
     * if it resolves to an existing file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.TOPHOTOALBUM.code) {
                data?.let {
                    it.data?.let {
                        GetCameraUtil.getRealPathFromUri(this, it).let {
                            if (!it.isNullOrEmpty() && File(it).exists())
                                photoAdapter?.setData(it)
                        }
                    }
                }
            } else if (requestCode == RequestCode.TOCAMER.code) {
                // The camera was told to write into cameraUri, so the picture is read from there
                // rather than from the result intent.
                cameraUri?.let {
                    GetCameraUtil.getRealPathFromUri(this, it).let {
                        if (!it.isNullOrEmpty() && File(it).exists())
                            photoAdapter?.setData(it)
                    }
                }
            }
        }
    }

    /**
     * From Android N on, a content URI from the FileProvider with this authority is used; older
     * versions get a plain file URI.
     */
    private fun getUriForFile(context: Context, file: File): Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            FileProvider.getUriForFile(context.applicationContext, "com.brireno.oneapp.fileprovider", file)
        else
            Uri.fromFile(file)
}

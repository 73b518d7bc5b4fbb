/*
 * Lets a user pick a new avatar, either from a fixed grid of eight preset image URLs or from a
 * camera or album photo cropped through PhotoUtil, then shows a preview and saves the choice. The
 * confirm button branches on hasSelection. A preset URL goes straight to upLoadImage, while a
 * local crop path is first sent to OssHelperV2 and the returned URL is passed on. upLoadImage
 * posts a JSON body through UserDataManager and, when the server reports success, hands the image
 * path back to the caller through setResult and finishes. imagePath is shared state: init, the
 * icon grid and onActivityResult write it, and confirm reads it.
 */
package com.brireno.moduleuser.ui.activity.organization

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject

import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.ViewIds
import app.user.enums.PageRequestCode

import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.PhotoUtil
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.utils.document.OssHelperV2
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.UserIconBean
import com.brireno.moduleuser.ui.adapter.UserIconAdapter

import okhttp3.RequestBody
import okhttp3.MediaType

import java.util.ArrayList

class ChooseIconActivity : BaseActivity() {

    /**
     * Holds either a remote preset URL or a local crop path; which kind it is decides how confirm
     * saves it.
     */
    private var imagePath = ""
    private var photoUtil: PhotoUtil? = null
    private var circleEnabled = true
    /**
     * Read from the "id" extra and may be null; the preset branch dereferences it with !!, while
     * the upload branch falls back to an empty string.
     */
    var id: String? = null
    private var ossHelper: OssHelperV2? = null
    var dialog:ProgressDialog? = null
    /**
     * Becomes true when a preset tile is checked and false when it is unchecked; onActivityResult
     * never changes it.
     */
    private var hasSelection = false//记录头像来源是否是选择默认列表进来
    override fun getLayoutID(): Int {
        return LayoutRes.activity_choose_icon
    }

    override fun init() {

        // The "image" extra must be present, because !! throws otherwise; an empty value only
        // skips the preview.
        imagePath = intent.getStringExtra("image")!!
        id = intent.getStringExtra("id")

        if (imagePath.isNotEmpty()) {
            GlideImageLoader.displayCircleImage(
                this,
                imagePath,
                findViewById<ImageView>(ViewIds.user_detil_icon),
                DrawableRes.default_avatar
            )
        }



        setupIconList()
        //            返回上一级，取消图标的选择
        findViewById<TextView>(ViewIds.icon_cancel).setOnClickListenerWithTrigger {
            finish()
        }
        //            确定保存设置好的用户头像
        findViewById<TextView>(ViewIds.icon_confirm).setOnClickListenerWithTrigger {
            // Without a checked preset, imagePath is treated as a local file and uploaded first;
            // with one, the URL is already remote and is saved directly.
            if (!hasSelection) {
                uploadFile(imagePath)
            } else {
                showLoadingDialog()
                upLoadImage(id!!,imagePath)
            }
        }
        //            拍照设置图标
        findViewById<TextView>(ViewIds.take_photo).setOnClickListener {
            // Created lazily and kept, so onActivityResult reads imageUri and cropPath from the
            // same instance that started the camera or album.
            if (photoUtil == null) {
                photoUtil = PhotoUtil(this)
            }
            if (photoUtil != null) {
                photoUtil?.playPhoto()
            }
        }
        //            相册取图设置图标
        findViewById<TextView>(ViewIds.choose_album).setOnClickListener {
            if (photoUtil == null) {
                photoUtil = PhotoUtil(this)
            }
            if (photoUtil != null) {
                photoUtil?.playAlbum(1, 1F)
            }
        }
    }

    @SuppressLint("WrongConstant")
    private fun setupIconList() {
        //            设置系统的图标列表
        val icon1 = UserIconBean(
            "",
            "https://assets.example/app/avatar/%E5%A4%B4%E5%83%8F1.png",
            false
        )
        val icon2 = UserIconBean(
            "",
            "https://assets.example/app/avatar/%E5%A4%B4%E5%83%8F2_1.png",
            false
        )
        val icon3 = UserIconBean(
            "",
            "https://assets.example/app/avatar/%E5%A4%B4%E5%83%8F5.png",
            false
        )
        val icon4 = UserIconBean(
            "",
            "https://assets.example/app/avatar/%E5%A4%B4%E5%83%8F6.png",
            false
        )
        val icon5 = UserIconBean(
            "",
            "https://assets.example/app/avatar/%E5%A4%B4%E5%83%8F3.png",
            false
        )
        val icon6 = UserIconBean(
            "",
            "https://assets.example/app/avatar/%E5%A4%B4%E5%83%8F4.png",
            false
        )
        val icon7 = UserIconBean(
            "",
            "https://assets.example/app/avatar/%E5%A4%B4%E5%83%8F7.png",
            false
        )
        val icon8 = UserIconBean(
            "",
            "https://assets.example/app/avatar/%E5%A4%B4%E5%83%8F8.png",
            false
        )


        val iconList = ArrayList<UserIconBean>()
        iconList.add(icon1)
        iconList.add(icon2)
        iconList.add(icon3)
        iconList.add(icon4)
        iconList.add(icon5)
        iconList.add(icon6)
        iconList.add(icon7)
        iconList.add(icon8)

        // Four columns, so the eight presets fill two rows.
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(ViewIds.user_icon_recycle).layoutManager = layoutManager

        // Declared before construction so the click listener inside the adapter can refer back to
        // it.
        var adapter: UserIconAdapter? = null
        adapter = UserIconAdapter(this, iconList, object : UserIconAdapter.OnIconClickListener {
            override fun onIconClick(url: String, position: Int, isCheck: Boolean) {
//                    需要告知是从哪个图标来的
                for (i in 0 until adapter?.icons!!.size) {
                    if (i == position) adapter?.icons!![i].isCheck = isCheck
                    else adapter?.icons!![i].isCheck = false
                }
                adapter?.notifyDataSetChanged()
//                    这里获取设置好的头像路径，准备上传接口
                if (isCheck) {
                    hasSelection = true
                    this@ChooseIconActivity.imagePath = url
                } else {
                    hasSelection = false
                    imagePath = ""
                }
            }
        })
        findViewById<RecyclerView>(ViewIds.user_icon_recycle).adapter = adapter
    }

    /**
     * 文件上传到Oss
     *
     * @param path 文件路径
     */
    private fun uploadFile(path: String) {
        // Reused across uploads so onDestroy can cancel whichever upload is running.
        if (ossHelper == null) {
            ossHelper = OssHelperV2(this)
        }
        showLoadingDialog()
        // Every upload uses the same object name, "app_UserIcon.png".
        ossHelper?.upSingleFile("app_UserIcon.png", path, object : OssHelperV2.DownListener() {
            override fun onFailed(message: String?) {
                dismissLoadingDialog()
                // A null failure message is shown as an empty toast.
                toast(this@ChooseIconActivity, message ?: "")
            }

            override fun onSuccess(url: String) {
                 // The loading dialog opened in uploadFile stays up through this second request;
                 // upLoadImage's callback dismisses it.
                 upLoadImage(id ?: "",url)
            }

        })
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The cases chain together: the camera and album results each start a crop, and the crop
        // result updates the preview. resultCode is not checked.
        when (requestCode) {
            17 -> {
//                        获取相机的返回，进行图片拍摄后的裁剪
                if (photoUtil?.imageUri != null) {
                    photoUtil?.cropPhoto(photoUtil?.imageUri!!, 1.0)
                }
            }
            18 -> {
//                        获取相册的返回，进行图片选取后的裁剪
                if (data != null) {
                    val uri = photoUtil?.getAlbumUri(data)
                    // Only the first returned URI is cropped.
                    if (uri != null && uri.isNotEmpty()) {
                        //允许选择单张图片
                        photoUtil?.cropPhoto(uri[0], 1.0)
                    }
                }
            }
            19 -> {
//                        获取到裁剪接口，进行图片显示
                val path = photoUtil?.cropPath ?: return
                if (path.isEmpty()) return
                imagePath = path
                val isCircle = circleEnabled
                GlideImageLoader.displayCircleImage(
                    this,
                    imagePath,
                    findViewById<ImageView>(ViewIds.user_detil_icon)
                )
            }
            else -> {
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops any upload still in flight once the activity is gone.
        ossHelper?.cancel()
    }

    override fun setStatusBar() {
        StatusBarUtils.setTransparentForImageView(this, findViewById<RelativeLayout>(ViewIds.title_layout))
    }

    fun upLoadImage(id: String, avatar:String) {

        //创建json对象
        val json = JsonObject()
        json.addProperty("userId", id)
        json.addProperty("avatar",avatar)
        // The body has the form {"userId":"<id>","avatar":"<url>"} and is sent as UTF-8 JSON.
        val requestBody = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            json.toString()
        )

        val observable = UserDataManager.instance(this).updateUser(requestBody)
            .compose(RxSchedulers.compose())
        val callback = object : ResponseCallBack<ResponseModel<Boolean>>() {
            override fun failure(code: Int, message: String) {
                dismissLoadingDialog()
                toast(this@ChooseIconActivity,"上传失败")
            }

            override fun success(data: ResponseModel<Boolean>) {
                dismissLoadingDialog()
                // Success needs both code "0000" and a true body. Otherwise only the server
                // message is shown, and the activity stays open.
                if(data.code == "0000" && data.body == true){
                    toast(this@ChooseIconActivity,"上传成功")
                    val intent = Intent()
                    // Returns imagePath, which on the upload branch is the local crop path rather
                    // than the URL from OssHelperV2.
                    intent.putExtra("imgIcon",imagePath)
                    setResult( PageRequestCode.TOCHOOSEICON.resultCode,intent)
                    finish()
                }

                // Runs in every success case, including right after finish on a saved avatar.
                toast(this@ChooseIconActivity,data.message)
            }

        }

        observable.subscribeWith(callback)
        // The subscription is registered with BaseActivity's addDisposable.
        addDisposable(callback)

    }

}

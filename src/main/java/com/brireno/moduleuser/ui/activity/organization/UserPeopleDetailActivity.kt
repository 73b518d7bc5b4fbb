/*
 * Shows one person's profile: avatar, name and a vertical list of detail rows built from a
 * UserInfo. When the "id" extra is the signed-in user's id, it fills the page from the cached
 * UserHelper data and hides the follow button; for anyone else, loadData fetches details on the IO
 * dispatcher and then asks focus() whether they are followed. The follow button's text is the
 * follow state: followUser and unfollowUser run Rx requests and switch the text, and unfollow
 * needs the collectId that loadData stores. avatarUrl is shared by the avatar viewer, the icon
 * chooser result and the result returned on back.
 */
package com.brireno.moduleuser.ui.activity.organization

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.ImageActivityV2
import com.brireno.modulebase.beans.UserInfo
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.AppSettingUtil
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.UserDetailTextData
import app.user.enums.PageRequestCode
import com.brireno.moduleuser.ui.activity.schedule.UserScheduleActivity
import com.brireno.moduleuser.ui.adapter.UserDetailAdapter
import kotlinx.android.synthetic.main.user_people_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody

class UserPeopleDetailActivity : BaseActivity() {

    /**
     * Set from the "isChoose" extra; it is passed to the adapter and makes an avatar tap open
     * ChooseIconActivity instead of the image viewer.
     */
    private var chooseMode = false

    /**
     * Filled by loadData and passed to the schedule page; "--" is sent while it is still null.
     */
    private var userName: String? = null

    private var userId: String? = null

    private var avatarUrl: String? = ""
    /**
     * Id of the follow record from focus(); unfollowUser needs it. It stays empty until a focus
     * call returns a body.
     */
    private var collectId = ""

    /**
     * Posts a one-element JSON array {collectId: userId, type: 0}. On code "0000" it reloads
     * through loadData, because only the focus call there supplies the collectId that a later
     * unfollow needs.
     */
    private fun followUser() {
        val array = JsonArray()
        val obj = JsonObject().apply {
            addProperty("collectId", userId)
            addProperty("type", 0)
        }
        array.add(obj)
        val requestBody = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            array.toString()
        )
        // Both callbacks dismiss the dialog, so it never stays open after the request ends.
        showLoadingDialog()
        object : ResponseCallBack<ResponseModelUnit>() {
            override fun success(data: ResponseModelUnit) {
                dismissLoadingDialog()
                if (data.code == "0000") {
                    toast(this@UserPeopleDetailActivity, "关注成功")
                    attentionTv.text = "取消关注"
                    loadData(userId!!)
                }
            }

            override fun failure(errorCode: Int, message: String) {
                dismissLoadingDialog()
            }
        }.run {
            // The callback object is both the subscriber and the disposable handed to
            // addDisposable.
            UserDataManager.getInstance(this@UserPeopleDetailActivity).sendCollectMessage(requestBody)
                .compose(RxSchedulers.compose())
                .subscribe(this)
            addDisposable(this)
        }
    }

    /**
     * init passes collectId here, not a user id. No loading dialog is shown, and on failure
     * nothing happens, so the button text stays as it was.
     */
    private fun unfollowUser(userId: String) {

        object : ResponseCallBack<ResponseModelUnit>() {
            override fun success(data: ResponseModelUnit) {
                if (data.code == "0000") {
                    toast(this@UserPeopleDetailActivity, "取消关注成功")
                    attentionTv.text = "关注"
                }
            }

            override fun failure(errorCode: Int, message: String) {

            }
        }.run {
            UserDataManager.getInstance(this@UserPeopleDetailActivity).cancelCollection(userId)
                .compose(RxSchedulers.compose())
                .subscribe(this)
            addDisposable(this)
        }
    }

    /**
     * Runs in two steps on the main dispatcher: details first, then follow status. Any exception
     * in the first step is swallowed, so the dialog is still dismissed and the focus check still
     * runs.
     */
    private fun loadData(userId: String) {
        showLoadingDialog()
        launch(Dispatchers.Main) {
            try {
                val response = withContext(Dispatchers.IO) {
                    UserDataManager.getInstance(this@UserPeopleDetailActivity).getUserDetail(
                        userId,
                        "userJob,userPersonnel"
                    )
                }
                if (response.code == "0000") {
                    attentionTv.visibility = View.VISIBLE
                    schedule.visibility = View.VISIBLE
                    response.body?.let {
                        // Avatar and name take their fallbacks in opposite orders: avatar prefers
                        // user over userJob, name prefers userJob over user.
                        avatarUrl = it.user.avatar ?: it.userJob.avatar ?: ""
                        userName = it.userJob.name ?: it.user.name ?: ""
                        showUserInfo(it)
                        if (!avatarUrl.isNullOrEmpty())
                            GlideImageLoader.displayCircleImage(
                                this@UserPeopleDetailActivity,
                                avatarUrl!!,
                                icon
                            )
                    }
                } else {
                    toast(this@UserPeopleDetailActivity, response.message)
                }
            } catch (t: Exception) {

            }
            dismissLoadingDialog()
            // Runs even if the details request failed. A non-null body means the user is already
            // followed, and the body is kept as collectId.
            launch {
                try {
                    val data = withContext(Dispatchers.IO) {
                        UserDataManager.getInstance(this@UserPeopleDetailActivity).focus(userId)
                    }
                    if (data.code == "0000") {
                        data.body?.let {
                            attentionTv.text = "取消关注"
                            collectId = it
                        }
                    }
                } catch (e: Exception) {
                    L.i("--- $e")
                }
            }
        }
    }

    /**
     * Builds the rows in a fixed order: department, post, name, phone, email. A null UserInfo
     * leaves the list unset.
     */
    @SuppressLint("WrongConstant")
    private fun showUserInfo(data: UserInfo?) {
        if (null == data)
            return
        name.text = data.user.name ?: data.userJob.name
        val dataList = mutableListOf<UserDetailTextData>()
        dataList.add(UserDetailTextData("部门", data.userJob?.organizationName ?: null))
        // Entries with a non-empty selfPositionId, one per id, keeping the first occurrence.
        val position = data.userPersonnel.filter {
            !it.selfPositionId.isNullOrEmpty()
        }.distinctBy { it.selfPositionId }
        var rank = ""
        // There is no break, so the last personnel entry whose direction code is "P" decides rank;
        // with no such entry rank stays empty.
        data.userPersonnel.forEach {
            if (it.postionDirectionCode == "P")
                rank = it.indexId + it.grade
        }
        // Uses userJob.positionName when it is non-empty, otherwise the first deduplicated
        // position with direction code "P". If neither exists, the row shows "--".
        val role = if (data.userJob.positionName.isNullOrEmpty()) {
            var pos = ""
            for (item in position) {
                if (item.postionDirectionCode == "P") {
                    pos = item.positionName
                    break
                }
            }
            pos
        } else
            data.userJob.positionName!!
        dataList.add(UserDetailTextData("职务", if (role.isNullOrEmpty()) "--" else role))
        dataList.add(UserDetailTextData("姓名", data.user.name ?: data.userJob.name ?: "--"))
        // contact details are hidden for ranks listed in the app settings, except on one's own page
        val isShowContact = !(AppSettingUtil.getInstance().ranks.contains(rank) && userId != UserHelper.instance.userId) || rank.isEmpty()
        // Phone and email each fall back from user to userJob to "--", and both show "--" when
        // contact is hidden. For example, a non-empty rank that is in the settings list on another
        // user's page gives isShowContact false.
        dataList.add(
            UserDetailTextData(
                "电话",
                if (isShowContact) data.user.phone ?: data.userJob.phone ?: "--" else "--"
            )
        )
        dataList.add(
            UserDetailTextData(
                "邮箱",
                if (isShowContact) data.user.email ?: data.userJob.email ?: "--" else "--"
            )
        )
        // The last argument tells the adapter whether this is the viewer's own page.
        val adapter = UserDetailAdapter(
            this,
            dataList,
            chooseMode,
            userId == UserHelper.instance.userId
        )
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        information.layoutManager = manager
        information.adapter = adapter
    }

    override fun getLayoutID(): Int {
        return R.layout.user_people_detail
    }

    override fun init() {
        // With no "id" extra, nothing is loaded and neither the follow nor the schedule button
        // gets a handler; back still works.
        userId = intent.getStringExtra("id")
        icon.setOnClickListenerWithTrigger {
            if (!avatarUrl.isNullOrEmpty())
                ImageActivityV2.Companion.start(this, mutableListOf(avatarUrl!!))
        }
        if (userId != null) {
            when (userId) {
                // Own page: the data comes from the UserHelper cache with no network call. The
                // follow button is hidden and the schedule button gets no handler.
                UserHelper.instance.userId -> {
                    avatarUrl = UserHelper.instance.userAvatar
                    attentionTv.visibility = View.GONE
                    name.text = UserHelper.instance.name
                    GlideImageLoader.displayCircleImage(
                        this,
                        avatarUrl!!,
                        icon,
                        R.drawable.default_avatar
                    )
                    showUserInfo(UserHelper.instance.userInfo)
                }
                else -> {
                    schedule.setOnClickListenerWithTrigger {
                        val intent = Intent(this, UserScheduleActivity::class.java)
                        intent.putExtra("name", userName ?: "--")
                        intent.putExtra("id", userId)
                        startActivity(intent)
                    }
                    loadData(userId!!)
                    attentionTv.setOnClickListenerWithTrigger {
                        // The text set by the success handlers and by loadData decides the action:
                        // "关注" follows, anything else unfollows with the stored collectId.
                        if (attentionTv.text == "关注")
                            followUser()
                        else
                            unfollowUser(collectId)
                    }
                }
            }
        }
        chooseMode = intent.getBooleanExtra("isChoose", false)
        back.setOnClickListenerWithTrigger {
            // A result with TOUSERDETAIL's result code and the avatar URL is set only when there
            // is an avatar; otherwise the page finishes without setting one.
            if (!avatarUrl.isNullOrEmpty()) {
                val intent = Intent()
                intent.putExtra("url", avatarUrl)
                setResult(PageRequestCode.TOUSERDETAIL.resultCode, intent)
            }
            finish()
        }
        // Registered after the one above, for the same view.
        icon.setOnClickListenerWithTrigger {
            if (chooseMode) {
                val intent = Intent(this, ChooseIconActivity::class.java)
                intent.putExtra("image", avatarUrl)
                intent.putExtra("id", userId!!)
                startActivityForResult(intent, PageRequestCode.TOCHOOSEICON.requestCode)
            } else {
                if (!avatarUrl.isNullOrEmpty())
                    ImageActivityV2.Companion.start(this, mutableListOf(avatarUrl!!))
            }
        }
    }

    /**
     * Only the result code is checked. A new icon updates the displayed avatar, the URL that back
     * returns, and the UserHelper cache.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == PageRequestCode.TOCHOOSEICON.resultCode) {
            data?.getStringExtra("imgIcon")?.let {
                this.avatarUrl = it
                GlideImageLoader.displayCircleImage(
                    this@UserPeopleDetailActivity,
                    it,
                    icon,
                    R.drawable.default_avatar
                )
                UserHelper.instance.setUserAvatar(it)
            }
        }
    }

    /**
     * The title bar is laid out under a transparent status bar with light-mode status icons.
     */
    override fun setStatusBar() {
        StatusBarUtils.setTransparentForImageView(this, titleBar)
        StatusBarUtils.setLightMode(this)
    }
}

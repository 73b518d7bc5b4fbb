/*
 * Shows a profile screen filled from the UserInfo that UserHelper holds, hides menu rows the user
 * lacks feature permission for, and gives each row a click that opens another screen. initView
 * sets up the parts that do not change: the optional seasonal skin, row visibility, the back arrow
 * and the click handlers. After that, onResume binds the user info again and asks for the feedback
 * tip state, and onHiddenChanged repeats the tip request each time the fragment is shown. Every
 * view lookup goes through requireView(), so these methods must run only while the fragment has a
 * view.
 */
package com.brireno.oneapp.ui.v2

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.brireno.modulebase.Configuration
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.base.TODOActivity
import com.brireno.modulebase.beans.UserInfo
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduleuser.ui.activity.LinkMansActivity
import com.brireno.moduleuser.ui.activity.organization.UserPeopleDetailActivity
import com.brireno.moduleuser.ui.activity.profile.AttentionListActivity
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.feedback.FeedbackPointData
import com.brireno.oneapp.ui.AboutActivity
import com.brireno.oneapp.ui.MainActivity
import com.brireno.oneapp.ui.SettingActivity
import com.brireno.oneapp.ui.ShareWxActivity
import com.brireno.oneapp.ui.StaffWelfareActivity
import com.brireno.oneapp.ui.feedback.FeedbackActivity
import app.user.enums.PageRequestCode
import java.util.Locale

class ProfileFragment : BaseFragment() {

    /**
     * The feedback row opens FeedbackActivity. This is wired last in initView, after the other
     * rows.
     */
    private fun bindFeedbackClick() {
        requireView().findViewById<TextView>(ViewIds.feedbackTv).setOnClickListenerWithTrigger {
            val intent = Intent()
            intent.setClass(requireContext(), FeedbackActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Requests the feedback point data on the schedulers that RxSchedulers.compose() supplies and
     * sets the new-message dot from the reply. The subscription is passed to BaseFragment's
     * addDisposable and is not held here.
     */
    private fun refreshFeedbackTip() {
        val disposable = DataManager.getOrCreate(requireContext())
            .getFeedbackPoint().compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<FeedbackPointData>>() {
                override fun success(data: ResponseModel<FeedbackPointData>) {
                    // The dot changes only when the code is the string "0000" and the body is
                    // non-null. A different code or a null body leaves the dot as it was.
                    if(data.code == "0000"){
                        data.body?.let {
                            if (it.ifTip) {
                                requireView().findViewById<ImageView>(ViewIds.newMsgIv).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<ImageView>(ViewIds.newMsgIv).visibility = View.GONE
                            }
                        }
                    }
                }
                // A failure is ignored, so the dot keeps its current visibility.
                override fun failure(code: Int, message: String) {
                }
            })
        addDisposable(disposable)
    }

    /**
     * The setting, contact and welfare rows each hide or show together with their divider line,
     * based on the matching FeaturesEnum permission. The follow row has no divider here. Both
     * branches set visibility, so the result never depends on the layout's default state.
     */
    private fun updateSettingVisibility() {
        if (FeaturesUtils.hasPermission(FeaturesEnum.ProfileSetup)) {
            requireView().findViewById<TextView>(ViewIds.setting_tv).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.settingLine).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.setting_tv).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.settingLine).visibility = View.GONE
        }

        if (FeaturesUtils.hasPermission(FeaturesEnum.ProfileContact)) {
            requireView().findViewById<TextView>(ViewIds.contact_tv).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.contactLine).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.contact_tv).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.contactLine).visibility = View.GONE
        }

        if (FeaturesUtils.hasPermission(FeaturesEnum.ProfileWelfare)) {
            requireView().findViewById<TextView>(ViewIds.staff_tv).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.staffLine).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.staff_tv).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.staffLine).visibility = View.GONE
        }

        if (FeaturesUtils.hasPermission(FeaturesEnum.ProfileFollow)) {
            requireView().findViewById<TextView>(ViewIds.attentionTv).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.attentionTv).visibility = View.GONE
        }
    }

    /**
     * Returns at once unless Configuration.isNewYearSkin() is true. Otherwise it swaps the header
     * image, the page and content background colours and every row's leading icon for the v2
     * resources, and shows the avatar background. Nothing here undoes these changes.
     */
    private fun applyNewYearSkin() {
        if (!Configuration.isNewYearSkin()) return
        requireView().findViewById<ImageView>(ViewIds.headerBg)
            .setBackgroundResource(R.mipmap.bg_home_profile_header_v2)
        requireView().findViewById<ScrollView>(ViewIds.scrollView).setBackgroundColor(Color.parseColor("#FCF1E0"))
        requireView().findViewById<View>(ViewIds.bgView).setBackgroundColor(Color.parseColor("#FCF1E0"))
        requireView().findViewById<LinearLayout>(ViewIds.contentLayout).setBackgroundColor(Color.parseColor("#FFFCF5"))
        // Only the start-side drawable is set. Passing 0 for the top, end and bottom positions
        // clears them.
        requireView().findViewById<TextView>(ViewIds.setting_tv).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_profile_setting_v2, 0, 0, 0)
        requireView().findViewById<TextView>(ViewIds.contact_tv).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_profile_contact_v2, 0, 0, 0)
        requireView().findViewById<TextView>(ViewIds.staff_tv).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_profile_staff_v2, 0, 0, 0)
        requireView().findViewById<TextView>(ViewIds.attentionTv).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_profile_attention_v2, 0, 0, 0)
        requireView().findViewById<TextView>(ViewIds.feedbackTv).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_profile_feedback_v2, 0, 0, 0)
        requireView().findViewById<TextView>(ViewIds.aboutTv).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_profile_about_v2, 0, 0, 0)
        requireView().findViewById<TextView>(ViewIds.shareTv).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_profile_share_v2, 0, 0, 0)
        requireView().findViewById<ImageView>(ViewIds.avatarBg).visibility = View.VISIBLE
    }

    override fun initView() {
        applyNewYearSkin()
        updateSettingVisibility()
        // The back arrow is shown and wired only when the context is not MainActivity, and a click
        // then finishes the host activity. Inside MainActivity the arrow keeps its layout state.
        if (context !is MainActivity) {
            requireView().findViewById<ImageView>(ViewIds.back).let {
                it.visibility = View.VISIBLE
                it.setOnClickListenerWithTrigger {
                    activity?.finish()
                }
            }
        }

        requireView().findViewById<TextView>(ViewIds.setting_tv).setOnClickListenerWithTrigger {
            startActivity(SettingActivity::class.java)
        }

        requireView().findViewById<TextView>(ViewIds.contact_tv).setOnClickListenerWithTrigger {
            LinkMansActivity.start(requireContext())
        }

        requireView().findViewById<TextView>(ViewIds.staff_tv).setOnClickListenerWithTrigger {
            startActivity(StaffWelfareActivity::class.java)
        }

        requireView().findViewById<TextView>(ViewIds.aboutTv).setOnClickListenerWithTrigger {
            startActivity(AboutActivity::class.java)
        }

        requireView().findViewById<TextView>(ViewIds.attentionTv).setOnClickListenerWithTrigger {
            startActivity(AttentionListActivity::class.java)
        }

        requireView().findViewById<TextView>(ViewIds.shareTv).setOnClickListenerWithTrigger {
            startActivity(ShareWxActivity::class.java)
        }

        requireView().findViewById<TextView>(ViewIds.collectionTv).setOnClickListenerWithTrigger {
            TODOActivity.starter(requireContext(), "收藏")
        }
        // Tapping the avatar opens UserPeopleDetailActivity with the id stored under "_user_id"
        // and isChoose set to true. The request starts on the host activity, so its result goes to
        // that activity's onActivityResult and not to this fragment's.
        requireView().findViewById<ImageView>(ViewIds.icon).setOnClickListenerWithTrigger {
            val intent = Intent(activity, UserPeopleDetailActivity::class.java)
            intent.putExtra("id", SharePreHelper.getInstance().getTextData("_user_id"))
            intent.putExtra("isChoose", true)
            activity
                ?.startActivityForResult(
                    intent,
                    PageRequestCode.TOUSERDETAIL.requestCode
                )
        }

        bindFeedbackClick()
    }

    /**
     * A fragment switched with hide() and show() does not get onResume on each switch, so the tip
     * is refreshed here whenever hidden becomes false.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshFeedbackTip()
        }
    }

    /**
     * Each resume binds the cached user info again and refreshes the tip, so changes made in
     * screens opened from here appear on return.
     */
    override fun onResume() {
        super.onResume()
        refreshUserInfo()
        refreshFeedbackTip()
    }

    /**
     * Public. It reads only the UserHelper cache and makes no network call.
     */
    fun refreshUserInfo() {
        bindUserInfo(UserHelper.getInstance().userInfo)
    }

    /**
     * A null UserInfo returns early and leaves every view unchanged.
     */
    private fun bindUserInfo(data: UserInfo?) {
        data ?: return
        // Each field takes data.user first, then data.userJob, then an empty string. For example,
        // a null user.avatar with userJob.avatar "a.png" loads "a.png". The default avatar
        // resource goes to the loader in every case.
        GlideImageLoader.displayCircleImage(
            requireContext(),
            data.user.avatar ?: data.userJob.avatar ?: "",
            requireView().findViewById(ViewIds.icon),
            R.mipmap.common_ic_profile_avatar_default
        )
        requireView().findViewById<TextView>(ViewIds.name).text =
            data.user.name ?: data.userJob.name ?: ""
        // The position text comes from UserHelper.mainJob and not from data.
        requireView().findViewById<TextView>(ViewIds.position).text = UserHelper.getInstance().mainJob
        val phone = data.user.phone ?: data.userJob.phone ?: ""
        // The phone is shown only when it is non-empty and does not equal "null" ignoring case.
        // For example, "Null" becomes "NULL" when uppercased, so the label gets "--" instead.
        if (!TextUtils.isEmpty(phone) && phone.toUpperCase(Locale.ROOT) != "NULL") {
            requireView().findViewById<TextView>(ViewIds.phone).text = "电话：$phone"
        } else {
            requireView().findViewById<TextView>(ViewIds.phone).text = "电话：--"
        }

        // The email label follows the same fallback order and the same empty or "null" rule as the
        // phone.
        val email = data.user.email ?: data.userJob.email ?: ""
        if (!TextUtils.isEmpty(email) && email.toUpperCase(Locale.ROOT) != "NULL") {
            requireView().findViewById<TextView>(ViewIds.email).text = "邮箱：$email"
        } else {
            requireView().findViewById<TextView>(ViewIds.email).text = "邮箱：--"
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_profile_layout
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Binds workflow task items into the shared item layout, showing the start user, a start time,
 * either a review status or an urgency level, and a name with an optional keyword highlight. The
 * public flags showStatus and keyword apply to every row and are read during each bind. A tap on a
 * row that is not blocked notifies the base listener first. It then opens either the item's own
 * link, or a local page addressed by a file URL built from stored preferences and the item's
 * process, form and task ids.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.ColorRes
import app.resources.LayoutRes
import app.resources.ViewIds
import app.user.enums.BusinessCategory
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.view.adapter.BaseRecycleAdapter
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleuser.data.bean.oa.OaListData2

class OaListAdapter(context: Context, list: List<OaListData2>) :
    BaseRecycleAdapter<OaListData2>(context, list) {
    override fun getLayoutId(): Int {
        return LayoutRes.oaItem
    }

    override fun initContent(view: View, position: Int, data: OaListData2) {
        val iconView = view.findViewById<ImageView>(ViewIds.iconIv)
        val nameView = view.findViewById<TextView>(ViewIds.name)
        val timeView = view.findViewById<TextView>(ViewIds.timeTv)
        val emergencyView = view.findViewById<TextView>(ViewIds.emergencyTv)
        val mBanView = view.findViewById<TextView>(ViewIds.mBanTv)
        val contentView = view.findViewById<TextView>(ViewIds.contentTv)
        val messageView = view.findViewById<TextView>(ViewIds.messageTv)
        val layout = view.findViewById<LinearLayout>(ViewIds.oaLl)
        nameView.text = data.startUser
        // The time column takes endTime when useEndTime is set and startTime otherwise.
        timeView.text = if (useEndTime) {
            data.endTime
        } else {
            data.startTime
        }

        // Because && binds tighter than ||, a row is blocked when its link is non-empty and
        // contains the ifAppApprove=false marker, or whenever ifAppApprove is exactly false, even
        // with no link.
        if (!data.link.isNullOrEmpty() && data.link.contains("ifAppApprove=false") || (data.ifAppApprove == false)) {
            mBanView.visibility = View.VISIBLE
            contentView.setTextColor(Color.parseColor("#999999"))
            contentView.setBackgroundResource(ColorRes.bgGray)
        } else {
            mBanView.visibility = View.GONE
            contentView.setTextColor(Color.parseColor("#1d1d1d"))
            contentView.setBackgroundResource(ColorRes.bgNormal)
        }
        // Cleared first, so a status or level not matched below leaves the badge hidden.
        emergencyView.visibility = View.GONE
        // Status and level are exclusive here: the level badge is shown only when showStatus is
        // false.
        if (showStatus) {
            if (!data.status.isNullOrEmpty()) {
                messageView.visibility = View.VISIBLE
                when (data.status) {
                    BusinessCategory.Overruled.code -> {   //驳回
                        messageView.visibility = View.GONE
                        emergencyView.visibility = View.VISIBLE
                        emergencyView.setTextColor(Color.parseColor("#F35A58"))
                        emergencyView.text = "驳回"
                        emergencyView.setBackgroundResource(ColorRes.bgRed)
                    }
                    BusinessCategory.Pending.code -> { //待审
                        emergencyView.visibility = View.VISIBLE
                        messageView.visibility = View.VISIBLE
                        // A null approver still shows the message, with the name left blank
                        // between the two words.
                        messageView.text = "等待${data.approver ?: ""}审批"
                        emergencyView.setTextColor(Color.parseColor("#FF9327"))
                        emergencyView.text = "待审"
                        emergencyView.setBackgroundResource(ColorRes.bgOrange)
                    }
                    BusinessCategory.Finished.code -> {  //结束
                        messageView.text = "审批完成"
                        messageView.visibility = View.GONE
                        emergencyView.visibility = View.VISIBLE
                        emergencyView.setTextColor(Color.parseColor("#AEB5C2"))
                        emergencyView.text = "结束"
                        emergencyView.setBackgroundResource(ColorRes.bgGrey)
                    }
                    else -> {
                        emergencyView.visibility = View.GONE
                        messageView.visibility = View.GONE
                    }
                }
            } else {
                emergencyView.visibility = View.GONE
                messageView.visibility = View.GONE
            }
        } else {
            // Levels 1 and 2 show a labelled badge; level 3 or any other value leaves it hidden.
            when (data.level) {
                1 -> { //紧急
                    emergencyView.visibility = View.VISIBLE
                    emergencyView.text = "紧急"
                    emergencyView.setTextColor(Color.parseColor("#F35A58"))
                }
                2 -> {  // 急
                    emergencyView.visibility = View.VISIBLE
                    emergencyView.text = "急"
                    emergencyView.setTextColor(Color.parseColor("#FF9327"))
                }
                3 -> {
                    emergencyView.visibility = View.GONE
                }
            }
        }
        if (!keyword.isNullOrEmpty()) {
            // Highlights only the first case-sensitive match of keyword in name; a name without a
            // match is shown plain.
            if (data.name.contains(keyword!!)) {
                val type = data.name
                val style = SpannableString(type)
                val span = ForegroundColorSpan(Color.parseColor("#F35A58"))
                style.setSpan(
                    span,
                    type.indexOf(keyword!!),
                    type.indexOf(keyword!!) + keyword!!.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                contentView.text = style
            } else {
                contentView.text = data.name
            }
        } else {
            contentView.text = data.name
        }

        layout.setOnClickListenerWithTrigger {
            // Uses the same blocking test as the row styling above, so greyed rows ignore taps
            // entirely.
            if (!data.link.isNullOrEmpty() && data.link.contains("ifAppApprove=false") || (data.ifAppApprove == false)) {
                return@setOnClickListenerWithTrigger
            } else {
                // The listener fires before either navigation, in both branches.
                listener?.onItemClick(position, data)
                // An empty or null processInstanceId means the item is opened from its own link,
                // with appname passed along.
                if (data.processInstanceId.isNullOrEmpty()) { //其他内嵌h5
                    val provider = ARouter.getInstance().navigation(WebProvider::class.java)
                    provider?.jumpToWeb(mContext, data.appname, data.link)
                } else { //本地内嵌h5
                    // Both the page path and the access token come from shared preferences under
                    // fixed keys and are used as-is, so missing values go into the URL unchanged.
                    val basePath: String =
                        SharePreHelper.getInstance().getTextData("absolutePath")
                    val token: String =
                        SharePreHelper.getInstance().getTextData("_access_token")
                    // A missing task id is sent as the literal text undefine so the query still
                    // carries a taskId value.
                    val taskId = if (data.taskId.isNullOrEmpty()) {
                        "undefine"
                    } else {
                        data.taskId
                    }
                    val url =
                        "file://$basePath#/?processId=${data.processInstanceId}&formId=${data.formInstanceId}&taskId=$taskId&token=$token"
                    val provider =
                        ARouter.getInstance().navigation(WebProvider::class.java)
                    provider?.jumpToWeb(mContext, "", url)
                }
            }
        }
    }

    /**
     * Private and false by default; it only chooses endTime over startTime for the time column.
     */
    private var useEndTime: Boolean = false
    var showStatus: Boolean = false

    /**
     * Substring to highlight in each name; null or empty disables highlighting.
     */
    var keyword: String? = ""
}

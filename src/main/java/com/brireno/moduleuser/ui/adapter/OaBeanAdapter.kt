/*
 * Binds one approval item per row into the shared item layout, fills in the creator, a date, a
 * status or urgency badge and a title with an optional keyword highlight, and handles taps on the
 * row. The public flags useUpdateTime, showStatus and keyword, and the callback from
 * setAuthCallback, apply to every row, so they must be set before rows are bound. A tap first
 * checks whether the item is blocked for in-app approval. If not, it either hands the item's
 * client id and link to AuthCallBack or opens the link through the routed WebProvider and then
 * notifies the base listener.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.ColorRes
import app.resources.LayoutRes
import app.resources.ViewIds
import app.user.enums.BusinessCategory
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.adapter.BaseRecycleAdapter
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleuser.data.bean.oa.OaBeanV2

class OaBeanAdapter(context: Context, list: List<OaBeanV2>) :
    BaseRecycleAdapter<OaBeanV2>(context, list) {
    /**
     * Receives the client id and link of an item that needs an authorization code; each value
     * arrives as an empty string when the item's own value is null.
     */
    interface AuthCallBack {
        fun onAuthCode(clientId: String, link: String)
    }

    /**
     * When true, the time column shows updateDate; when false, it shows createDate.
     */
    var useUpdateTime = false   //显示更新时间
    /**
     * Enables the review-status badge (rejected, pending or finished) driven by data.status.
     */
    var showStatus: Boolean = false
    private var authCallback: AuthCallBack? = null
    /**
     * Substring to highlight in red inside each title; null or empty turns highlighting off.
     */
    var keyword: String? = ""
    override fun getLayoutId(): Int {
        return LayoutRes.oaItem
    }

    override fun initContent(view: View, position: Int, data: OaBeanV2) {
        val nameView = view.findViewById<TextView>(ViewIds.name)
        val timeView = view.findViewById<TextView>(ViewIds.timeTv)
        val emergencyView = view.findViewById<TextView>(ViewIds.emergencyTv)
        val mBanView = view.findViewById<TextView>(ViewIds.mBanTv)
        val contentView = view.findViewById<TextView>(ViewIds.contentTv)
        val messageView = view.findViewById<TextView>(ViewIds.messageTv)
        val layout = view.findViewById<LinearLayout>(ViewIds.oaLl)
        nameView.text = data.creatorRealName
        timeView.text = if (useUpdateTime) {
            data.updateDate
        } else {
            data.createDate
        }
        // mobileLink wins when it is non-empty; otherwise link is used, which may itself be null.
        val shareLink = if (data.mobileLink.isNullOrEmpty()) {
            data.link
        } else {
            data.mobileLink
        }

        // A row is marked blocked only when all three hold: the chosen link is non-empty, it
        // contains the ifAppApprove=false marker, and ifAppApprove is exactly false (null does not
        // count).
        if (!shareLink.isNullOrEmpty() && shareLink.contains("ifAppApprove=false") && (data.ifAppApprove == false)) {
            mBanView.visibility = View.VISIBLE
            contentView.setTextColor(Color.parseColor("#999999"))
            contentView.setBackgroundResource(ColorRes.bgGray)
        } else {
            mBanView.visibility = View.GONE
            contentView.setTextColor(Color.parseColor("#1d1d1d"))
            contentView.setBackgroundResource(ColorRes.bgNormal)
        }
        // Hidden up front so the badge shows only when one of the branches below turns it back on.
        emergencyView.visibility = View.GONE
        // When showStatus is false, messageView's visibility is not touched here, so it keeps
        // whatever the layout or an earlier bind left.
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
                        // With no approver name the pending row shows only the badge, not the
                        // waiting message.
                        if (data.approvalUsername.isNullOrEmpty()) {
                            messageView.visibility = View.GONE
                        } else {
                            messageView.visibility = View.VISIBLE
                            messageView.text = "等待${data.approvalUsername}审批"
                        }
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
        }
        // Runs after the status block, so a priority level replaces the badge text and colour but
        // keeps the status background. For example, a pending item with level "1" shows 紧急 in red
        // on the orange background. Any other non-empty level hides the badge even if a status
        // showed it.
        if (!data.alarmLevel.isNullOrEmpty()) {

            when (data.alarmLevel) {
                "1" -> { //紧急
                    emergencyView.visibility = View.VISIBLE
                    emergencyView.text = "紧急"
                    emergencyView.setTextColor(Color.parseColor("#F35A58"))
                }
                "2" -> {  // 重要
                    emergencyView.visibility = View.VISIBLE
                    emergencyView.text = "重要"
                    emergencyView.setTextColor(Color.parseColor("#FF9327"))
                }
                else -> {
                    emergencyView.visibility = View.GONE
                }
            }
        }

        if (!keyword.isNullOrEmpty()) {
            // contains and indexOf are case-sensitive, and only the first match is coloured. For
            // example, title "年假申请" with keyword "假" colours the range 1 to 2.
            if (data.title.contains(keyword!!)) {
                val type = data.title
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
                contentView.text = data.title
            }
        } else {
            contentView.text = data.title
        }

        // The tap handler picks the link again from the item with the same mobileLink-first rule,
        // so it matches what the row showed.
        layout.setOnClickListenerWithTrigger {
            val shareLink = if (data.mobileLink.isNullOrEmpty()) {
                data.link
            } else {
                data.mobileLink
            }

            // Blocked rows swallow the tap: no auth callback, no navigation and no listener call.
            if (!shareLink.isNullOrEmpty() && shareLink.contains("ifAppApprove=false") && (data.ifAppApprove == false)) {
                return@setOnClickListenerWithTrigger
            }
            // In the auth-code path nothing else happens, so the tap is dropped if no callback has
            // been set.
            if (data.needAuthCode == true) { //需要授权
                authCallback?.onAuthCode(data.clientId ?: "", shareLink ?: "")
            } else {
                val provider = ARouter.getInstance().navigation(WebProvider::class.java)
                provider?.jumpToWeb(mContext, "", shareLink)
                // The item listener is told only after navigation is requested, and only on the
                // non-auth path.
                listener?.onItemClick(position, data)
            }
        }
    }

    fun setAuthCallback(AuthCallBack: AuthCallBack) {
        authCallback = AuthCallBack
    }
}

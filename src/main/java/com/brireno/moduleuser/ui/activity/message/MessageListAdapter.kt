/*
 * Shows a paged list of messages for one app name and module name, with a row layout chosen from
 * each message's own module name. A tapped row can also mark its message as read on the server.
 * getObservable supplies pages of 15 to the base adapter, and getItemViewType maps each item's
 * moduleName to a typeId that onCreateViewHolder turns into a holder. Every holder's bind first
 * runs BaseViewHolder.bind to set the read icon and date header, then fills its own views and
 * click actions. Most actions call handleItemClick and then navigate through an ARouter provider.
 * Shared state is mDatas, read by position while binding, and the autoScroll flag, which the first
 * non-empty load clears.
 */
package com.brireno.moduleuser.ui.activity.message

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseListAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulerouter.provider.CommandProvider
import com.brireno.modulerouter.provider.HomeProvider
import com.brireno.modulerouter.provider.TravelProvider
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.MessageAlertBean
import com.brireno.moduleuser.data.bean.MessageBean
import com.brireno.moduleuser.data.bean.MessageTaskBean
import com.brireno.moduleuser.data.bean.MessageTravelData
import com.brireno.moduleuser.data.bean.MessageWarningBean
import app.user.enums.MessageType
import com.brireno.moduleuser.until.NumberFormatter
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * 消息适配器
 */
class MessageListAdapter(context: Context, private val recyclerView: RecyclerView, private val appName: String, private val moduleName: String) :
    BaseListAdapter<MessageBean, MessageListAdapter.BaseViewHolder>(context, false) {
    /**
     * Starts true and is cleared by loadComplete after the first load that returns data, so the
     * list jumps to the top once and later loads, such as further pages, leave the scroll position
     * alone.
     */
    private var autoScroll = true

    init {
        // Starts the first load while the adapter is being built. The constructor properties and
        // autoScroll are set up before this block runs, so getObservable and loadComplete can
        // already use them.
        refresh(null)
    }

    /**点击已读功能**/
    private fun handleItemClick(view: View?,messageBean: MessageBean){
        // Sends a read request with msgId, the stored "_user_code" and status 1, even if the
        // message is already read. The view is the status widget the holder passes in; it is
        // restyled only when the server answers with code "0000".
        val jsonObject = JsonObject()
        jsonObject.addProperty("msgId",messageBean.id)
        jsonObject.addProperty("userCode",SharePreHelper.getInstance().getTextData("_user_code"))
        jsonObject.addProperty("status",1)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),jsonObject.toString())
        UserDataManager.getInstance(mContext).readMessage(body)
            .compose(RxSchedulers.compose())
            .subscribe(object : ResponseCallBack<ResponseModelUnit>() {
                override fun success(data: ResponseModelUnit) {
                    if (data.code == "0000") {
                        // TravelViewHolder passes its isReadTv, which is switched to the read
                        // badge style. The other holders pass statusIcon, which is hidden the same
                        // way BaseViewHolder.bind hides it for read items. A null view only
                        // updates the bean.
                        if (view is TextView) {
                            view.text = "已读"
                            view.background = ContextCompat.getDrawable(mContext, R.drawable.bg_message_read)
                            view.setTextColor(ContextCompat.getColor(mContext,R.color.message_read))
                        }else if (view is ImageView){
                            view.visibility = View.GONE
                        }
                        // Storing the flag on the bean keeps the row read when it is rebound after
                        // scrolling, because every bind reads ifRead again.
                        messageBean.ifRead = true
                    }
                }

                // Failures are ignored, so the view and the bean stay unread and the next tap
                // sends the request again.
                override fun failure(code: Int, message: String) {

                }
            })
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Calls the bind override of whichever holder subclass onCreateViewHolder built for this
        // position's view type.
        holder.bind(mDatas[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // viewType is the typeId returned by getItemViewType. FEEDBACK and SYSTEM share
        // item_message_system, so that layout must hold the ids both holders look up. Every layout
        // needs createDateTv for BaseViewHolder, while statusIv may be missing.
        return when (viewType) {
            MessageType.Alert.typeId -> {
                //预警消息
                val view =
                    LayoutInflater.from(mContext).inflate(R.layout.item_message_alert, parent, false)
                AlertViewHolder(view)

            }
            MessageType.Task.typeId -> {
                //任务消息
                val view =
                    LayoutInflater.from(mContext).inflate(R.layout.item_message_task, parent, false)
                TaskViewHolder(view)

            }
            MessageType.SYSTEM.typeId -> {
                val view =
                    LayoutInflater.from(mContext).inflate(R.layout.item_message_system, parent, false)
                SystemViewHolder(view)
            }

            MessageType.FEEDBACK.typeId -> {
                val view =
                    LayoutInflater.from(mContext).inflate(R.layout.item_message_system, parent, false)
                FeedbackViewHolder(view)
            }

            MessageType.WARNING.typeId -> {
                val view =
                    LayoutInflater.from(mContext).inflate(R.layout.item_message_warning, parent, false)
                WarningViewHolder(view)
            }

            MessageType.TRAVEL.typeId -> {
                val view =
                    LayoutInflater.from(mContext).inflate(R.layout.item_message_travel, parent, false)
                TravelViewHolder(view)
            }

            else -> {
                //bpm消息
                val view =
                    LayoutInflater.from(mContext).inflate(R.layout.item_message_bpm, parent, false)
                // Reached for MessageType.BPM.typeId, which getItemViewType returns for any
                // unlisted moduleName, and for any other typeId.
                NoticeViewHolder(view)
            }
        }
    }

    /**
     * The typeId values double as view types, so every typeId must differ from the others. Any
     * moduleName not listed falls to the BPM typeId, which onCreateViewHolder handles in its else
     * branch with NoticeViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = mDatas[position]
        // For example, an item whose moduleName equals MessageType.TRAVEL.module gets
        // TRAVEL.typeId and is shown by TravelViewHolder. A null moduleName matches no branch and
        // falls to BPM.
        return when (item.moduleName) {
            MessageType.Task.module -> MessageType.Task.typeId
            MessageType.Alert.module -> MessageType.Alert.typeId
            MessageType.FEEDBACK.module -> MessageType.FEEDBACK.typeId
            MessageType.SYSTEM.module -> MessageType.SYSTEM.typeId
            MessageType.TRAVEL.module -> MessageType.TRAVEL.typeId
            MessageType.WARNING.module -> MessageType.WARNING.typeId
            else -> MessageType.BPM.typeId
        }
    }

    override fun getObservable(page: Int): Observable<ResponseModel<ResponseModelPage<MessageBean>>> {
        // The page number comes from the base adapter, the page size is fixed at 15, and appName
        // and moduleName from the constructor filter the query.
        return UserDataManager.getInstance(mContext).getMessagePage(appName, moduleName, page, 15)
    }

    override fun loadComplete(complete: Boolean) {
        // The base class handles the load first. After that, the first non-empty result scrolls to
        // row 0 once. On every load the list is hidden while mDatas is empty and shown otherwise.
        super.loadComplete(complete)
        if (mDatas.size > 0 && autoScroll) {
            recyclerView.scrollToPosition(0)
            autoScroll = false
        }

        recyclerView.visibility = if (mDatas.size == 0) View.GONE else View.VISIBLE
    }

    /**
     * Holds the binding every row shares. statusIv is nullable because findViewById returns null
     * in layouts without that id. statusIcon exposes it so subclasses can pass it to
     * handleItemClick.
     */
    open inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val createDateTv: TextView = itemView.findViewById(R.id.createDateTv)
        private val statusIv: ImageView? = itemView.findViewById(R.id.statusIv)
        val statusIcon: ImageView? get() = statusIv
        open fun bind(messageBean: MessageBean) {
            // A null ifRead leaves the icon's visibility as the last bind set it. True hides the
            // icon and false shows it.
            messageBean.ifRead?.let {
                statusIv?.visibility =
                    if (it) View.GONE else View.VISIBLE
            }
            // The date label always shows on row 0. On later rows it shows only when
            // getIntervalTime against the previous item's date is over 600000 ms. For example, a
            // result of 900000 shows the label and 300000 hides it. An empty or null date hides
            // it.
            messageBean.createDate?.let {
                if (it.isNotEmpty()){
                    createDateTv.text = TimeFomateUtils.getTimeLabel(it)
                    if (adapterPosition == 0) {
                        createDateTv.visibility = View.VISIBLE
                    } else {
                        // Reads the neighbouring item from mDatas by adapterPosition. If that
                        // item's date is null or empty, the label keeps whatever visibility it had
                        // before.
                        val previousDate = (mDatas[adapterPosition - 1] as MessageBean).createDate
                        if (!previousDate.isNullOrEmpty()) {
                            if (TimeFomateUtils.getIntervalTime(
                                    it,
                                    previousDate
                                ) > 600000
                            ) {
                                createDateTv.visibility = View.VISIBLE
                            } else createDateTv.visibility = View.GONE
                        }
                    }
                }else createDateTv.visibility = View.GONE
            } ?: kotlin.run { createDateTv.visibility = View.GONE }
        }


    }

    /**
     * Shows the subject. Tapping the detail area marks the message read and opens
     * MessageDetailActivity. The link text opens messageBean.link in the web provider without
     * marking anything read.
     */
    inner class NoticeViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val subjectTv: TextView = itemView.findViewById(R.id.noticeSubjectTv)
        private val actionTv: TextView = itemView.findViewById(R.id.noticeLinkTv)

        override fun bind(messageBean: MessageBean) {
            super.bind(messageBean)
            subjectTv.text = messageBean.subject
            // Listeners are set again on every bind, so each closure captures the bean currently
            // shown in this recycled holder.
            itemView.findViewById<LinearLayout>(R.id.noticeDetailLl).setOnClickListenerWithTrigger {
                handleItemClick(statusIcon,messageBean)
                MessageDetailActivity.start(mContext, messageBean)
            }
            actionTv.setOnClickListenerWithTrigger {
                val provider = ARouter.getInstance().navigation(WebProvider::class.java)
                provider?.jumpToWeb(mContext,messageBean.appName ?: "", messageBean.link)
            }
        }
    }

    /**
     * Shows the content text. Two areas open the home detail page for the "feedBackId" inside the
     * extension JSON, and the app label opens the home message page.
     */
    inner class FeedbackViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val contentTv: TextView = itemView.findViewById(R.id.contentTv)
        private val detailLl: LinearLayout = itemView.findViewById(R.id.detailLl)
        private val appTv: TextView = itemView.findViewById(R.id.appTv)

        override fun bind(messageBean: MessageBean) {
            super.bind(messageBean)
            contentTv.text = messageBean.content
            detailLl.setOnClickListenerWithTrigger {
                // handleItemClick runs before parsing, so the read request is sent even when
                // JSONObject rejects the extension or getString finds no "feedBackId". That
                // exception is then swallowed and no page opens.
                try {
                    handleItemClick(statusIcon,messageBean)
                    val provider = ARouter.getInstance().navigation(HomeProvider::class.java)
                    val jsonObject = JSONObject(messageBean.extension)
                    val feedbackId = jsonObject.getString("feedBackId")
                    provider?.openHomeDetail(mContext, feedbackId ?: "")
                } catch (e: Exception) {

                }
            }
            // Same action as the detail area, so tapping either the text or the surrounding layout
            // behaves alike.
            contentTv.setOnClickListenerWithTrigger {
                try {
                    handleItemClick(statusIcon,messageBean)
                    val provider = ARouter.getInstance().navigation(HomeProvider::class.java)
                    val jsonObject = JSONObject(messageBean.extension)
                    val feedbackId = jsonObject.getString("feedBackId")
                    provider?.openHomeDetail(mContext, feedbackId ?: "")
                } catch (e: Exception) {
                }
            }
            appTv.setOnClickListenerWithTrigger {
                // Only navigates and sends no read request.
                val provider = ARouter.getInstance().navigation(HomeProvider::class.java)
                provider?.openHomeMessage(mContext)
            }
        }
    }

    /**
     * Parses the extension into MessageTravelData with Gson. Gson returns null for null or empty
     * input, and in that case none of these views or listeners are set during this bind.
     */
    inner class TravelViewHolder(itemView: View) : BaseViewHolder(itemView){
        private val titleTv: TextView = itemView.findViewById(R.id.titleTv)
        private val resourceTv: TextView = itemView.findViewById(R.id.resourceTv)
        private val typeTv: TextView = itemView.findViewById(R.id.typeTv)
        private val examineTypeTv: TextView = itemView.findViewById(R.id.examineTypeTv)
        private val appTv: TextView = itemView.findViewById(R.id.appTv)
        private val detailRl: RelativeLayout = itemView.findViewById(R.id.detailRL)
        private val isReadTv : TextView = itemView.findViewById(R.id.isReadTv)

        /**
         * Colours the text before the first ':' with #1D1D1D. For example, in "资源名称: x" the four
         * label characters are coloured and the rest keeps the view's colour. The input must
         * contain ':' because an index of -1 would be an invalid span end. Every caller here
         * passes a label with a colon.
         */
        private fun highLightTv(s: String) : SpannableString{
            val end = s.indexOf(":")
            val highLightString = SpannableString(s)
            highLightString.setSpan(
                ForegroundColorSpan(Color.parseColor("#1D1D1D")),
                0,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            return highLightString
        }

        override fun bind(messageBean: MessageBean) {
            super.bind(messageBean)
            val jsonObject = Gson().fromJson(messageBean.extension,MessageTravelData::class.java)
            jsonObject?.let { travelData->
                titleTv.text = messageBean.subject //标题
                resourceTv.text = highLightTv("资源名称: " + travelData.resourceName) //资源名称
                typeTv.text = highLightTv("资源分类: " + travelData.category) //资源分类
                examineTypeTv.text = highLightTv("审核类型: " + travelData.auditType) //审核类型
                //是否已读状态
                if (messageBean.ifRead != null){
                    isReadTv.visibility = View.VISIBLE
                    val drawable : Drawable? = if (messageBean.ifRead!!) ContextCompat.getDrawable(mContext,R.drawable.bg_message_read)
                    else ContextCompat.getDrawable(mContext,R.drawable.bg_message_unread)
                    val color : Int = if (messageBean.ifRead!!) ContextCompat.getColor(mContext, R.color.message_read) else ContextCompat.getColor(mContext, R.color.message_unread)
                    val text = if (messageBean.ifRead!!) "已读" else "未读"
                    isReadTv.text = text
                    isReadTv.background = drawable
                    isReadTv.setTextColor(color)
                }else isReadTv.visibility = View.GONE

                appTv.setOnClickListenerWithTrigger {
                    // Sends a read request only when the message is known to be unread, then opens
                    // the travel home page.
                    if (messageBean.ifRead != null && !messageBean.ifRead!!) handleItemClick(isReadTv,messageBean)
                    val provider = ARouter.getInstance().navigation(TravelProvider::class.java)
                    provider?.openTravelHome(mContext)
                }
                detailRl.setOnClickListenerWithTrigger {
                    handleItemClick(isReadTv,messageBean)
                    val provider = ARouter.getInstance().navigation(TravelProvider::class.java)
                    // Always sends the read request, then opens the resource's detail with the
                    // flag true only when msgType equals "1601".
                    provider?.openTravelDetail(mContext,travelData.resourceId,travelData.msgType == "1601")
                }
            }

        }
    }

    /**
     * Shows system messages with a fixed icon and header and no app label. It never shows the
     * unread icon and never sends a read request.
     */
    inner class SystemViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val msgIv: ImageView = itemView.findViewById(R.id.msgIv)
        private val contentTv: TextView = itemView.findViewById(R.id.contentTv)
        private val detailLl: LinearLayout = itemView.findViewById(R.id.detailLl)
        private val appTv: TextView = itemView.findViewById(R.id.appTv)
        private val headerTv: TextView = itemView.findViewById(R.id.headerTv)

        override fun bind(messageBean: MessageBean) {
            super.bind(messageBean)
            // Runs after super.bind so it overrides the read state the base class just applied to
            // the icon.
            statusIcon?.visibility = View.GONE
            msgIv.setImageResource(R.mipmap.ic_system_message)
            appTv.visibility = View.GONE
            headerTv.text = "系统消息"
            contentTv.text = messageBean.content
            contentTv.maxLines = Int.MAX_VALUE
            // The detail area is shown only when appUrl is non-empty. The click handlers check
            // again because contentTv stays clickable even when there is no URL.
            if (messageBean.appUrl.isNullOrEmpty()) {
                detailLl.visibility = View.GONE
            } else {
                detailLl.visibility = View.VISIBLE
            }
            detailLl.setOnClickListenerWithTrigger {
                if (!messageBean.appUrl.isNullOrEmpty()) {
                    val provider = ARouter.getInstance().navigation(WebProvider::class.java)
                    provider?.jumpToWeb(mContext,messageBean.appName ?: "", messageBean.appUrl)
                }
            }
            contentTv.setOnClickListenerWithTrigger {
                if (!messageBean.appUrl.isNullOrEmpty()) {
                    val provider = ARouter.getInstance().navigation(WebProvider::class.java)
                    provider?.jumpToWeb(mContext,messageBean.appName ?: "", messageBean.appUrl)
                }
            }
        }
    }

    /**
     * Parses the extension into MessageTaskBean. If it is null, the creator line is empty and all
     * three click areas do nothing.
     */
    inner class TaskViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val subjectTv: TextView = itemView.findViewById(R.id.subjectTv)
        private val creatorNameTv: TextView = itemView.findViewById(R.id.creatorNameTv)
        private val taskLayout: View = itemView.findViewById(R.id.messageLayout)
        private val detailTv: TextView = itemView.findViewById(R.id.moreTv)
        private val taskActionView: View = itemView.findViewById(R.id.actionLayout)


        override fun bind(messageBean: MessageBean) {
            super.bind(messageBean)
            subjectTv.text = messageBean.subject
            val taskBean = Gson().fromJson(messageBean.extension, MessageTaskBean::class.java)
            taskBean?.let {
                creatorNameTv.text = "指派人：${it.creatorName}"
            } ?: kotlin.run {
                creatorNameTv.text = ""
            }
            // The message area and the action area do the same thing: mark the message read and
            // open the command URL for this taskId.
            taskLayout.setOnClickListenerWithTrigger {
                taskBean?.let {
                    handleItemClick(statusIcon,messageBean)
                    val provider = ARouter.getInstance().navigation(CommandProvider::class.java)
                    provider?.openCommandUrl(mContext, it.taskId)
                }
            }
            taskActionView.setOnClickListenerWithTrigger {
                taskBean?.let {
                    handleItemClick(statusIcon,messageBean)
                    val provider = ARouter.getInstance().navigation(CommandProvider::class.java)
                    provider?.openCommandUrl(mContext, it.taskId)
                }
            }

            // Also needs a parsed taskBean, but opens the command center instead of the single
            // task.
            detailTv.setOnClickListenerWithTrigger {
                taskBean?.let {
                   handleItemClick(statusIcon,messageBean)
                    val provider = ARouter.getInstance().navigation(CommandProvider::class.java)
                    provider?.openCommandCenter(mContext)
                }
            }
        }

    }

    /**
     * Shows an alert's subject, dimension and date, indicator value and unit, threshold and
     * threshold label. All of these come from the extension parsed as MessageAlertBean.
     */
    inner class AlertViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val alertLayout: View = itemView.findViewById(R.id.messageLayout)
        private val alertTitleTv: TextView = itemView.findViewById(R.id.alertTitleTv)
        private val indexValTv: TextView = itemView.findViewById(R.id.indexValTv) //指标值
        private val indexUnitTv: TextView = itemView.findViewById(R.id.indexUnitTv) //指标单位
        private val thresholdNameTv: TextView = itemView.findViewById(R.id.thresholdNameTv) //阈值类型
        private val thresholdTv: TextView = itemView.findViewById(R.id.thresholdTv) //阈值
        private val alertCreateDateTv: TextView = itemView.findViewById(R.id.alertCreateDateTv)
        private val detailTv: TextView = itemView.findViewById(R.id.alertCheckAllTv)
        private val actionView: View = itemView.findViewById(R.id.actionLayout)

        override fun bind(messageBean: MessageBean) {
            super.bind(messageBean)
            val alertBean =
                Gson().fromJson(messageBean.extension, MessageAlertBean::class.java)
            // The message and action areas act only when the alert parsed; they mark the message
            // read and open the command detail for alertBean.msgId.
            alertLayout.setOnClickListenerWithTrigger {
                if (alertBean!=null){
                    handleItemClick(statusIcon,messageBean)
                    val provider = ARouter.getInstance().navigation(CommandProvider::class.java)
                    provider?.openCommandDetail(mContext, alertBean.msgId)
                }
            }

            actionView.setOnClickListenerWithTrigger {
                if (alertBean!=null){
                    handleItemClick(statusIcon,messageBean)
                    val provider = ARouter.getInstance().navigation(CommandProvider::class.java)
                    provider?.openCommandDetail(mContext, alertBean.msgId)
                }
            }

            detailTv.setOnClickListenerWithTrigger {
                // Unlike the two areas above, this runs without a parsed alert: it marks the
                // message read and opens the command page.
                handleItemClick(statusIcon,messageBean)
                val provider = ARouter.getInstance().navigation(CommandProvider::class.java)
                provider?.openCommandPage(mContext)
            }
            alertTitleTv.text = messageBean.subject
            alertBean?.let {
                // With a parsed alert the line reads dimName, four spaces, then the raw
                // createDate, or dimName alone when the date is empty. Without one it shows
                // createDate through TimeFomateUtils.formatTime.
                alertCreateDateTv.text = if (messageBean.createDate.isNullOrEmpty())
                    it.dimName.toString() else it.dimName + "    " + messageBean.createDate
            } ?: kotlin.run {
                alertCreateDateTv.text =  TimeFomateUtils.formatTime(messageBean.createDate)
            }
            //无预警数据时不展示指标
            if (alertBean == null) return
            //计算百万、亿
            val indexUnit = alertBean.indexUnit.orEmpty()
            // Only this exact compound unit label sends both values through NumberFormatter, which
            // picks a unit for each value separately. The threshold gets its unit appended and the
            // value's unit goes to indexUnitTv.
            when (indexUnit) {
                "总计-亿元、城市/项目-万元" -> {
                    indexValTv.text =
                        NumberFormatter.formatAmount(alertBean.indexVal)
                    indexUnitTv.text =
                        NumberFormatter.getAmountUnit(alertBean.indexVal)
                    thresholdTv.text =
                        NumberFormatter.formatAmount(alertBean.threshold) +
                                NumberFormatter.getAmountUnit(alertBean.threshold)
                }
                else -> {
                    // For "%", the value goes through parsePercent. Every other unit shows the raw
                    // value. The threshold always has the unit appended, so threshold "20" with
                    // "%" becomes "20%".
                    if (indexUnit == "%") {
                        indexValTv.text =
                            NumberFormatter.parsePercent(alertBean.indexVal)
                                .toString()
                    } else indexValTv.text = alertBean.indexVal
                    indexUnitTv.text = indexUnit
                    thresholdTv.text = alertBean.threshold + indexUnit
                }
            }
            //当返回字段compareType 0时，显示threshold_type，threshold_type有三种可能0内控，1行业，None目标
            //当compareType 非0时，展示compareTypeName
            if (alertBean.compareType != 0) {
                thresholdNameTv.text = alertBean.compareTypeName
            } else {
                // threshold_type values other than 0 and 1 all show "目标值".
                thresholdNameTv.text = when (alertBean.threshold_type) {
                    0 -> "内控值"
                    1 -> "行业值"
                    else -> "目标值"
                }
            }
        }

    }

    /**
     * Shows a warning event with a type, name and level. The whole bind after the subject sits in
     * a try block, so a null or malformed extension clears the rows instead of leaving them half
     * filled.
     */
    inner class WarningViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val subjectTv: TextView = itemView.findViewById(R.id.subjectTv)
        private val contentLayout: TextView = itemView.findViewById(R.id.moreTv)
        private val detailLayout: View = itemView.findViewById(R.id.actionLayout)
        private val levelTv: TextView = itemView.findViewById(R.id.levelTv)
        private val typeTv: TextView = itemView.findViewById(R.id.typeTv)
        override fun bind(messageBean: MessageBean) {
            super.bind(messageBean)
            subjectTv.text = messageBean.subject
            try {
                val warningBean = Gson().fromJson(messageBean.extension, MessageWarningBean::class.java)
                // Only msgType "1701" shows "新任务". Any other value, null included, shows "新回复".
                if (warningBean.msgType == "1701") typeTv.text =
                    "新任务" else typeTv.text = "新回复"
                val ss =
                    SpannableString("事件名称：${warningBean.name}")
                // Range 0 to 5 covers the four-character label plus its full-width colon, so only
                // "事件名称：" is grey. The level line below uses the same range for "预警等级：".
                ss.setSpan(
                    ForegroundColorSpan(Color.parseColor("#666666")),
                    0,
                    5,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                subjectTv.text = ss
                val ss1 =
                    if (warningBean.level == "1") SpannableString("预警等级：重大") else SpannableString(
                        "预警等级：危机"
                    )
                ss1.setSpan(
                    ForegroundColorSpan(Color.parseColor("#666666")),
                    0,
                    5,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                levelTv.text = ss1

                // Marks the message read, then opens the command detail for the warning's taskId.
                detailLayout.setOnClickListenerWithTrigger {
                    handleItemClick(statusIcon,messageBean)
                    val provider = ARouter.getInstance().navigation(CommandProvider::class.java)
                    provider?.openCommandDetail(mContext, warningBean.taskId)
                }
                contentLayout.setOnClickListenerWithTrigger {
                    // Opens the command page without sending a read request.
                    val provider = ARouter.getInstance().navigation(CommandProvider::class.java)
                    provider?.openCommandPage(mContext)
                }
            } catch (e: Exception) {
                // Reached when the parse fails or the parsed object is null. The texts are cleared
                // and the detail area loses its click action, so the row cannot open a task.
                typeTv.text = ""
                subjectTv.text = ""
                levelTv.text = ""
                detailLayout.setOnClickListener(null)
            }
        }
    }
}

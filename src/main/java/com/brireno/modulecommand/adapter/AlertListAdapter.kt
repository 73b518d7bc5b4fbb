/*
 * Shows a paged list of alerts in a RecyclerView and keeps a separate count label and the list's
 * visibility in step with the loaded total. Loading is driven by BaseListAdapter: the constructor
 * starts the first refresh, the base class asks getObservable for each load, and when a load
 * finishes loadComplete rewrites the label from mTotalCount. Each row is bound by
 * AlertViewHolder.init from mDatas, which formats the index value and threshold by the alert's
 * unit string. Tapping a row opens that alert's detail screen.
 */
package com.brireno.modulecommand.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.BaseListAdapter
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulecommand.LayoutIds
import com.brireno.modulecommand.ViewIds
import com.brireno.modulecommand.net.CommandDataManager
import com.brireno.modulecommand.net.data.alert.AlertBean
import com.brireno.modulecommand.ui.alert.AlertDetailActivity
import app.format.NumberFormats
import io.reactivex.Observable

/**
 * The count label and RecyclerView are kept only so loadComplete can update them after each load;
 * they sit outside the rows this adapter binds.
 */
class AlertListAdapter(context: Context, recycleView: RecyclerView, totalCountTv: TextView) : BaseListAdapter<AlertBean, AlertListAdapter.AlertViewHolder>(context, false) {

    private val totalCountView = totalCountTv

    private val recyclerView = recycleView

    init {
        // Starts loading during construction, so data is requested as soon as the adapter exists,
        // before any caller attaches it.
        refresh(null)
    }

    override fun getObservable(position: Int): Observable<ResponseModel<ResponseModelPage<AlertBean>>> {
        // The base class supplies the position for each load; it is passed straight through,
        // together with a fixed 15, to the alert list request, whose paged response the base class
        // then consumes.
        return CommandDataManager.getInstance(mContext).getAlertList(position, 15)
    }

    override fun onBindViewHolder(holder: AlertViewHolder, position: Int) {
        holder.init(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertViewHolder {
        val view = LayoutInflater.from(mContext).inflate(LayoutIds.alertItem, parent, false)
        return AlertViewHolder(view)
    }

    inner class AlertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView = itemView.findViewById<TextView>(ViewIds.alertTitleTv)

        private val indexValueView = itemView.findViewById<TextView>(ViewIds.indexValTv)

        private val indexUnitView = itemView.findViewById<TextView>(ViewIds.indexUnitTv)

        private val historyTotalView = itemView.findViewById<TextView>(ViewIds.historyTotalTv)

        private val explainView = itemView.findViewById<TextView>(ViewIds.explainTv)

        private val headUserNameView = itemView.findViewById<TextView>(ViewIds.headUsernameTv)

        private val createDateView = itemView.findViewById<TextView>(ViewIds.createDateTv)

        private val thresholdNameView = itemView.findViewById<TextView>(ViewIds.thresholdNameTv)

        private val thresholdView = itemView.findViewById<TextView>(ViewIds.thresholdTv)

        init {
            // Reads adapterPosition when the tap happens rather than capturing the bound position,
            // so the opened detail matches the row's current place in mDatas.
            itemView.setOnClickListener { AlertDetailActivity.start(mContext, mDatas[adapterPosition].id) }
        }

        @SuppressLint("SetTextI18n")
        fun init(position: Int) {
            val bean = mDatas[position]

            titleView.text = bean.title

            historyTotalView.text = "${bean.historyTotal}次"

            explainView.text = "【解读】${bean.explain}"

            createDateView.text = TimeFomateUtils.formatTime(bean.createDate)

            // A null list makes the safe call yield null and an empty list yields true, so both go
            // to the else branch and clear the text. Otherwise only the first person is shown; for
            // example, username "X" with orgName "Y" gives "责任人：X（Y）". Clearing matters because
            // rows are recycled and could still show a previous alert's person.
            if (bean.headUserList?.isNullOrEmpty() == false) {
                val person = bean.headUserList!![0]
                if (person.orgName.isNullOrEmpty()) {
                    headUserNameView.text = "责任人：${person.username}"
                } else {
                    headUserNameView.text = "责任人：${person.username}（${person.orgName}）"
                }
            } else {
                headUserNameView.text = ""
            }

            val unit = bean.indexUnit ?: ""

            // The unit string chooses the formatting. The combined money unit lets NumberFormats
            // pick both the number and its unit label, "%" converts through toPercentValue, and
            // any other unit, including an absent one mapped to "", shows the raw value followed
            // by the unit.
            when (unit) {
                "总计-亿元、城市/项目-万元" -> {
                    indexValueView.text = NumberFormats.formatMoney(bean.indexVal)
                    indexUnitView.text = NumberFormats.getMoneyUnit(bean.indexVal)

                    // Unlike the index value, the threshold puts the number and its unit together
                    // in one view.
                    thresholdView.text = NumberFormats.formatMoney(bean.threshold) + NumberFormats.getMoneyUnit(bean.threshold)
                }
                "%" -> {
                    indexValueView.text = NumberFormats.toPercentValue(bean.indexVal).toString()
                    indexUnitView.text = unit
                    thresholdView.text = "${NumberFormats.toPercentValue(bean.threshold)}$unit"
                }
                else -> {
                    indexValueView.text = bean.indexVal
                    indexUnitView.text = unit
                    thresholdView.text = "${bean.threshold}$unit"
                }
            }

            // When compareType is 0 the label comes from threshold_type: 0 gives "内控值", 1 gives
            // "行业值", and any other value, such as 2, gives "目标值". Any non-zero compareType shows
            // the bean's own compareTypeName instead.
            if (bean.compareType == 0) {
                when (bean.threshold_type) {
                    0 -> thresholdNameView.text = "内控值"
                    1 -> thresholdNameView.text = "行业值"
                    else -> thresholdNameView.text = "目标值"
                }
            } else {
                thresholdNameView.text = bean.compareTypeName
            }

        }
    }

    override fun loadComplete(isComplete: Boolean) {
        // Runs the base completion first and then refreshes the label. For example, an mTotalCount
        // of 0 gives "共计0条预警" and hides the list, while any other count shows it.
        super.loadComplete(isComplete)

        totalCountView.text = "共计${mTotalCount}条预警"

        recyclerView.visibility = if (mTotalCount == 0)
            View.GONE
        else
            View.VISIBLE
    }

}

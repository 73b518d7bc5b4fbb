/*
 * Pages through risk customer records for one project, using a params map that is seeded with the
 * project code and sent with every page request. applyFilters sets or drops the channel, month and
 * recheck entries and reloads, so those filters stay for all later pages. Each row fills missing
 * fields with "--", trims timestamps and colors field values after their labels. It turns the
 * status and recheck texts red when they equal the risk marker.
 */
package com.brireno.moduleprojecttracker.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tracker.module.LayoutIds
import app.tracker.module.ViewIds
import com.brireno.modulebase.base.BaseListAdapter
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.moduleprojecttracker.net.AppDataManager
import com.brireno.moduleprojecttracker.net.data.RiskCustomerBean
import io.reactivex.Observable
import java.util.HashMap

class RiskCustomerAdapter(
    context: Context,
    projectCode: String
) : BaseListAdapter<RiskCustomerBean, RiskCustomerAdapter.RiskCustomerViewHolder>(context, false) {
    private val params = HashMap<String, Any?>()

    /**
     * Colors the text from spanStart to its end. Callers pass the label's length, so the label
     * keeps its default color and only the value is colored.
     */
    private fun createSpan(text: String, spanStart: Int, color: Int): SpannableString {
        val spannableString = SpannableString(text)
        spannableString.setSpan(
            ForegroundColorSpan(color),
            spanStart,
            text.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    override fun onBindViewHolder(holder: RiskCustomerViewHolder, position: Int) {
        holder.bind(mDatas[position])
    }

    override fun getObservable(position: Int): Observable<ResponseModel<ResponseModelPage<RiskCustomerBean>>> {
        // The page argument goes under "current" in the shared map, replacing the previous page
        // number.
        params["current"] = position
        return AppDataManager.getInstance(mContext).getRiskCustomerList(params)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RiskCustomerViewHolder {
        return RiskCustomerViewHolder(
            LayoutInflater.from(mContext).inflate(LayoutIds.item_risk_customer, parent, false)
        )
    }

    /**
     * Each null or empty argument removes its key so that filter is not sent. A non-empty argument
     * replaces any earlier value.
     */
    fun applyFilters(channel: String?, date: String?, risk: String?) {
        if (channel.isNullOrEmpty()) {
            if (params.containsKey("channel")) {
                params.remove("channel")
            }
        } else {
            params["channel"] = channel
        }
        if (date.isNullOrEmpty()) {
            if (params.containsKey("month")) {
                params.remove("month")
            }
        } else {
            params["month"] = date
        }
        if (risk.isNullOrEmpty()) {
            if (params.containsKey("recheck")) {
                params.remove("recheck")
            }
        } else {
            params["recheck"] = risk
        }
        refresh(null)
    }

    init {
        // No month or sort entry is seeded here, so the first load is filtered by project code
        // alone.
        params["projCode"] = projectCode
        refresh(null)
    }

    inner class RiskCustomerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(ViewIds.nameTv)
        private val brokerView: TextView = itemView.findViewById(ViewIds.brokerTv)
        private val statusView: TextView = itemView.findViewById(ViewIds.statusTv)
        private val recheckView: TextView = itemView.findViewById(ViewIds.recheckTv)
        private val channelView: TextView = itemView.findViewById(ViewIds.channelTv)
        private val reportDateView: TextView = itemView.findViewById(ViewIds.reportDateTv)
        private val firstSnapDateView: TextView = itemView.findViewById(ViewIds.firstSnapDateTv)

        fun bind(bean: RiskCustomerBean) {
            var name: String = bean.name ?: "--"
            var tel: String = bean.phone ?: "--"
            var broker: String = bean.broker ?: "--"
            var status: String = bean.status ?: "--"
            var channel: String = bean.channel ?: "--"
            var recheck: String = bean.recheck ?: "--"
            var reportDate: String = bean.reportdate ?: "--"
            var firstSnapDate: String = bean.firstsnapdate ?: "--"
            // The elvis fallbacks above only cover null. These checks also turn empty strings into
            // "--".
            if (name.isEmpty()) {
                name = "--"
            }
            if (tel.isEmpty()) {
                tel = "--"
            }
            if (broker.isEmpty()) {
                broker = "--"
            }
            if (status.isEmpty()) {
                status = "--"
            }
            if (channel.isEmpty()) {
                channel = "--"
            }
            if (recheck.isEmpty()) {
                recheck = "--"
            }
            if (reportDate.isEmpty()) {
                reportDate = "--"
            }
            if (firstSnapDate.isEmpty()) {
                firstSnapDate = "--"
            }
            // drop the trailing ".0" fraction of the timestamps
            if (reportDate.endsWith(".0")) {
                // This runs before formatTime, so the formatter receives the timestamp without its
                // ".0" suffix.
                reportDate = reportDate.substring(0, reportDate.length - 2)
            }
            if (firstSnapDate.endsWith(".0")) {
                firstSnapDate = firstSnapDate.substring(0, firstSnapDate.length - 2)
            }
            nameView.text = name + "(" + tel + ")"
            // The offset equals the label's length. "经纪人：" is four characters, so the span starts
            // exactly at the broker name. The channel and report labels use 3 and the first-snap
            // label uses 5 for the same reason.
            brokerView.text = createSpan("经纪人：$broker", 4, Color.parseColor("#333333"))
            channelView.text = createSpan("渠道：$channel", 3, Color.parseColor("#333333"))
            reportDateView.text = createSpan(
                "报备：" + TimeFomateUtils.formatTime(reportDate),
                3,
                Color.parseColor("#333333")
            )
            firstSnapDateView.text = createSpan(
                "首次抓拍：" + TimeFomateUtils.formatTime(firstSnapDate),
                5,
                Color.parseColor("#333333")
            )
            statusView.text = status
            recheckView.text = recheck
            // The check compares the raw bean.status, not the "--" fallback, so a missing status
            // is shown grey. Both branches set a color because a recycled view would otherwise
            // keep the red from an earlier row.
            if ("风险" == bean.status) {
                statusView.setTextColor(Color.parseColor("#FD4F4F"))
            } else {
                statusView.setTextColor(Color.parseColor("#666666"))
            }
            // The recheck text follows the same rule: red only when the raw value equals the
            // marker, grey otherwise.
            if ("风险" == bean.recheck) {
                recheckView.setTextColor(Color.parseColor("#FD4F4F"))
            } else {
                recheckView.setTextColor(Color.parseColor("#666666"))
            }
        }
    }
}

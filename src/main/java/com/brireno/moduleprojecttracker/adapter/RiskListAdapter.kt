/*
 * Shows risk plan entries, each with a status indicator, a two-tone title, an owner and a planned
 * finish date. addData only appends, so rows build up across calls until a caller clears mDatas.
 * Each RiskViewHolder reads its bean from mDatas by position and builds the whole row from that
 * bean.
 */
package com.brireno.moduleprojecttracker.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tracker.core.LayoutIds
import app.tracker.core.ViewIds
import com.brireno.moduleprojecttracker.net.data.ProjectRiskPlanBean
import com.brireno.moduleprojecttracker.widget.IndicatorView

class RiskListAdapter(private val context: Context) :
    RecyclerView.Adapter<RiskListAdapter.RiskViewHolder>() {

    private val datas: MutableList<ProjectRiskPlanBean> = ArrayList()

    /**
     * A null list is ignored and no redraw happens. Otherwise the new rows go after the existing
     * ones.
     */
    fun addData(riskList: MutableList<ProjectRiskPlanBean>?) {
        riskList?.let {
            datas.addAll(it)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RiskViewHolder {
        return RiskViewHolder(
            LayoutInflater.from(context).inflate(LayoutIds.item_risk_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RiskViewHolder, position: Int) {
        holder.init(position)
    }

    override fun getItemCount(): Int {
        return datas.size
    }
    /**
     * The same list, not a copy, so rows added later show through and clearing it empties the
     * adapter.
     */
    val mDatas: MutableList<ProjectRiskPlanBean>
        get() = datas

    inner class RiskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val lineView: View = itemView.findViewById(ViewIds.line)
        private val titleTv: TextView = itemView.findViewById(ViewIds.titleTv)
        private val nameTv: TextView = itemView.findViewById(ViewIds.nameTv)
        private val dateTv: TextView = itemView.findViewById(ViewIds.dateTv)
        private val indicatorView: IndicatorView = itemView.findViewById(ViewIds.indicatorView)
        fun init(position: Int) {
            // mDatas returns the same list that datas holds, so this index matches getItemCount.
            val riskBean = mDatas[position]
            // Only the first row hides the line view.
            lineView.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE

            // "到期未完成" gets #FF7236, and every other planstatus, null included, gets #FFC600. Both
            // cases pass 12f, 0f, 0f.
            if (riskBean.planstatus == "到期未完成") {
                indicatorView.configure(12f, 0f, 0f, Color.parseColor("#FF7236"))
            } else {
                indicatorView.configure(12f, 0f, 0f, Color.parseColor("#FFC600"))
            }

            val stringBuffer = StringBuffer()

            if (!riskBean.groupname.isNullOrEmpty()) {
                stringBuffer.append("(")
                stringBuffer.append(riskBean.groupname)
                stringBuffer.append(")")
            }

            if (!riskBean.level.isNullOrEmpty()) {
                stringBuffer.append("【")
                stringBuffer.append(riskBean.level)
                stringBuffer.append("】")
            }

            // len is measured before name is appended, so the #666666 span covers only the
            // "(groupname)【level】" prefix. Example: groupname G, level L and name N give "(G)【L】N"
            // with len 6, which colors characters 0 to 5.
            val len = stringBuffer.toString().length

            if (!riskBean.name.isNullOrEmpty()) {
                stringBuffer.append(riskBean.name)
            }

            // With no prefix, len is 0 and the title is set as plain text with no span.
            if (len > 0) {
                val string = SpannableString(stringBuffer.toString())
                string.setSpan(
                    ForegroundColorSpan(Color.parseColor("#666666")),
                    0,
                    len,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                titleTv.text = string
            } else {
                titleTv.text = stringBuffer.toString()
            }

            // A null duty or planfinish shows "--".
            nameTv.text = "主责人：" + (riskBean.duty ?: "--")
            dateTv.text = "计划完成：" + (riskBean.planfinish ?: "--")
        }
    }
}

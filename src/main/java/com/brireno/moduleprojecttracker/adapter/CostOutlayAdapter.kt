/*
 * Pages through cost outlay records for one project, keeping every query argument in a single
 * params map that each page request reads. The constructor seeds the project code, a descending
 * sort on remaining amount and the current month, then loads. applyFilters rewrites the name,
 * month and sort entries and reloads. Those filters therefore stay in place for all later page
 * requests.
 */
package com.brireno.moduleprojecttracker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tracker.module.LayoutIds
import app.tracker.module.ViewIds
import app.util.NumberFormatter
import com.brireno.modulebase.base.BaseListAdapter
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.moduleprojecttracker.net.AppDataManager
import com.brireno.moduleprojecttracker.net.data.CostNewOutlays
import io.reactivex.Observable
import java.util.Calendar
import java.util.HashMap

class CostOutlayAdapter(
    context: Context,
    projectCode: String
) : BaseListAdapter<CostNewOutlays, CostOutlayAdapter.CostOutlayViewHolder>(context, false) {
    /**
     * This request map is shared by every page load, and its entries stay until applyFilters
     * removes them.
     */
    private val params = HashMap<String, Any?>()

    override fun onBindViewHolder(holder: CostOutlayViewHolder, position: Int) {
        holder.bind(mDatas[position])
    }

    override fun getObservable(position: Int): Observable<ResponseModel<ResponseModelPage<CostNewOutlays>>> {
        // The page argument from the base class is written under "current" in the same map, so it
        // replaces the previous page value instead of adding a new key.
        params["current"] = position
        return AppDataManager.getInstance(mContext).getCostOutlayList(params)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CostOutlayViewHolder {
        return CostOutlayViewHolder(
            LayoutInflater.from(mContext).inflate(LayoutIds.item_cost_outlay, parent, false)
        )
    }

    /**
     * A null or empty name or date drops that filter rather than sending a blank value.
     */
    fun applyFilters(costName: String?, date: String?, positive: Boolean) {
        if (costName.isNullOrEmpty()) {
            if (params.containsKey("costName")) {
                params.remove("costName")
            }
        } else {
            params["costName"] = costName
        }
        if (date.isNullOrEmpty()) {
            if (params.containsKey("month")) {
                params.remove("month")
            }
        } else {
            params["month"] = date
        }
        // After this block exactly one of "ascs" and "descs" holds "remainAmount", so the request
        // never carries both sort directions.
        if (positive) {
            params["ascs"] = "remainAmount"
            if (params.containsKey("descs")) {
                params.remove("descs")
            }
        } else {
            params["descs"] = "remainAmount"
            if (params.containsKey("ascs")) {
                params.remove("ascs")
            }
        }
        refresh(null)
    }

    inner class CostOutlayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(ViewIds.itemNameTv)
        private val operatorView: TextView = itemView.findViewById(ViewIds.operatorTv)
        private val valueView: TextView = itemView.findViewById(ViewIds.valueTv)
        private val costNameView: TextView = itemView.findViewById(ViewIds.costNameTv)
        private val dateView: TextView = itemView.findViewById(ViewIds.dateTv)

        fun bind(bean: CostNewOutlays) {
            nameView.text = bean.outlayname
            costNameView.text = bean.costname
            operatorView.text = "经办人：" + bean.handler
            dateView.text = "时间：" + (bean.date ?: "--")
            // The amount is divided by 10000 and given the ten-thousand unit suffix. A remaining
            // amount of 250000 therefore shows as 25 followed by that unit, in the form
            // NumberFormatter produces.
            valueView.text = NumberFormatter.formatNumber(
                bean.remainamount / 10000
            ) + "万"
        }
    }

    init {
        params["projCode"] = projectCode
        params["descs"] = "remainAmount"
        val calendar = Calendar.getInstance()
        // Calendar.MONTH counts from 0, hence the plus one. The month is not zero-padded, so March
        // gives the year, a dash and 3.
        val month: String = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}"
        params["month"] = month
        refresh(null)
    }
}

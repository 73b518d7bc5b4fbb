/*
 * Lists a project's plan entries as a timeline, with one row per ProjectPlanBean. setData replaces
 * the adapter's own list. Each PlanViewHolder then looks up its bean by position and builds a
 * title, a 主责人 line, a date range and an IndicatorView style from it. Only planStatus picks the
 * indicator style, and completed statuses also pass DrawableIds.icon_completed.
 */
package com.brireno.moduleprojecttracker.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tracker.core.DrawableIds
import app.tracker.core.LayoutIds
import app.tracker.core.ViewIds
import com.brireno.moduleprojecttracker.net.data.ProjectPlanBean
import com.brireno.moduleprojecttracker.widget.IndicatorView

class ProjectDetailPlanAdapter(private val context: Context) :
    RecyclerView.Adapter<ProjectDetailPlanAdapter.PlanViewHolder>() {

    /**
     * The adapter's own list. setData clears and refills it by copying elements, so later edits to
     * the caller's list do not show here.
     */
    private var plans: MutableList<ProjectPlanBean> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        return PlanViewHolder(
            LayoutInflater.from(context).inflate(LayoutIds.item_project_detail_plan, parent, false)
        )
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        holder.init(position)
    }

    override fun getItemCount(): Int {
        return plans.size
    }

    /**
     * A null argument clears the list, and the whole list is redrawn either way.
     */
    fun setData(project: MutableList<ProjectPlanBean>?) {
        plans.clear()
        project?.let { plans.addAll(it) }
        notifyDataSetChanged()
    }

    inner class PlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val indicatorView: IndicatorView = itemView.findViewById(ViewIds.indicatorView)
        private val lineView: View = itemView.findViewById(ViewIds.line)
        private val titleTv: TextView = itemView.findViewById(ViewIds.titleTv)
        private val nameTv: TextView = itemView.findViewById(ViewIds.nameTv)
        private val dateTv: TextView = itemView.findViewById(ViewIds.dateTv)
        /**
         * Binds by index into plans rather than taking a bean, so position must be the adapter
         * position being bound.
         */
        fun init(position: Int) {
            val planBean = plans[position]

            // Only the first row hides the line view, and every other row shows it.
            lineView.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE

            // The title is "【level】name", and either part is dropped when null or empty. For
            // example, level A and name B give "【A】B", and a name alone gives "B".
            val stringBuffer = StringBuffer()
            if (!planBean.level.isNullOrEmpty()) {
                stringBuffer.append("【")
                stringBuffer.append(planBean.level)
                stringBuffer.append("】")
            }

            if (!planBean.name.isNullOrEmpty()) {
                stringBuffer.append(planBean.name)
            }
            titleTv.text = stringBuffer.toString()
            nameTv.text = "主责人：" + planBean.duty
            // Every "-" inside each date becomes "/", and the two dates are then joined with a
            // single "-". This keeps the separator between the dates distinct from the ones inside
            // them.
            dateTv.text =
                planBean.startDate?.replace("-", "/") + "-" + planBean.endDate?.replace("-", "/")

            // Statuses are trimmed before matching. "进行中", "未到期" and "正常进行" use #2DB9E5; "到期未完成"
            // and "延期" use #EB0E0E; "即将到期" and "红灯" use #FFFF00. "延期完成" and "超期完成" use #EB0E0E
            // plus the completed icon, and "按期完成" and "按时完成" use #00C700 plus the icon. Any other
            // value, including a null status, falls to #AFACAC. Every branch passes 14f, 10f, 0f
            // and the same color twice.
            when (planBean.planStatus?.trim()) {
                "进行中" -> indicatorView.configure(
                    14f, 10f, 0f, Color.parseColor("#2DB9E5"),
                    Color.parseColor("#2DB9E5")
                )

                "到期未完成" -> indicatorView.configure(
                    14f, 10f, 0f, Color.parseColor("#EB0E0E"),
                    Color.parseColor("#EB0E0E")
                )

                "未到期" -> indicatorView.configure(
                    14f, 10f, 0f, Color.parseColor("#2DB9E5"),
                    Color.parseColor("#2DB9E5")
                )

                "正常进行" -> indicatorView.configure(
                    14f, 10f, 0f, Color.parseColor("#2DB9E5"),
                    Color.parseColor("#2DB9E5")
                )

                "即将到期" -> indicatorView.configure(
                    14f,
                    10f,
                    0f,
                    Color.parseColor("#FFFF00"),
                    Color.parseColor("#FFFF00")
                )

                "红灯" -> indicatorView.configure(
                    14f, 10f, 0f, Color.parseColor("#FFFF00"),
                    Color.parseColor("#FFFF00")
                )

                "延期" -> indicatorView.configure(
                    14f, 10f, 0f, Color.parseColor("#EB0E0E"),
                    Color.parseColor("#EB0E0E")
                )

                "延期完成" -> indicatorView.configure(
                    14f, 10f, 0f, Color.parseColor("#EB0E0E"),
                    Color.parseColor("#EB0E0E"), null, DrawableIds.icon_completed
                )

                "超期完成" -> indicatorView.configure(
                    14f, 10f, 0f, Color.parseColor("#EB0E0E"),
                    Color.parseColor("#EB0E0E"), null, DrawableIds.icon_completed
                )

                "按期完成" -> indicatorView.configure(
                    14f, 10f, 0f, Color.parseColor("#00C700"),
                    Color.parseColor("#00C700"), null, DrawableIds.icon_completed
                )

                "按时完成" -> indicatorView.configure(
                    14f,
                    10f,
                    0f,
                    Color.parseColor("#00C700"),
                    Color.parseColor("#00C700"),
                    null,
                    DrawableIds.icon_completed
                )

                else -> indicatorView.configure(
                    14f,
                    10f,
                    0f,
                    Color.parseColor("#AFACAC"),
                    Color.parseColor("#AFACAC")
                )
            }
        }
    }
}

/*
 * Shows a vertical timeline. setData replaces all children with one inflated row per
 * IndicatorItemBean and fills three texts in each row. It then colors the row's two connector
 * lines by lineType and styles its IndicatorView dot by the status string. Rows are appended in
 * list order, so the first bean is at the top. The first row hides its upper line and the last row
 * hides its lower one.
 */
package com.brireno.moduleprojecttracker.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.tracker.base.DrawableIds
import app.tracker.base.LayoutIds
import app.tracker.base.ViewIds
import com.brireno.moduleprojecttracker.net.data.IndicatorItemBean

class IndicatorProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context,attrs,defStyleAttr) {


    init {
        // A vertical orientation stacks the rows one below another.
        orientation = VERTICAL
    }


    /**
     * A null list, like an empty one, leaves the view with no children.
     */
    fun setData(data: List<IndicatorItemBean>?) {
        removeAllViews()
        // Rows are inflated without a parent, so addView gives each one LinearLayout's vertical
        // defaults: MATCH_PARENT width and WRAP_CONTENT height.
        data?.forEachIndexed { position, indicatorItemBean ->
            val view = LayoutInflater.from(context).inflate(LayoutIds.layoutIndicatorProgressItem,null)
            view.findViewById<TextView>(ViewIds.titlePip).text = indicatorItemBean.title
            view.findViewById<TextView>(ViewIds.finishedTimePip).text = indicatorItemBean.desc
            view.findViewById<TextView>(ViewIds.contentPip).text = indicatorItemBean.subDesc

            // Every row layout must contain the indicator, line1 and line2 ids, because the calls
            // below use the results without checks.
            val indicatorProgress = view.findViewById<IndicatorView>(ViewIds.indicator)
            val line1 = view.findViewById<View>(ViewIds.line1)
            val line2 = view.findViewById<View>(ViewIds.line2)

            // Because this is an else-if, a list with a single bean hides only line1; line2 stays
            // visible.
            if (position == 0){
                line1.visibility = View.GONE
            }else if (position == data.size - 1){
                line2.visibility = View.GONE
            }

            // Colors are set whether or not a line is hidden. Any lineType outside 0 to 2 makes
            // both lines gray.
            when(indicatorItemBean.lineType){
                0->{
                    //0 整条全绿
                    line1.setBackgroundColor(Color.parseColor("#00C700"))
                    line2.setBackgroundColor(Color.parseColor("#00C700"))
                }
                1->{
                    //1 上面是绿的，下面是灰的
                    line1.setBackgroundColor(Color.parseColor("#00C700"))
                    line2.setBackgroundColor(Color.parseColor("#E0E0E0"))
                }
                2->{
                    //2 上面是灰的，下面是绿的
                    line1.setBackgroundColor(Color.parseColor("#E0E0E0"))
                    line2.setBackgroundColor(Color.parseColor("#00C700"))
                }
                else->{
                    // This is the gray used for any lineType that is not handled above.
                    line1.setBackgroundColor(Color.parseColor("#E0E0E0"))
                    line2.setBackgroundColor(Color.parseColor("#E0E0E0"))
                }
            }


            // Statuses are matched as exact strings. The finished statuses get the finished icon,
            // green when on time and red when late. The two overdue in-progress statuses get a red
            // dot without an icon. The next two statuses share an identical yellow configuration.
            // Any other value gets the pending look: width 8f, strokeWidth 6f and a white solid
            // color.
            when (indicatorItemBean.status) {
                "正常进行", "进行中" -> {
                    /**
                     * 进行中(正常进行)
                     */
                    view.findViewById<TextView>(ViewIds.titlePip).setTextColor(Color.parseColor("#2DB9E5"))
                    // Only this branch recolors the title and finished-time texts. Every row is
                    // freshly inflated, so other rows need no reset.
                    view.findViewById<TextView>(ViewIds.finishedTimePip).setTextColor(Color.parseColor("#2DB9E5"))
                    // This is the in-progress style: a blue dot with the normal-left icon and no
                    // stroke.
                    indicatorProgress.configure(
                        size = 14f,
                        width = 10f,
                        strokeWidth = 0f,
                        hollowBlockedColor = Color.parseColor("#2DB9E5"),
                        hollowPassableColor = Color.parseColor("#2DB9E5"),
                        checkIcon = DrawableIds.ic_progress_normal_left
                    )
                }
                "到期未完成","延期" -> {
                    /**
                     * 进行中(延期/到期未完成)
                     */
                    indicatorProgress.configure(
                        size = 14f,
                        width = 10f,
                        strokeWidth = 0f,
                        hollowBlockedColor = Color.parseColor("#EB0E0E"),
                        hollowPassableColor = Color.parseColor("#EB0E0E")
                    )
                }

                "红灯" -> {
                    /**
                     * 进行中(黄灯)
                     */
                    indicatorProgress.configure(
                        size = 14f,
                        width = 10f,
                        strokeWidth = 0f,
                        hollowBlockedColor = Color.parseColor("#FFFF00"),
                        hollowPassableColor = Color.parseColor("#FFFF00")
                    )
                }

                "即将到期" -> {
                    /**
                     * 进行中(黄灯)
                     */
                    indicatorProgress.configure(
                        size = 14f,
                        width = 10f,
                        strokeWidth = 0f,
                        hollowBlockedColor = Color.parseColor("#FFFF00"),
                        hollowPassableColor = Color.parseColor("#FFFF00")
                    )
                }

                "按时完成","按期完成" -> {
                    /**
                     * 已完成(按时/按期完成)
                     */
                    indicatorProgress.configure(
                        size = 14f,
                        width = 10f,
                        strokeWidth = 0f,
                        hollowBlockedColor = Color.parseColor("#00C700"),
                        hollowPassableColor = Color.parseColor("#00C700"),
                        checkIcon = DrawableIds.ic_progress_finished
                    )
                }

                "超期完成" -> {
                    /**
                     * 已完成(超期完成)
                     */
                    indicatorProgress.configure(
                        size = 14f,
                        width = 10f,
                        strokeWidth = 0f,
                        hollowBlockedColor = Color.parseColor("#EB0E0E"),
                        hollowPassableColor = Color.parseColor("#EB0E0E"),
                        checkIcon = DrawableIds.ic_progress_finished
                    )
                }
                "延期完成" -> {

                    /**
                     * 已完成(延期完成)
                     */
                    indicatorProgress.configure(
                        size = 14f,
                        width = 10f,
                        strokeWidth = 0f,
                        hollowBlockedColor = Color.parseColor("#EB0E0E"),
                        hollowPassableColor = Color.parseColor("#EB0E0E"),
                        checkIcon = DrawableIds.ic_progress_finished
                    )
                }

                else ->{
                    /**
                     * 待办
                     */
                    indicatorProgress.configure(
                        size = 14f,
                        width = 8f,
                        strokeWidth = 6f,
                        hollowBlockedColor = Color.parseColor("#1AB3E2"),
                        hollowPassableColor = Color.parseColor("#1AB3E2"),
                        solidColor = Color.parseColor("#ffffff")
                    )
                }
            }

            // The row is added only after it is fully styled.
            addView(view)

        }
    }
}

/*
 * Builds ViewPager pages for alert cards. Each alert inflates a card whose text, unit formatting
 * and threshold label come from its AlertBean, and a click on the card opens the alert detail
 * screen. getCount sets the isEmpty flag that instantiateItem reads, so getCount must run before
 * pages are instantiated. With no alerts, a single placeholder page is shown. The placeholder is
 * kept in emptyView so that getItemPosition can return POSITION_NONE for it, which makes the pager
 * drop it on the next notifyDataSetChanged.
 */
package com.brireno.oneapp.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.alert.AlertBean
import com.brireno.modulecommand.ui.alert.AlertDetailActivity
import com.brireno.modulecommand.utils.ext.formatPercent
import com.brireno.modulecommand.utils.ext.formatUnit
import com.brireno.modulecommand.utils.ext.formatValue

import java.text.DecimalFormat

class AlertPagerAdapter(private val context: Context) : PagerAdapter() {

    /**
     * Backing data; an empty list still yields one page, the placeholder.
     */
    private var alerts: MutableList<AlertBean> = mutableListOf()

    /**
     * The last inflated placeholder, compared by identity in getItemPosition.
     */
    private var emptyView: View? = null
    /**
     * Set as a side effect of getCount and read by instantiateItem to choose which layout to
     * inflate.
     */
    private var isEmpty = false

    private val df = DecimalFormat("0.00")

    /**
     * Each page key is the inflated view itself, so the object returned by instantiateItem is
     * removed directly.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {

        // For example, 0 alerts gives a count of 1 (the placeholder), and 3 alerts gives a count
        // of 3.
        if (alerts.isEmpty()) {
            isEmpty = true
            return 1
        } else {
            isEmpty = false
        }
        return alerts.size
    }

    override fun getItemPosition(`object`: Any): Int {

        // Only the placeholder is reported as POSITION_NONE; real cards fall through to the base
        // default, POSITION_UNCHANGED, and are kept.
        if(`object` == emptyView) {

            return PagerAdapter.POSITION_NONE
        }

        return super.getItemPosition(`object`)
    }

    override fun getPageWidth(position: Int): Float {
        // With two or more alerts, each page takes 0.9 of the pager width so the neighbouring card
        // shows; a single alert fills the width.
        return if (alerts.size > 1) 0.9f else 1.0f
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // The choice depends on the isEmpty value from the last getCount call, not on position.
        val view = if (isEmpty) {

            val view = LayoutInflater.from(context).inflate(R.layout.command_item_alert_empty_layout, container, false)
            emptyView = view

            view
        } else {

            val view = LayoutInflater.from(context)
                    .inflate(R.layout.command_item_alert_layout, container, false)

            val alertTitleTv = view.findViewById<TextView>(R.id.alertTitleTv)
            val indexValTv = view.findViewById<TextView>(R.id.indexValTv)
            val indexUnitTv = view.findViewById<TextView>(R.id.indexUnitTv)
            val historyTotalTv = view.findViewById<TextView>(R.id.historyTotalTv)
            val explainTv = view.findViewById<TextView>(R.id.explainTv)
            val headUsernameTv = view.findViewById<TextView>(R.id.headUsernameTv)
            val createDateTv = view.findViewById<TextView>(R.id.createDateTv)
            val thresholdNameTv = view.findViewById<TextView>(R.id.thresholdNameTv)
            val thresholdTv = view.findViewById<TextView>(R.id.thresholdTv)

            // position indexes alerts directly, which holds while getCount returned alerts.size.
            val alert = alerts[position]
            //标题
            alertTitleTv.text = alert.title
            //指标值
            indexValTv.text = alert.indexVal
            //历史预警次数
            historyTotalTv.text = "${alert.historyTotal}次"
            //解读
            explainTv.text = "【解读】${alert.explain}"
            //预警时间
            createDateTv.text = TimeFomateUtils.formatTime(alert.createDate)
            //责任人
            val alertPersonList = alert.headUserList
            // Only the first responsible person is shown, and the organisation name is added in
            // brackets only when it is non-null and non-empty.
            if (alertPersonList != null && !alertPersonList.isEmpty()) {

                val alertPerson = alertPersonList[0]
                val alertPersonOrgName = alertPerson.orgName
                if (alertPersonOrgName == null || alertPersonOrgName.isEmpty()) {
                    headUsernameTv.text = "责任人：${alertPerson.username}"
                } else {
                    headUsernameTv.text = "责任人：${alertPerson.username}（${alertPerson.orgName}）"
                }
            } else {
                // Cleared when the person list is null or empty.
                headUsernameTv.text = ""
            }

            //指标值
            //指标单位
            var indexUnit = alert.indexUnit
            // A null unit is turned into an empty string so the when below takes its else branch
            // and the concatenation does not print "null".
            if (indexUnit == null || indexUnit.isEmpty()) {
                indexUnit = ""
            }

            var thresholdVal = ""
            // Two unit labels get special formatting: the combined amount label splits value and
            // unit through formatValue and formatUnit, and "%" goes through formatPercent; any
            // other unit shows the raw strings.
            when(indexUnit) {
                "总计-亿元、城市/项目-万元" -> {

                    indexValTv.text = alert.indexVal.formatValue()
                    indexUnitTv.text = alert.indexVal.formatUnit()

                    thresholdVal = alert.threshold.formatValue()

                    thresholdTv.text = thresholdVal + alert.threshold.formatUnit()
                }
                "%" -> {

                    indexValTv.text = alert.indexVal.formatPercent().toString()
                    indexUnitTv.text = indexUnit
                    thresholdVal = alert.threshold.formatPercent().toString()

                    thresholdTv.text = thresholdVal + indexUnit
                }
                else -> {

                    indexValTv.text = alert.indexVal
                    // This uses alert.indexUnit directly, not the normalised local indexUnit.
                    indexUnitTv.text = alert.indexUnit
                    thresholdVal = alert.threshold

                    thresholdTv.text = thresholdVal + indexUnit
                }
            }

            //预警类型
            if (alert.compareType == 0) {
                when (alert.threshold_type) {
                    0 -> {
                        thresholdNameTv.text = "内控值"
                    }
                    1 -> {
                        thresholdNameTv.text = "行业值"
                    }
                    else -> {
                        thresholdNameTv.text = "目标值"
                    }
                }
            } else {
                thresholdNameTv.text = alert.compareTypeName
            }

            // The listener captures this page's alert, so each card opens the detail screen for
            // its own id.
            view.setOnClickListener {

                AlertDetailActivity.start(context, alert.id)
            }

            view
        }

        // The adapter adds the view itself and returns it as the page key, which matches the
        // identity check in isViewFromObject.
        container.addView(view)

        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}

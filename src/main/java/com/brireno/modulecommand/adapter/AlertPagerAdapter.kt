/*
 * Shows alerts as swipeable ViewPager pages, with a single placeholder page when there are none.
 * getCount decides between the two modes and records the choice in emptyFlag, which
 * instantiateItem then reads to inflate either the empty layout or a filled alert page.
 * getItemPosition uses the remembered emptyView so the placeholder is rebuilt after a data change.
 * Each alert page is built fresh with the same formatting rules as the list rows and opens the
 * alert's detail screen when tapped, and the page View itself serves as the page key.
 */
package com.brireno.modulecommand.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulecommand.LayoutIds
import com.brireno.modulecommand.ViewIds
import com.brireno.modulecommand.net.data.alert.AlertBean
import com.brireno.modulecommand.ui.alert.AlertDetailActivity
import app.format.NumberFormats
import java.text.DecimalFormat

class AlertPagerAdapter(private val context: Context) : PagerAdapter() {

    /**
     * This flag is set as a side effect of getCount. ViewPager queries the count before it
     * instantiates pages, so instantiateItem sees the current mode.
     */
    private var emptyFlag: Boolean = false

    private val alerts = ArrayList<AlertBean>()

    /**
     * Holds the most recently inflated placeholder, kept only for the identity check in
     * getItemPosition.
     */
    private var emptyView: View? = null

    private val decimalFormat = DecimalFormat("0.00")

    /**
     * With two or more alerts each page takes 90% of the width, so the next page is partly
     * visible. A single alert, or the placeholder, fills the whole width.
     */
    override fun getPageWidth(position: Int): Float {
        return if (alerts.size > 1)
            0.9f
        else
            1f
    }

    override fun getCount(): Int {
        // Empty data still reports one page, the placeholder. For example, 0 alerts gives a count
        // of 1 with emptyFlag true, while 3 alerts gives 3 with emptyFlag false.
        return if (alerts.isEmpty()) {
            emptyFlag = true
            1
        } else {
            emptyFlag = false
            alerts.size
        }
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }

    override fun getItemPosition(`object`: Any): Int {
        if (`object` === emptyView) {
            // the empty placeholder page is always recreated
            return PagerAdapter.POSITION_NONE
        }
        // Other pages use the PagerAdapter default, POSITION_UNCHANGED, so their existing views
        // are kept.
        return super.getItemPosition(`object`)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View
        // In empty mode position is ignored, since there is only the one placeholder page.
        if (emptyFlag) {
            view = LayoutInflater.from(context).inflate(LayoutIds.alertEmptyPage, container, false)
            emptyView = view

        } else {
            view = LayoutInflater.from(context).inflate(LayoutIds.alertItem, container, false)

            // The page is bound once, at creation; it is not updated later unless ViewPager
            // destroys and recreates it.
            val bean: AlertBean = alerts[position]

            val titleView = view.findViewById<TextView>(ViewIds.alertTitleTv)

            val indexValueView = view.findViewById<TextView>(ViewIds.indexValTv)

            val indexUnitView = view.findViewById<TextView>(ViewIds.indexUnitTv)

            val historyTotalView = view.findViewById<TextView>(ViewIds.historyTotalTv)

            val explainView = view.findViewById<TextView>(ViewIds.explainTv)

            val headUserNameView = view.findViewById<TextView>(ViewIds.headUsernameTv)

            val createDateView = view.findViewById<TextView>(ViewIds.createDateTv)

            val thresholdNameView = view.findViewById<TextView>(ViewIds.thresholdNameTv)

            val thresholdView = view.findViewById<TextView>(ViewIds.thresholdTv)

            titleView.text = bean.title

            indexValueView.text = bean.indexVal

            historyTotalView.text = "${bean.historyTotal}次"

            explainView.text = "【解读】${bean.explain}"

            createDateView.text = TimeFomateUtils.formatTime(bean.createDate)

            // A null or empty list clears the text. Otherwise only the first person is shown, with
            // the organisation in full-width brackets when one is present.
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

            // The unit chooses the formatting. The combined money unit splits the number and unit
            // label via NumberFormats for the index value but joins them for the threshold, "%"
            // goes through toPercentValue, and any other unit shows the raw text with the unit
            // appended.
            when (unit) {
                "总计-亿元、城市/项目-万元" -> {
                    indexValueView.text = NumberFormats.formatMoney(bean.indexVal)
                    indexUnitView.text = NumberFormats.getMoneyUnit(bean.indexVal)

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

            // When compareType is 0 the label comes from threshold_type (0, 1, or anything else
            // picks one of three fixed labels). Otherwise compareTypeName is shown.
            if (bean.compareType == 0) {
                when (bean.threshold_type) {
                    0 -> thresholdNameView.text = "内控值"
                    1 -> thresholdNameView.text = "行业值"
                    else -> thresholdNameView.text = "目标值"
                }
            } else {
                thresholdNameView.text = bean.compareTypeName
            }

            // The listener captures this bean, so the page keeps opening the same alert for as
            // long as the view lives.
            view.setOnClickListener {
                AlertDetailActivity.start(context, bean.id)
            }

        }

        // The View added here is also the returned key, which isViewFromObject matches by identity
        // and destroyItem removes.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}

/*
 * Shows a project's cost figures. bindProject decides whether the cost section applies; if it
 * does, it stores the project code and starts two requests. The yearly statistics request sorts
 * the years newest first, wires up the year picker and shows the first year. Showing a year
 * requests that year's per-channel costs and draws up to five rows until the expand button is
 * tapped. The newest-outlays request fills a separate list sorted by date. projCode,
 * statisticList, selectedYear and channelList are shared by these steps, and every request reads
 * projCode, so bindProject must set it before any fetch runs.
 */
package app.projectdetail.channel

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.brireno.moduleprojecttracker.R
import app.util.NumberFormatter
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleprojecttracker.activity.FeeListActivity
import com.brireno.moduleprojecttracker.adapter.CategoryAdapter
import com.brireno.moduleprojecttracker.dialog.CategoryPopupWindow
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.CostChannelBean
import com.brireno.moduleprojecttracker.net.data.CostNewOutlays
import com.brireno.moduleprojecttracker.net.data.CostStatisticBean
import com.brireno.moduleprojecttracker.net.data.ProjectDetailBean
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date

class ProjectDetailFeeFragment : BaseFragment() {

    /** 项目code */
    private var projCode: String? = ""


    override fun initView() {

        // Opens the full fee list only after bindProject has stored a non-empty project code;
        // until then projCode is the empty string and a tap does nothing.
        requireView().findViewById<TextView>(R.id.tvToFeeList).setOnClickListenerWithTrigger {
            if (!projCode.isNullOrEmpty())
                FeeListActivity.start(context!!, projCode!!)
        }
        //各渠道成本点击展开按钮
        requireView().findViewById<TextView>(R.id.channelMoreTv).setOnClickListenerWithTrigger {
            //展开后隐藏展开按钮
            if (!channelList.isNullOrEmpty()) {
                // renderChannels makes the expand button visible again whenever the list is
                // non-empty, so hiding it has to come after this call.
                renderChannels(true)
                requireView().findViewById<TextView>(R.id.channelMoreTv).visibility = View.GONE
            }
        }


    }

    //各渠道成本实例表
    private var channelList:List<CostChannelBean>?=null

    /**
     * Cost data is shown only for managed projects whose land was acquired in 2018 or later. The
     * land date is parsed as yyyy-MM-dd and reformatted to a four-digit year, so "2019-03-15"
     * gives 2019. A null or unparsable date leaves landGetYear at 0, which falls through to the
     * empty view.
     */
    fun bindProject(projectDetailBean: ProjectDetailBean) {
        //获取项目是否是不操盘类型  && 获取拿地时间 是否小于2018年
        val isNotManageMoney = projectDetailBean.trademode == "不操盘"
        var landGetYear = 0
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val time = sdf.parse(projectDetailBean.landgettime).time
            val format = SimpleDateFormat("yyyy")
            landGetYear = format.format(Date(time)).toInt()
        } catch (e: Exception) {
        }
        if (!isNotManageMoney && landGetYear >= 2018) {
            requireView().findViewById<TextView>(R.id.emptyFeeTv).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.feeContentLt).visibility = View.VISIBLE
            // A budgetMode of "share" hides the target cost block; any other value, null included,
            // shows it.
            if (projectDetailBean.budgetMode != "share")
                requireView().findViewById<ConstraintLayout>(R.id.budgetCostLt).visibility = View.VISIBLE
            else
                requireView().findViewById<ConstraintLayout>(R.id.budgetCostLt).visibility = View.GONE

            // Both requests send the project's parent code, so it is stored here before either
            // fetch starts.
            projCode = projectDetailBean.parentcode

            //重新获取各年度总成本汇总数据
            fetchCostStatistic()
            //获取动态新增数据
            fetchNewOutlays()

        } else {
            requireView().findViewById<TextView>(R.id.emptyFeeTv).visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.feeContentLt).visibility = View.GONE
        }
    }


    /**
     * 成本年度汇总
     * */
    private var selectedYear: Int = 0
    private var statisticList: List<CostStatisticBean>? = null
    /**
     * Posts {"projCode": ...}. On code "0000" it keeps the list, sorts it and shows index 0, which
     * after sorting is the latest year. Any other code, or any exception, leaves the current
     * display unchanged.
     */
    private fun fetchCostStatistic() = launch {
        try {
            val jsonObject = JsonObject()
            jsonObject.addProperty("projCode", projCode)
            val dataJson = jsonObject.toString()
            val sendJsonData = TrackerDataManager.getRequestBody(dataJson)
            val response = TrackerDataManager.getInstance(context!!).costStatistic(sendJsonData)
            if (response.code == "0000") {
                statisticList = response.body
                showYearPicker()
                showYearDetail(0)
            }
        } catch (e: Exception) {
        }
    }
    /** 递减排序 */
    class StatisticYearComparator : Comparator<CostStatisticBean> {
        /**
         * The arguments are swapped in compareValues, so years sort in descending order.
         * compareValues ranks null below any value, so entries with a null year end up last.
         */
        override fun compare(o1: CostStatisticBean, o2: CostStatisticBean) = compareValues(o2.year, o1.year)
    }
    private fun showYearPicker() {
        //年份排序 递减
        if(statisticList != null && statisticList!!.size>1) {
            // Sorts the response list in place, so the positions used by the picker and by
            // showYearDetail refer to this descending order.
            Collections.sort(statisticList,StatisticYearComparator())
        }
        // The labels are rebuilt on every tap from statisticList, so a picker position equals a
        // statisticList index and is used directly. A null year yields a bare "年".
        requireView().findViewById<TextView>(R.id.feeYearTv).setOnClickListenerWithTrigger {
            if(!statisticList.isNullOrEmpty()) {
                val years: ArrayList<String> = arrayListOf()
                for (i in statisticList!!) {
                    years.add("${i.year ?: ""}年")
                }
                CategoryPopupWindow(context!!, years, selectedYear)
                    .apply {
                        setSelectionListener(object : CategoryAdapter.CategoryItemSelectedListener {
                            override fun onItemSelected(position: Int) {
                                requireView().findViewById<TextView>(R.id.feeYearTv).text = years[position]
                                selectedYear = position
                                showYearDetail(position)
                            }
                        })
                        showAnchored(it)
                    }
            }
        }
    }

    /**
     * position indexes statisticList directly. Callers pass either 0 or a picker position taken
     * from the same list.
     */
    private fun showYearDetail(position: Int) {
        if (statisticList.isNullOrEmpty()) return

        val year = statisticList!![position]
        requireView().findViewById<TextView>(R.id.feeYearTv).text = "${year.year}年"
        //显示各渠道成本的展开按钮
        requireView().findViewById<TextView>(R.id.channelMoreTv).visibility = View.VISIBLE

        //重新获取各渠道成本汇总数据
        fetchChannels(year.year)

        //当月花费
        var nowCostText = "${NumberFormatter.formatNumber((year.themonthcost ?: 0.0) / 10000)}万"
        // Amounts are shown in units of ten thousand (万). A themonthcost of 125000.0 becomes 12.5
        // before formatting, and null values count as zero.
        val nowCountText = "/${year.themonthcount?:0}笔"

        val spannableString = SpannableString("$nowCostText$nowCountText")
        // The spans cover only the count suffix. With "12.5万" (5 characters) and "/3笔" (3
        // characters), the range runs from 5 to 8, so "/3笔" is grayed and shrunk to 70%.
        val startRanger = nowCostText.length
        val endRanger = nowCostText.length + nowCountText.length
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#666666")), startRanger, endRanger, Spanned.SPAN_INCLUSIVE_EXCLUSIVE) //设置颜色部分一
        spannableString.setSpan(RelativeSizeSpan(0.7f), startRanger, endRanger, Spanned.SPAN_INCLUSIVE_EXCLUSIVE) //设置颜色部分一大小
        requireView().findViewById<TextView>(R.id.subTitleTv).text = spannableString
        //目标总成本
        requireView().findViewById<TextView>(R.id.budgetCostTv).text = "${NumberFormatter.formatNumber((year.budgetcost ?: 0.0) / 10000)}万"
        //实际总成本
        requireView().findViewById<TextView>(R.id.totalCostTv).text = "${NumberFormatter.formatNumber((year.totalcost ?: 0.0) / 10000)}万"

        //早于当前年不显示当月花费
        try {
            // The month block is shown only when the year is the current calendar year or later. A
            // null year becomes "0", which is earlier and hides the block. A non-numeric year
            // throws NumberFormatException, and the catch also hides it.
            val nowYear = year.year?:"0"
            val thisYear = Calendar.getInstance().get(Calendar.YEAR)
            if (nowYear.toInt() < thisYear) {
                requireView().findViewById<ConstraintLayout>(R.id.monthLt).visibility = View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.monthLt).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            requireView().findViewById<ConstraintLayout>(R.id.monthLt).visibility = View.GONE
        }
    }

    /**
     * 各渠道成本展示
     * */
    private fun renderChannels(expand: Boolean) {
        //清空各渠道成本实例表
        requireView().findViewById<LinearLayout>(R.id.llCostKindsContent).removeAllViews()

        //无数据时隐藏展开按钮
        if (channelList.isNullOrEmpty())  requireView().findViewById<TextView>(R.id.channelMoreTv).visibility = View.GONE
        else requireView().findViewById<TextView>(R.id.channelMoreTv).visibility = View.VISIBLE

        //构建各渠道成本汇总列表
        channelList?.run {
            //按目标成本递减排序
            if(channelList != null && channelList!!.size>1) {
                // channelList and the receiver of run are the same list, so sorting one sorts the
                // other. The loop below therefore walks the rows in descending budget order.
                Collections.sort(channelList,ChannelBudgetComparator())
            }
            for (out in this.withIndex()){
                // This return exits renderChannels itself, not just the loop, so collapsed mode
                // draws indexes 0 to 4, at most five rows.
                if (!expand && out.index > 4) return
                val outtemplate = LayoutInflater.from(context!!).inflate(R.layout.item_cost_channel, null)
                val nameTv = outtemplate.findViewById<TextView>(R.id.tvCostName)
                val valueTv1 = outtemplate.findViewById<TextView>(R.id.tvCostAmount)
                val valueTv2 = outtemplate.findViewById<TextView>(R.id.tvCostLimited)
                val valueTv3 = outtemplate.findViewById<TextView>(R.id.tvCostLimitedAmount)
                nameTv.text = out.value.costtypename
                val remainAmount =  out.value.remainamount?:0.0
                // A remaining amount above zero is drawn in red; zero or a negative amount is
                // drawn in gray.
                if(remainAmount > 0) valueTv3.setTextColor(ContextCompat.getColor(context!!,R.color.color_main_red_status))
                else valueTv3.setTextColor(ContextCompat.getColor(context!!,R.color.gray_666666))
                valueTv1.text = NumberFormatter.formatNumber((out.value.budgetamount ?: 0.0) / 10000)
                valueTv2.text = NumberFormatter.formatNumber((out.value.outlayamount ?: 0.0) / 10000)
                valueTv3.text = NumberFormatter.formatNumber((remainAmount) / 10000)
                requireView().findViewById<LinearLayout>(R.id.llCostKindsContent).addView(outtemplate)
            }
        }
    }
    /** 递减排序 */
    class ChannelBudgetComparator : Comparator<CostChannelBean> {
        /**
         * The parameter names are reversed relative to their positions: the first argument is
         * called o2. The method therefore compares the second argument's budget with the first's,
         * which orders budgets descending, with null budgets treated as 0.0.
         */
        override fun compare(o2: CostChannelBean, o1: CostChannelBean) = (o1.budgetamount?:0.0).compareTo((o2.budgetamount?:0.0))
    }
    /**
     * 各渠道成本获取
     * */
    private fun fetchChannels(year: String?) {
        // A null or empty year clears the rows without making a request, and channelList keeps its
        // previous value.
        if (year.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llCostKindsContent).removeAllViews()
            return
        }
        // On code "0000" it replaces channelList and redraws in collapsed mode, so every year
        // change goes back to five rows. showYearDetail has already shown the expand button;
        // renderChannels hides it again if the new list is empty.
        launch {
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("projCode", projCode)
                jsonObject.addProperty("year", year)
                val dataJson = jsonObject.toString()
                val sendJsonData = TrackerDataManager.getRequestBody(dataJson)
                val response = TrackerDataManager.getInstance(context!!)
                    .costChannels(sendJsonData)
                if (response.code == "0000") {
                    channelList = response.body
                    //构建页面
                    renderChannels(false)
                }
            } catch (e: Exception) {
            }
        }
    }


    /**
     * 重新获取动态新增数据
     * */
    private fun fetchNewOutlays() = launch {
        // Asks for the newest outlays with a size of 3. On code "0000" it passes the body to
        // renderNewOutlays; any other code, or any exception, changes nothing.
        try {
            val jsonObject = JsonObject()
            jsonObject.addProperty("projCode", projCode)
            jsonObject.addProperty("size", 3)
            val dataJson = jsonObject.toString()
            val sendJsonData = TrackerDataManager.getRequestBody(dataJson)
            val response = TrackerDataManager.getInstance(context!!).costNewOutlays(sendJsonData)
            if (response.code == "0000") {
                renderNewOutlays(response.body)
            }
        } catch (e: Exception) {
        }
    }
    /** 递减排序 */
    class OutlaysDateComparator : Comparator<CostNewOutlays> {
        /**
         * Orders dates descending, using the same swapped compareValues pattern as the year
         * comparator, so null dates sort last.
         */
        override fun compare(o1: CostNewOutlays, o2: CostNewOutlays) = compareValues(o2.date, o1.date)
    }
    /**
     * 根据动态新增数据构建页面
     * remainamount 剩余金额(审批金额)
     * */
    private fun renderNewOutlays(newOutlays: List<CostNewOutlays>?) {
        // Clearing the container first makes each call replace the rows instead of appending to
        // them.
        requireView().findViewById<LinearLayout>(R.id.llAdditionOutContent).removeAllViews()

        //按日期递减排序
        if(newOutlays != null && newOutlays.size>1) {
            // Sorts the response list in place, so the rows below are added newest first.
            Collections.sort(newOutlays,OutlaysDateComparator())
        }

        newOutlays?.forEach {
            val outtemplate = LayoutInflater.from(context!!).inflate(R.layout.item_cost_addition_fab, null)
            val itemNameTv = outtemplate.findViewById<TextView>(R.id.tvAdditionOutItemName)
            val operatorTv = outtemplate.findViewById<TextView>(R.id.tvAdditionme)
            val valueTv = outtemplate.findViewById<TextView>(R.id.tvAdditionOutItemAmount)
            val costNameTv = outtemplate.findViewById<TextView>(R.id.tvAdditionCostName)
            itemNameTv.text = "${it.outlayname}"
            costNameTv.text = "${it.costname}"
            operatorTv.text = "经办人：${it.handler}"
            // remainamount is divided by 10000 and shown with the 万 suffix, matching the other
            // amounts on this screen.
            valueTv.text = "${NumberFormatter.formatNumber((it.remainamount / 10000))}万"
            requireView().findViewById<LinearLayout>(R.id.llAdditionOutContent).addView(outtemplate)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns the layout resource id that BaseFragment uses for this fragment.
     */
    override fun getLayoutID() = R.layout.fragment_detail_fee

}

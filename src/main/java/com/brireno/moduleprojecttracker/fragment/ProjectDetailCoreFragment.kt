/*
 * Shows a project's core detail page as six sections: risks, success rules, supply tasks, sale
 * tasks, combined payback figures and progress. initView reads the two codes from the arguments,
 * then calls one init method per section. Each init method clears its container and starts a
 * coroutine that posts a JSON body through TrackerDataManager. It then inflates one row per
 * returned item and appends it to the container. Sections that depend on data stay hidden until at
 * least one row was added. The sections load independently, so they can finish in any order.
 */
package com.brireno.moduleprojecttracker.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseModel
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.activity.RiskListActivity
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.ComplexTaskBean
import com.brireno.moduleprojecttracker.net.data.ProjectProgressBean
import com.brireno.moduleprojecttracker.net.data.ProjectRiskPlanBean
import com.brireno.moduleprojecttracker.net.data.SuccessRuleBean
import com.brireno.moduleprojecttracker.net.data.SupplyTaskBean
import app.util.NumberFormatter
import com.brireno.moduleprojecttracker.widget.IndicatorView
import kotlinx.coroutines.launch

/**
 * Every view lookup goes through rootView, which calls requireView(), so the section methods must
 * only run while the fragment's view exists.
 */
class ProjectDetailCoreFragment : BaseFragment() {

    /**
     * Both codes default to empty and are filled in initView; the stage code keys the risk, rule
     * and progress requests, the project code keys the supply, sale and combined requests.
     */
    private var proStageCode: String = ""
    private var projCode: String = ""

    /**
     * The fragment's inflated view, in which every section looks up its containers.
     */
    private val rootView: View
        get() = requireView()


    companion object{
        // Stores the codes under the same keys initView reads back; creating the fragment any
        // other way leaves both codes empty, and the requests are sent with empty strings.
        fun newInstance(proStageCode:String, projCode:String): ProjectDetailCoreFragment {
            val fragment = ProjectDetailCoreFragment()
            val args = Bundle()
            args.putString("proStageCode", proStageCode)
            args.putString("projCode", projCode)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutID(): Int  = R.layout.project_detail_layout_core

    /**
     * The codes must be read before the init calls, because each section's coroutine puts the
     * field value into its request body.
     */
    override fun initView() {
        this.proStageCode = arguments?.getString("proStageCode") ?: ""
        this.projCode = arguments?.getString("projCode") ?: ""
        initRiskLayout()
        initRulerLayout()
        initSupplyTaskLayout()
        initSaleTaskLayout()
        initComplexTaskLayout()
        initProgressLayout()
        // The label only becomes visible after initRiskLayout added at least one row; tapping it
        // opens the full risk list for the same stage code.
        rootView.findViewById<TextView>(R.id.riskLabelTv).setOnClickListenerWithTrigger {
            RiskListActivity.launch(requireContext(), proStageCode)
        }
    }

    /**
     * Only the first element of the response is shown, spread over four rows whose labels come
     * from titleList; the row index selects which field of that element fills the value.
     */
    private fun initComplexTaskLayout(){
        // Clears the container before the request, so a repeated call does not stack a second set
        // of rows on the first.
        rootView.findViewById<LinearLayout>(R.id.ll_item_container_complex).removeAllViews()
        val titleList = arrayOf("综合回款金额（权益前）","综合回款金额（权益后）","综合回款周期","综合回款率")
        launch {
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("projCode", projCode)
                val model: ResponseModel<MutableList<ComplexTaskBean>> = TrackerDataManager.getInstance(requireContext())
                        .complexTask(TrackerDataManager.getRequestBody(jsonObject.toString()))
                // Rows are built only when the code equals "0000" and the list is non-empty, so
                // the non-null assertion on the next line cannot fail. Otherwise the section stays
                // empty.
                if (model.code == "0000" && (model.body?.size ?: 0) > 0) {
                    val bean = model.body!![0]
                    titleList.forEachIndexed { index, s ->
                        val complexView = LayoutInflater.from(requireContext()).inflate(R.layout.project_detail_layout_complex_task, null)
                        val tv0 = complexView.findViewById<TextView>(R.id.nameTv)
                        val tv1 = complexView.findViewById<TextView>(R.id.valueTv1)
                        tv0.text = s
                        when(index){
                            0 -> {
                                tv1.text =  NumberFormatter.formatWithUnit(bean.beforePayback, 10000)
                            }
                            1 -> {
                                tv1.text =  NumberFormatter.formatWithUnit(bean.afterPayback, 10000)
                            }
                            2 -> {
                                tv1.text = formatValue(bean.paybackPeriod)
                            }
                            3 -> {
                                // The rate is scaled by 100 before formatting, so 0.125 is passed
                                // as 12.5 and a "%" is appended after the formatted number; a null
                                // rate shows "--" instead.
                                tv1.text = if (bean.paybackRate == null) "--" else "${NumberFormatter.formatNumber(bean.paybackRate!! * 100)}%"
                            }
                        }
                        rootView.findViewById<LinearLayout>(R.id.ll_item_container_complex).addView(complexView)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Loads one progress row per group for the stage; each column value goes through
     * NumberFormatter.formatPercent and the group name through formatValue.
     */
    private fun initProgressLayout(){
        rootView.findViewById<LinearLayout>(R.id.progressLt).removeAllViews()
        launch {
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("proStageCode", proStageCode)
                val model: ResponseModel<MutableList<ProjectProgressBean>> = TrackerDataManager.getInstance(requireContext())
                        .projectProgress(TrackerDataManager.getRequestBody(jsonObject.toString()))
                // A null body under a success code adds nothing, so the visibility check below
                // leaves the section hidden.
                if (model.code == "0000") {
                    model.body?.forEach {
                        val progressView = LayoutInflater.from(requireContext()).inflate(R.layout.project_detail_layout_progress, null)
                        val tv0 = progressView.findViewById<TextView>(R.id.nameTv)
                        val tv1 = progressView.findViewById<TextView>(R.id.valueTv1)
                        val tv2 = progressView.findViewById<TextView>(R.id.valueTv2)
                        val tv3 = progressView.findViewById<TextView>(R.id.valueTv3)
                        val tv4 = progressView.findViewById<TextView>(R.id.valueTv4)
                        val tv5 = progressView.findViewById<TextView>(R.id.valueTv5)
                        tv0.text = formatValue(it.groupName)
                        tv1.text = NumberFormatter.formatPercent(it.milestone)
                        tv2.text = NumberFormatter.formatPercent(it.panoramicPlan)
                        tv3.text = NumberFormatter.formatPercent(it.firstNode)
                        tv4.text = NumberFormatter.formatPercent(it.secondNode)
                        tv5.text = NumberFormatter.formatPercent(it.specialPlan)
                        // Zero size with weight 1 makes every row take an equal share of the
                        // container along its orientation, so three groups each get a third.
                        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
                        rootView.findViewById<LinearLayout>(R.id.progressLt)
                                .addView(progressView, params)
                    }
                    // Both the outer content layout and the row container are shown only once at
                    // least one row exists. With an empty list both stay as the layout defines
                    // them.
                    if (rootView.findViewById<LinearLayout>(R.id.progressLt).childCount > 0){
                        rootView.findViewById<LinearLayout>(R.id.progressContentLt).visibility = View.VISIBLE
                        rootView.findViewById<LinearLayout>(R.id.progressLt).visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Lists risk plans for the stage. The request carries startSize 0 and currentSize 2 beside the
     * stage code, and every item in the returned list becomes a row.
     */
    private fun initRiskLayout(){
        rootView.findViewById<LinearLayout>(R.id.riskLt).removeAllViews()
        launch {
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("proStageCode", proStageCode)
                jsonObject.addProperty("startSize",0)
                jsonObject.addProperty("currentSize",2)
                val model: ResponseModel<MutableList<ProjectRiskPlanBean>> = TrackerDataManager.getInstance(requireContext())
                        .planRisk(TrackerDataManager.getRequestBody(jsonObject.toString()))
                if (model.code == "0000") {
                    model.body?.forEach {
                        val riskView = LayoutInflater.from(requireContext()).inflate(R.layout.project_detail_layout_risk_item, null)
                        val iv0 = riskView.findViewById<IndicatorView>(R.id.iv_icon)
                        val tv0 = riskView.findViewById<TextView>(R.id.titleTv)
                        val tv1 = riskView.findViewById<TextView>(R.id.nameTv)
                        val tv2 = riskView.findViewById<TextView>(R.id.dateTv)
                        // The indicator colour depends on an exact string match against
                        // planstatus; any other value, including null, takes the second colour.
                        if (it.planstatus == "到期未完成"){
                            iv0.configure(
                                    12f,
                                    0f,
                                    0f,
                                    Color.parseColor("#FF7236")
                            )
                        }else{
                            iv0.configure(
                                    12f,
                                    0f,
                                    0f,
                                    Color.parseColor("#FFC600")
                            )
                        }
                        // Builds the title as an optional "(group)" part, then an optional
                        // "【level】" part, then the name; each part is skipped when null or empty.
                        val builder = StringBuffer()
                        if (!it.groupname.isNullOrEmpty()){
                            builder.append("(").append(it.groupname).append(")")
                        }
                        if (!it.level.isNullOrEmpty()){
                            builder.append("【").append(it.level).append("】")
                        }
                        // Group and level prefix is drawn in grey, the name keeps the default colour
                        val index = builder.toString().length
                        if (!it.name.isNullOrEmpty()){
                            builder.append(it.name)
                        }
                        // With no group and no level, index is 0 and the plain string is used,
                        // because a span over an empty range would colour nothing.
                        tv0.text = if (index > 0) {
                            val spanBuilder = SpannableString(builder.toString())
                            spanBuilder.setSpan(
                                    ForegroundColorSpan(Color.parseColor("#666666")),
                                    0,
                                    index,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            spanBuilder
                        } else {
                            builder.toString()
                        }
                        // Missing owner or planned finish date shows "--" after the fixed label.
                        tv1.text = "主责人：${it.duty ?: "--"}"
                        tv2.text = "计划完成：${it.planfinish ?: "--"}"
                        rootView.findViewById<LinearLayout>(R.id.riskLt).addView(riskView)
                    }
                    // The risk label doubles as the entry to the full risk list, so it only
                    // appears once at least one risk row was added.
                    if (rootView.findViewById<LinearLayout>(R.id.riskLt).childCount > 0){
                        rootView.findViewById<TextView>(R.id.riskLabelTv).visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Lists success-rule rows for the stage. The first two columns are numbers shown with "%", and
     * the last two are strings passed through formatValue with a unit suffix.
     */
    private fun initRulerLayout(){
        rootView.findViewById<LinearLayout>(R.id.rulerLt).removeAllViews()
        launch {
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("proStageCode", proStageCode)
                val model: ResponseModel<MutableList<SuccessRuleBean>> = TrackerDataManager.getInstance(requireContext())
                        .successRule(TrackerDataManager.getRequestBody(jsonObject.toString()))
                if (model.code == "0000") {
                    model.body?.forEach {
                        val sketchView = LayoutInflater.from(requireContext()).inflate(R.layout.project_detail_layout_sketch, null)
                        val tv0 = sketchView.findViewById<TextView>(R.id.nameTv)
                        val tv1 = sketchView.findViewById<TextView>(R.id.valueTv1)
                        val tv2 = sketchView.findViewById<TextView>(R.id.valueTv2)
                        val tv3 = sketchView.findViewById<TextView>(R.id.valueTv3)
                        val tv4 = sketchView.findViewById<TextView>(R.id.valueTv4)
                        tv0.text = formatValue(it.stage)
                        // The inner it shadows the bean and is the non-null number; a null profit
                        // or repay shows "--" rather than a bare "%".
                        tv1.text = it.profit?.let { NumberFormatter.formatNumber(it) + "%" } ?: "--"
                        tv2.text = it.repay?.let { NumberFormatter.formatNumber(it) + "%" } ?: "--"
                        // A cash value "12" shows as "12" followed by the unit. Null or empty
                        // shows "--" without the unit.
                        tv3.text = formatValue(it.cash, "月")
                        tv4.text = formatValue(it.custom, "分位")
                        // Same equal-weight rule as the progress rows, so each rule stage takes an
                        // equal share of the row.
                        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
                        rootView.findViewById<LinearLayout>(R.id.rulerLt).addView(sketchView, params)
                    }
                    if (rootView.findViewById<LinearLayout>(R.id.rulerLt).childCount > 0){
                        rootView.findViewById<LinearLayout>(R.id.rulerContentLt).visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Puts a grey header row in the sale container before the request, so the header stays first
     * whatever the request returns or if it fails.
     */
    private fun initSaleTaskLayout(){
        rootView.findViewById<LinearLayout>(R.id.ll_task_container_sale).removeAllViews()
        // The header reuses the data row layout, so its five labels line up with the stage,
        // budget, actual, balance and completion-rate columns filled below.
        val saleTaskTitleView = LayoutInflater.from(requireContext()).inflate(R.layout.project_detail_layout_supply_task, null)
        val tv0 = saleTaskTitleView.findViewById<TextView>(R.id.nameTv)
        val tv1 = saleTaskTitleView.findViewById<TextView>(R.id.valueTv1)
        val tv2 = saleTaskTitleView.findViewById<TextView>(R.id.valueTv2)
        val tv3 = saleTaskTitleView.findViewById<TextView>(R.id.valueTv3)
        val tv4 = saleTaskTitleView.findViewById<TextView>(R.id.valueTv4)
        tv0.text = "阶段"
        tv1.text = "预算"
        tv2.text = "实际"
        tv3.text = "差额"
        tv4.text = "完成率"
        tv0.setTextColor(Color.parseColor("#666666"))
        tv1.setTextColor(Color.parseColor("#666666"))
        tv2.setTextColor(Color.parseColor("#666666"))
        tv3.setTextColor(Color.parseColor("#666666"))
        tv4.setTextColor(Color.parseColor("#666666"))
        rootView.findViewById<LinearLayout>(R.id.ll_task_container_sale).addView(saleTaskTitleView)
        launch {
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("projCode", projCode)
                // The sale response is parsed into SupplyTaskBean, the same type the supply
                // section uses, so both tables fill their columns from the same fields.
                val model: ResponseModel<MutableList<SupplyTaskBean>> = TrackerDataManager.getInstance(requireContext())
                        .saleTask(TrackerDataManager.getRequestBody(jsonObject.toString()))
                if (model.code == "0000") {
                    model.body?.forEach {
                        val saleTaskView = LayoutInflater.from(requireContext()).inflate(R.layout.project_detail_layout_supply_task, null)
                        val tv00 = saleTaskView.findViewById<TextView>(R.id.nameTv)
                        val tv01 = saleTaskView.findViewById<TextView>(R.id.valueTv1)
                        val tv02 = saleTaskView.findViewById<TextView>(R.id.valueTv2)
                        val tv03 = saleTaskView.findViewById<TextView>(R.id.valueTv3)
                        val tv04 = saleTaskView.findViewById<TextView>(R.id.valueTv4)
                        tv00.text = formatValue(it.stage)
                        // Budget, actual and balance are all passed to formatWithUnit with 10000,
                        // and the completion rate goes through formatPercent.
                        tv01.text = NumberFormatter.formatWithUnit(it.budget, 10000)
                        tv02.text = NumberFormatter.formatWithUnit(it.actual, 10000)
                        tv03.text = NumberFormatter.formatWithUnit(it.balance, 10000)
                        tv04.text = NumberFormatter.formatPercent(it.completeRate)
                        rootView.findViewById<LinearLayout>(R.id.ll_task_container_sale).addView(saleTaskView)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Builds the supply table the same way as the sale table, with a grey header added first and
     * one row per item. The only differences are the container and the supplyTask request.
     */
    private fun initSupplyTaskLayout(){
        rootView.findViewById<LinearLayout>(R.id.ll_task_container_supply).removeAllViews()
        val supplyTaskTitleView = LayoutInflater.from(requireContext()).inflate(R.layout.project_detail_layout_supply_task, null)
        val tv0 = supplyTaskTitleView.findViewById<TextView>(R.id.nameTv)
        val tv1 = supplyTaskTitleView.findViewById<TextView>(R.id.valueTv1)
        val tv2 = supplyTaskTitleView.findViewById<TextView>(R.id.valueTv2)
        val tv3 = supplyTaskTitleView.findViewById<TextView>(R.id.valueTv3)
        val tv4 = supplyTaskTitleView.findViewById<TextView>(R.id.valueTv4)
        tv0.text = "阶段"
        tv1.text = "预算"
        tv2.text = "实际"
        tv3.text = "差额"
        tv4.text = "完成率"
        tv0.setTextColor(Color.parseColor("#666666"))
        tv1.setTextColor(Color.parseColor("#666666"))
        tv2.setTextColor(Color.parseColor("#666666"))
        tv3.setTextColor(Color.parseColor("#666666"))
        tv4.setTextColor(Color.parseColor("#666666"))
        // Added synchronously, before any coroutine can append data rows, which keeps the header
        // at position 0.
        rootView.findViewById<LinearLayout>(R.id.ll_task_container_supply).addView(supplyTaskTitleView)
        launch {
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("projCode", projCode)
                val model: ResponseModel<MutableList<SupplyTaskBean>> = TrackerDataManager.getInstance(requireContext())
                        .supplyTask(TrackerDataManager.getRequestBody(jsonObject.toString()))
                if (model.code == "0000") {
                    model.body?.forEach {
                        val supplyTaskView = LayoutInflater.from(requireContext()).inflate(R.layout.project_detail_layout_supply_task, null)
                        val tv00 = supplyTaskView.findViewById<TextView>(R.id.nameTv)
                        val tv01 = supplyTaskView.findViewById<TextView>(R.id.valueTv1)
                        val tv02 = supplyTaskView.findViewById<TextView>(R.id.valueTv2)
                        val tv03 = supplyTaskView.findViewById<TextView>(R.id.valueTv3)
                        val tv04 = supplyTaskView.findViewById<TextView>(R.id.valueTv4)
                        tv00.text = formatValue(it.stage)
                        tv01.text = NumberFormatter.formatWithUnit(it.budget, 10000)
                        tv02.text = NumberFormatter.formatWithUnit(it.actual, 10000)
                        tv03.text = NumberFormatter.formatWithUnit(it.balance, 10000)
                        tv04.text = NumberFormatter.formatPercent(it.completeRate)
                        rootView.findViewById<LinearLayout>(R.id.ll_task_container_supply).addView(supplyTaskView)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns "--" for a null or empty string, and otherwise the string with the unit appended, so
     * ("5", "分位") gives "5分位" and ("5") gives "5".
     */
    fun formatValue(str:String?, unit:String = ""):String{
        return when{
            str.isNullOrEmpty() -> {
                "--"
            }
            else -> {
                "$str$unit"
            }
        }
    }

    /**
     * Only delegates to BaseFragment. Once the view is destroyed, rootView lookups throw from
     * requireView, and that exception is caught by the section's catch block.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

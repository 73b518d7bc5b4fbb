/*
 * Shows one project stage's summary: a block of key figures, an equity-share chart and a list of
 * team contacts. The figures come from objects held by the host activity or by an enclosing
 * ProjectDetailFragment. The chart and contacts come from two requests keyed by the stage code.
 * initView reads the stage code from the arguments, wires the expand toggles and the radio group,
 * renders the stage figures once, and then starts both requests. Their results fill or hide
 * sectionLt and contactLt.
 */
package com.brireno.moduleprojecttracker.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulerouter.provider.UserProvider
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.activity.ProjectDetailActivityDeprecated
import app.util.NumberFormatter
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.ProjectSectionInfoBean
import com.brireno.moduleprojecttracker.net.data.StockRateBean
import com.brireno.moduleprojecttracker.net.data.TeamInfoBean
import com.brireno.moduleprojecttracker.widget.chart.SectionChart
import com.brireno.moduleprojecttracker.widget.chart.data.ChartBean
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.m_tracker_frag_project_detail_summary.*
import kotlinx.coroutines.launch

class ProjectDetailSummaryFragment : BaseFragment() {


    companion object {
        /**
         * The stage code goes into the fragment arguments rather than a constructor, so Android
         * can restore it when it recreates the fragment.
         */
        fun newInstance(proStageCode: String): ProjectDetailSummaryFragment = ProjectDetailSummaryFragment().apply {
            arguments = android.os.Bundle().apply {
                putString("proStageCode", proStageCode)
            }
        }
    }

    /**
     * Falls back to an empty string when no argument was given; both requests then send that empty
     * code.
     */
    private var proStageCode: String = ""

    override fun getLayoutID(): Int = R.layout.m_tracker_frag_project_detail_summary

    override fun initView() {
        // Must run before loadStockRate and loadTeamInfo below, since both build their request
        // bodies from this field.
        proStageCode = arguments?.getString("proStageCode") ?: ""

        // Each tap flips between showing the detail block landAreaLt and showing the single
        // divider landAreaLine, then inverts isSelected. From an unselected state, the first tap
        // shows the block and the second hides it again. parkTv and jiRongAreaTv below follow the
        // same pattern.
        landAreaTv.setOnClickListenerWithTrigger {
            if (landAreaTv.isSelected) {
                landAreaLt.visibility = View.GONE
                landAreaLine.visibility = View.VISIBLE
            } else {
                landAreaLt.visibility = View.VISIBLE
                landAreaLine.visibility = View.GONE
            }
            landAreaTv.isSelected = !landAreaTv.isSelected
        }
        parkTv.setOnClickListenerWithTrigger {
            if (parkTv.isSelected) {
                parkLt.visibility = View.GONE
                parkLine.visibility = View.VISIBLE
            } else {
                parkLt.visibility = View.VISIBLE
                parkLine.visibility = View.GONE
            }
            parkTv.isSelected = !parkTv.isSelected
        }
        jiRongAreaTv.setOnClickListenerWithTrigger {
            if (jiRongAreaTv.isSelected) {
                jiRongAreaLt.visibility = View.GONE
                jiRongAreaLine.visibility = View.VISIBLE
            } else {
                jiRongAreaLt.visibility = View.VISIBLE
                jiRongAreaLine.visibility = View.GONE
            }
            jiRongAreaTv.isSelected = !jiRongAreaTv.isSelected
        }

        // The default tab is checked before the listener is attached, so this call does not
        // trigger showProjectInfo. The initial render is done explicitly further down.
        radioGroup.check(R.id.radio_project_info)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->

            when (checkedId) {
                // The project-info tab shows stage data (showProjectInfo(false)) together with the
                // chart and contact sections. Every other tab switches to project-level data and
                // hides both sections.
                R.id.radio_project_info -> {
                    sectionLt.visibility = View.VISIBLE
                    contactLt.visibility = View.VISIBLE
                    showProjectInfo(false)
                }
                else -> {
                    sectionLt.visibility = View.GONE
                    contactLt.visibility = View.GONE
                    showProjectInfo(true)
                }
            }

        }


        // Fills the figures for the default tab, because the check call above did not fire the
        // listener.
        showProjectInfo(false)


        // The two requests are independent and may finish in either order; each one touches only
        // its own section.
        loadStockRate()
        loadTeamInfo()

    }

    private fun loadTeamInfo() {
        // A response with any code other than "0000" is ignored, so the contact list keeps
        // whatever it showed before.
        launch {
            try {
                val json = JsonObject().apply {
                    addProperty("proStageCode", proStageCode)
                }.toString()
                val body = TrackerDataManager.getRequestBody(json)

                val model = TrackerDataManager.getInstance(requireContext()).teamInfo(body)
                if (model.code == "0000") {
                    showTeamList(model.body)
                }

            } catch (e: Exception) {
                // request failures leave the contact list unchanged
            }
        }
    }


    private fun loadStockRate() {
        val json = JsonObject().apply {
            // This request names the key "projcode", while the team request sends the same value
            // under "proStageCode".
            addProperty("projcode", proStageCode)
        }.toString()
        val body = TrackerDataManager.getRequestBody(json)
        // Registering with addDisposable lets the base fragment dispose of the subscription.
        // RxSchedulers.compose sets the threading before the callback touches views.
        addDisposable(
            TrackerDataManager
                .getInstance(requireContext())
                .stockRate(body)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<List<StockRateBean>>>() {
                    override fun success(data: ResponseModel<List<StockRateBean>>) {
                        if (data.code == "0000") {
                            renderStockRates(data.body)
                        }
                    }

                    // A failed request leaves the chart section as it already is.
                    override fun failure(code: Int, message: String) {
                    }
                })
        )

    }

    /**
     * A null or empty list hides the chart section. Otherwise each bean becomes one ChartBean,
     * with 0.0 as the middle argument, so three companies produce three sections drawn in RATE
     * mode.
     */
    private fun renderStockRates(list: List<StockRateBean>?) {
        if (list.isNullOrEmpty()) {
            sectionLt.visibility = View.GONE
        } else {
            sectionLt.visibility = View.VISIBLE
            val chartDatas = mutableListOf<ChartBean>()
            list.forEach {
                chartDatas.add(ChartBean(it.company, 0.0, it.`val`))
            }
            sectionView.setSections(chartDatas, SectionChart.ValueMode.RATE, "股权比例")

        }

    }

    /**
     * When [isProjectMode] is true the stage-only rows are hidden and the project-level info is shown,
     * otherwise the stage info is shown.
     */
    private fun showProjectInfo(isProjectMode: Boolean) {
        // Every field is reset to "--" first. Values from the previously shown mode therefore do
        // not linger when the new data is null or lacks a field.
        projNameTv.text = "--"
        stageNameTv.text = "--"
        equityRatioTv.text = "--"
        belongAreaTv.text = "--"
        landAreaTv.text = "--"
        beforemuTv.text = "--"
        beforemiTv.text = "--"
        rongJiRatioTv.text = "--"
        densityTv.text = "--"
        buildAreaTv.text = "--"
        jiRongAreaTv.text = "--"
        overgroundAreaTv.text = "--"
        undergroudAreaTv.text = "--"
        houseAreaTv.text = "--"
        bussinessAreaTv.text = "--"
        matingAreaTv.text = "--"
        parkTv.text = "--"
        propertyParkingTv.text = "--"
        pepoleParkingTv.text = "--"
        totalGoodsValueTv.text = "--"


        // Project mode hides the stage, equity ratio, total goods value, plot ratio and density
        // rows, together with their dividers. The same data source is then asked for its
        // project-level object instead of its stage object.
        val data: ProjectSectionInfoBean? = if (isProjectMode) {
            stageLt.visibility = View.GONE
            stageLine.visibility = View.GONE
            equityRatioLt.visibility = View.GONE
            equityRatioLine.visibility = View.GONE
            totalGoodsValueLt.visibility = View.GONE
            totalGoodsValueLine.visibility = View.GONE
            rongJiRatioLt.visibility = View.GONE
            rongJiRatioLine.visibility = View.GONE
            densityLt.visibility = View.GONE
            densityLine.visibility = View.GONE

            // The host activity is checked first, then this fragment's grandparent. With neither
            // host, data is null and every field keeps "--".
            if (activity is ProjectDetailActivityDeprecated) {
                (activity as ProjectDetailActivityDeprecated).currentProjectInfoBean
            } else if (parentFragment?.parentFragment is ProjectDetailFragment) {
                (parentFragment?.parentFragment as ProjectDetailFragment).projectInfo
            } else {
                null
            }
        } else {
            // Stage mode makes the same rows visible again, undoing what project mode hid.
            stageLt.visibility = View.VISIBLE
            stageLine.visibility = View.VISIBLE
            equityRatioLt.visibility = View.VISIBLE
            equityRatioLine.visibility = View.VISIBLE
            totalGoodsValueLt.visibility = View.VISIBLE
            totalGoodsValueLine.visibility = View.VISIBLE
            rongJiRatioLt.visibility = View.VISIBLE
            rongJiRatioLine.visibility = View.VISIBLE
            densityLt.visibility = View.VISIBLE
            densityLine.visibility = View.VISIBLE

            if (activity is ProjectDetailActivityDeprecated) {
                (activity as ProjectDetailActivityDeprecated).currentProjectSectionInfoBean
            } else if (parentFragment?.parentFragment is ProjectDetailFragment) {
                (parentFragment?.parentFragment as ProjectDetailFragment).stageInfo
            } else {
                null
            }
        }

        // Each nullable numeric field either gets its own formatter plus a suffix, or falls back
        // to "--". Equity ratio and plot ratio get "%", and total goods value is formatted with a
        // divisor of 10000.
        if (data != null) {
            projNameTv.text = data.format(data.projName)
            stageNameTv.text = data.format(data.stageName)
            equityRatioTv.text = data.equityRatio?.let { NumberFormatter.formatNumber(it) + "%" } ?: "--"
            belongAreaTv.text = data.format(data.belongArea)
            landAreaTv.text = data.format(data.landArea, "㎡")
            beforemuTv.text = data.format(data.beforemu, "亩")
            beforemiTv.text = data.format(data.beforemi, "㎡")
            rongJiRatioTv.text = data.rongJiRatio?.let { NumberFormatter.formatOneDecimal(it) + "%" } ?: "--"
            densityTv.text = data.format(data.density)
            buildAreaTv.text = data.format(data.buildArea, "㎡")

            jiRongAreaTv.text = data.format(data.jiRongArea, "㎡")
            overgroundAreaTv.text = data.format(data.overgroundArea, "㎡")
            undergroudAreaTv.text = data.format(data.undergroudArea, "㎡")
            houseAreaTv.text = data.format(data.houseArea, "㎡")
            bussinessAreaTv.text = data.format(data.bussinessArea, "㎡")
            matingAreaTv.text = data.format(data.matingArea, "㎡")

            parkTv.text = data.format(data.park)
            propertyParkingTv.text = data.format(data.propertyParking)
            pepoleParkingTv.text = data.format(data.pepoleParking)
            totalGoodsValueTv.text = data.totalGoodsValue?.let { NumberFormatter.formatWithUnit(it, 10000) + "万元" } ?: "--"
        }

    }

    /**
     * Clearing the container first means repeated responses replace the rows rather than adding to
     * them.
     */
    private fun showTeamList(list: List<TeamInfoBean>?) {
        contactContainer.removeAllViews()
        // An empty or null list hides the whole contact section and adds no rows.
        if (list.isNullOrEmpty()) {
            contactLt.visibility = View.GONE
            return
        }
        contactLt.visibility = View.VISIBLE
        list.forEach { data ->
            val dataView = LayoutInflater.from(requireContext()).inflate(R.layout.m_tracker_proj_detail_contact_item, null)
            val dutyTv = dataView.findViewById<TextView>(R.id.dutyTv)
            val nameTv = dataView.findViewById<TextView>(R.id.nameTv)
            val dockingPeopleTv = dataView.findViewById<TextView>(R.id.dockingPeopleTv)
            val phoneIv = dataView.findViewById<ImageView>(R.id.phoneIv)

            // Blank duty and docking-person values show "--". The name line appends the
            // corporation in parentheses only when one is present, so userName U and corporation C
            // give "U(C)".
            if (data.function.isNullOrEmpty()) {
                dutyTv.text = "--"
            } else {
                dutyTv.text = data.function
            }
            if (data.jointor.isNullOrEmpty()) {
                dockingPeopleTv.text = "--"
            } else {
                dockingPeopleTv.text = data.jointor
            }
            if (data.corporation.isNullOrEmpty()) {
                nameTv.text = data.userName
            } else {
                nameTv.text = "${data.userName}(${data.corporation})"
            }
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without phones
            // stay aligned. The click listener is still attached, and dialPhone handles the empty
            // number.
            if (data.tel.isNullOrEmpty()) {
                phoneIv.visibility = View.INVISIBLE
            }

            // The user page opens only when an id is present. A missing UserProvider route yields
            // null from navigation, and the safe call then does nothing.
            nameTv.setOnClickListenerWithTrigger {
                if (!data.upmsUserId.isNullOrEmpty()) {
                    ARouter.getInstance().navigation(UserProvider::class.java)?.openUserPage(requireContext(), data.upmsUserId!!)
                }

            }

            // This works like the name click, but uses the docking person's id.
            dockingPeopleTv.setOnClickListenerWithTrigger {
                if (!data.dockingPeopleId.isNullOrEmpty())
                    ARouter.getInstance().navigation(UserProvider::class.java)?.openUserPage(requireContext(), data.dockingPeopleId!!)
            }

            phoneIv.setOnClickListenerWithTrigger {
                dialPhone(data.tel)
            }

            contactContainer.addView(dataView)
        }


    }

    /**
     * The Disposable returned by subscribe is not kept, and this annotation silences the lint
     * warning about it.
     */
    @SuppressLint("CheckResult")
    private fun dialPhone(tel: String?) {
        // Without a number, the user sees a toast and no permission request is made.
        if (tel.isNullOrEmpty()) {
            toast("暂无电话号码，请联系管理员！")
            return
        }
        // RxPermissions is bound to this fragment, so the permission prompt is tied to its
        // lifecycle.
        val rxPermissions = RxPermissions(this)
        rxPermissions
                .request(android.Manifest.permission.CALL_PHONE)
                .subscribe { _ ->
                    val intent = Intent(Intent.ACTION_DIAL)
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    val data = Uri.parse("tel:$tel")
                    intent.data = data
                    requireContext().startActivity(intent)
                }
    }
}

/*
 * Shows one project's summary: land and area fields, an equity-ratio section chart and a list of
 * team contacts. The host calls bindProjectDetail with a ProjectDetailBean. It fills the text
 * views and then starts two loads: an Rx request for stock rates, whose disposable is handed to
 * addDisposable, and a coroutine request for team info. Each result rebinds its own section, and
 * failures are dropped silently. Every binding step goes through requireView(), so calls must come
 * after the view is created.
 */
package com.brireno.moduleprojecttracker.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions2.RxPermissions

import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulerouter.provider.UserProvider
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.net.AppDataManager
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.ProjectDetailBean
import com.brireno.moduleprojecttracker.net.data.StockRateBean
import com.brireno.moduleprojecttracker.net.data.TeamInfoBeanOld
import app.util.NumberFormatter
import com.brireno.moduleprojecttracker.widget.SectionWidget
import com.brireno.moduleprojecttracker.widget.chart.SectionChart
import com.brireno.moduleprojecttracker.widget.chart.data.ChartBean

import kotlinx.coroutines.launch

class ProjectDetailSummaryFragmentOld : BaseFragment() {
    companion object {
        /**
         * The code is stored under the "projcode" key, which initView reads back.
         */
        fun newInstance(projcode: String): ProjectDetailSummaryFragmentOld {
            val fragment = ProjectDetailSummaryFragmentOld()
            val bundle = Bundle()
            bundle.putString("projcode", projcode)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.tracker_fragment_detail_summary
    }

    /**
     * When no project code was passed, the background is whitened at once; otherwise the
     * background is left for updateBackground to decide once a bean arrives.
     */
    override fun initView() {
        val projcode = arguments?.getString("projcode")
        if (projcode.isNullOrEmpty()) {
            updateBackground(null)
        }
    }

    /**
     * Light status-bar mode is reapplied on every resume, since another screen may have changed it
     * while this fragment was hidden.
     */
    override fun onResume() {
        super.onResume()
        StatusBarUtils.setLightMode(requireActivity())
    }

    /**
     * A null or empty value shows "--" for most fields. If landgettime is empty, however, its view
     * is not touched at all and keeps whatever text it had.
     */
    fun bindProjectDetail(projectDetailBean: ProjectDetailBean) {
        val landgettime = projectDetailBean.landgettime
        if (!landgettime.isNullOrEmpty()) {
            val landGetTimeTv = requireView().findViewById<TextView>(R.id.landGetTimeTv)
            // Only the part before the first space is kept. For example, "2020-05-01 08:30:00" is
            // shown as "2020-05-01".
            if (landgettime.contains(" ")) {
                landGetTimeTv.text = landgettime.split(" ")[0]
            } else {
                landGetTimeTv.text = landgettime
            }
        }
        if (!projectDetailBean.parentname.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.projnameTv).text =
                projectDetailBean.parentname
        } else {
            requireView().findViewById<TextView>(R.id.projnameTv).text =
                "--"
        }

        if (!projectDetailBean.landgetway.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.landGetWayTv).text =
                projectDetailBean.landgetway
        } else {
            requireView().findViewById<TextView>(R.id.landGetWayTv).text =
                "--"
        }
        if (!projectDetailBean.product.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.productTv).text =
                projectDetailBean.product
        } else {
            requireView().findViewById<TextView>(R.id.productTv).text =
                "--"
        }
        // A null area counts as 0.0 and is formatted as an integer with an m² suffix, so a missing
        // land area reads "0m²" rather than "--".
        requireView().findViewById<TextView>(R.id.landareaTv).text =
            "${NumberFormatter.formatAsInteger(projectDetailBean.landarea ?: 0.0)}m²"
        requireView().findViewById<TextView>(R.id.buildareaTv).text =
            "${NumberFormatter.formatAsInteger(projectDetailBean.buildarea ?: 0.0)}m²"
        requireView().findViewById<TextView>(R.id.saleareaTv).text =
            "${NumberFormatter.formatAsInteger(projectDetailBean.salearea ?: 0.0)}m²"
        // These two fields fall back only on null. An empty string is shown as empty, unlike the
        // isNullOrEmpty checks above.
        requireView().findViewById<TextView>(R.id.isbbTv).text = projectDetailBean.isbb ?: "否"
        requireView().findViewById<TextView>(R.id.trademodeTv).text =
            projectDetailBean.trademode ?: "--"
        // Both loads run independently and may finish in either order, because each fills a
        // separate section.
        loadStockRate(projectDetailBean.projcode)
        loadTeamInfo(projectDetailBean.projGuid30)
    }

    /**
     * Sends the JSON object {"projcode": ...}. Gson stores a null code as a JSON null property
     * rather than leaving the property out.
     */
    private fun loadStockRate(projcode: String?) {
        val bean = JsonObject().apply {
            addProperty("projcode", projcode)
        }
        val body = TrackerDataManager.getRequestBody(bean.toString())
        TrackerDataManager.getInstance(requireContext())
            .stockRate(body)
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<List<StockRateBean>>>() {
                // Errors are ignored, so the equity section keeps its current visibility and
                // content.
                override fun failure(code: Int, message: String) {

                }

                override fun success(data: ResponseModel<List<StockRateBean>>) {
                    // This service reports success as "0000". Any other code leaves the chart
                    // untouched.
                    if (data.code == "0000") {
                        bindStockRate(data.body)
                    }
                }
            }).also { addDisposable(it) }
    }

    private fun loadTeamInfo(projGuid: String?) {
        // With no GUID, no request is made and the contact section is hidden directly.
        if (projGuid.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.contactLt).visibility = View.GONE
            return
        }
        // Any exception from the suspending request is swallowed, leaving the contact section in
        // its prior state.
        launch {
            try {
                val response =
                    AppDataManager.getInstance(requireContext())
                        .getTeamInfos(projGuid)
                // The team-info service uses "0" as its success code, not the "0000" used for
                // stock rates.
                if (response.code == "0") {
                    bindTeamInfo(response.body)
                }
            } catch (ignore: Exception) {
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun dialPhone(phone: String?) {
        // An empty number shows a toast and never reaches the permission request.
        if (phone.isNullOrEmpty()) {
            toast("暂无电话号码，请联系管理员！")
            return
        }
        // ACTION_DIAL needs no permission, so the dialer opens whatever the answer.
        RxPermissions(this).request("android.permission.CALL_PHONE").subscribe {
            // The number goes into the tel: URI exactly as received, with no reformatting.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            requireContext().startActivity(intent)
        }
    }

    /**
     * Whitens nsvHome when no bean is given, or when trademode is empty or equals "不操盘". Any other
     * trade mode leaves the layout's own background.
     */
    fun updateBackground(bean: ProjectDetailBean?) {
        if (bean != null) {
            if (bean.trademode.isNullOrEmpty() || bean.trademode == "不操盘") {
                requireView().findViewById<NestedScrollView>(R.id.nsvHome)
                    .setBackgroundColor(Color.parseColor("#ffffff"))
            }
        } else {
            requireView().findViewById<NestedScrollView>(R.id.nsvHome)
                .setBackgroundColor(Color.parseColor("#ffffff"))
        }
    }

    private fun bindTeamInfo(list: List<TeamInfoBeanOld>?) {
        // Old rows are cleared first, so a repeated bind replaces the list instead of appending
        // duplicates.
        requireView().findViewById<LinearLayout>(R.id.ltTeamOrganize).removeAllViews()
        if (list.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.contactLt).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.contactLt).visibility = View.VISIBLE
            // One row is inflated per entry and appended in list order.
            list.forEach { infoBean ->
                val child =
                    LayoutInflater.from(requireContext())
                        .inflate(R.layout.tracker_item_contact_info_detail, null)
                val dutyTv = child.findViewById<TextView>(R.id.tvDuty)
                val nameTv = child.findViewById<TextView>(R.id.tvName)
                val dockingPeopleTv = child.findViewById<TextView>(R.id.tvDockingPeople)
                val phoneIv = child.findViewById<ImageView>(R.id.ivPhone)

                if (infoBean.duty.isNullOrEmpty()) {
                    dutyTv.text = "--"
                } else {
                    dutyTv.text = infoBean.duty
                }

                if (infoBean.dockingPeople.isNullOrEmpty()) {
                    dockingPeopleTv.text = "--"
                } else {
                    dockingPeopleTv.text = infoBean.dockingPeople
                }

                // A corporation is appended in parentheses. For example, name "Li" and corporation
                // "Acme" give "Li(Acme)".
                if (!infoBean.corporation.isNullOrEmpty()) {
                    nameTv.text = "${infoBean.name}(${infoBean.corporation})"
                } else {
                    nameTv.text = infoBean.name
                }
                // INVISIBLE rather than GONE keeps the icon's space, so rows without a phone still
                // line up with the others.
                if (infoBean.phone.isNullOrEmpty()) {
                    phoneIv.visibility = View.INVISIBLE
                }
                // Opens the user page through the router's UserProvider only when an id exists. If
                // the router returns no provider, the safe call skips the tap.
                nameTv.setOnClickListenerWithTrigger {
                    if (!infoBean.upmsUserId.isNullOrEmpty()) {
                        ARouter.getInstance().navigation(UserProvider::class.java)?.openUserPage(requireContext(),
                            infoBean.upmsUserId!!
                        )
                    }
                }

                // Follows the same rule as the name tap, but uses the docking person's own id.
                dockingPeopleTv.setOnClickListenerWithTrigger {
                    if (!infoBean.dockingPeopleId.isNullOrEmpty()) {
                        ARouter.getInstance().navigation(UserProvider::class.java)?.openUserPage(requireContext(),
                            infoBean.dockingPeopleId!!
                        )
                    }
                }

                // dialPhone repeats the empty check, so a missing number there produces a toast
                // instead of a dial attempt.
                phoneIv.setOnClickListenerWithTrigger {
                    dialPhone(infoBean.phone)
                }

                requireView().findViewById<LinearLayout>(R.id.ltTeamOrganize).addView(child)
            }
        }
    }

    /**
     * Each entry becomes ChartBean(company, 0.0, val), with the middle argument always 0.0. The
     * chart draws the entries in RATE mode under the "股权比例" title. An empty or null list hides the
     * section instead.
     */
    private fun bindStockRate(list: List<StockRateBean>?) {
        if (list.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.sectionLt).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.sectionLt).visibility = View.VISIBLE
            val chartBeans = ArrayList<ChartBean>()
            list.forEach {
                chartBeans.add(ChartBean(it.company, 0.0, it.`val`))
            }
            requireView().findViewById<SectionWidget>(R.id.sectionChart)
                .setSections(chartBeans, SectionChart.ValueMode.RATE, "股权比例")
        }
    }

    /**
     * Only delegates to the base class; the Rx request is registered through addDisposable.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

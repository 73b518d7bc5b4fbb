/*
 * Builds a project stage's detail screen: a header with the stage name, an optional type label and
 * a colored status badge, plus a radio group that switches between two child fragments sharing one
 * container. newInstance caches the stage, project and organization codes in shared preferences
 * and passes the stage and project codes as arguments. initView reads those codes, wires the
 * views, selects the default tab and then requests the stage info. The stage response's project
 * code starts a second request that fills projectInfo. Back and title clicks are forwarded to the
 * ActionListener given through setListener.
 */
package com.brireno.moduleprojecttracker.fragment

import android.graphics.Color
import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.RadioGroup
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.ProjectSectionInfoBean
import kotlinx.android.synthetic.main.project_detail.*
import kotlinx.coroutines.launch

class ProjectDetailFragment : BaseFragment(), RadioGroup.OnCheckedChangeListener {
    companion object {
        fun newInstance(proStageCode: String, projCode: String, orgCode: String): ProjectDetailFragment {
            //缓存当前分期、项目及组织编码
            if (proStageCode.isNotEmpty() && projCode.isNotEmpty() && orgCode.isNotEmpty()) {
                // The cache is written only when all three codes are non-empty, as one
                // comma-joined value such as "S1,P1,O1"; otherwise any earlier cached value stays.
                // The organization code goes only here, not into the arguments.
                SharePreHelper.getInstance().setTextData("proStageCode", "${proStageCode},${projCode},${orgCode}")
            }
            return ProjectDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("proStageCode", proStageCode)
                    putString("projCode", projCode)
                }
            }
        }
    }

    /**
     * Filled from the arguments in initView, falling back to an empty string, and passed on to
     * both child fragments.
     */
    private var stageCode: String = ""
    private var projectCode: String = ""
    /**
     * Kept so showTab can hide or show an existing child instead of adding it again; recovered by
     * tag when the reference is null.
     */
    private var tabFragment: ProjectTabFragment? = null
    private var indicatorFragment: ProjectHomeFragment? = null
    /**
     * Public and filled asynchronously, so it stays null until the response arrives and is cleared
     * again in onDestroy.
     */
    var stageInfo: ProjectSectionInfoBean? = null
    var projectInfo: ProjectSectionInfoBean? = null

    private var listener: ActionListener? = null

    override fun getLayoutID(): Int {
        return R.layout.project_detail
    }

    override fun initView() {
        stageCode = arguments?.getString("proStageCode") ?: ""
        projectCode = arguments?.getString("projCode") ?: ""
        // Top padding equal to the status bar height keeps the content below the status bar.
        rootLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(requireContext()), 0, 0)
        //标签背景透明度
        val drawable = labelTv.background.mutate()
        // Alpha is on a 0–255 scale, so 60 is roughly a quarter opaque; mutate() keeps the change
        // from reaching other views that share this drawable's state.
        drawable.alpha = 60
        // The listener is attached before check(), so a selection change made by check() runs
        // onCheckedChanged and shows the first tab.
        radioGroup.setOnCheckedChangeListener(this)
        radioGroup.check(R.id.radioDefault)

        backIv.setOnClickListenerWithTrigger {
            // If no listener was set, the click does nothing.
            listener?.onBackClicked()
        }
        title_bar_title_tv.setOnClickListenerWithTrigger {
            listener?.onTitleClicked()
        }
        getSectionInfo()
    }

    private fun getSectionInfo() {
        launch {
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("proStageCode", stageCode)
                val requestBody = TrackerDataManager.getRequestBody(jsonObject.toString())
                val response = TrackerDataManager.getInstance(requireContext()).proInfo(requestBody)
                // A response counts only when its code is "0000" and its body is non-empty, and
                // only the first element is used.
                if (response.code == "0000" && !response.body.isNullOrEmpty()) {
                    response.body?.let { list ->
                        val info = list[0]
                        // The project request is started before the header is filled; a missing
                        // projCode is sent as an empty string.
                        getProjectInfo(info.projCode ?: "")
                        stageInfo = info
                        title_bar_title_tv.text = info.stageName
                        // The label is set and shown only for a non-empty type; otherwise it keeps
                        // its layout visibility.
                        if (!info.disktype.isNullOrEmpty()) {
                            labelTv.text = info.disktype
                            labelTv.visibility = View.VISIBLE
                        }
                        if (!info.status.isNullOrEmpty()) {
                            titleStatusTv.visibility = View.VISIBLE
                            // The status is trimmed before matching, so " X " matches "X". The
                            // first known status maps to green, the second to grey, and every
                            // other value, including the third, maps to orange.
                            val color = when (info.status!!.trim()) {
                                "在建在售" -> "#00FF7D"
                                "全部交付" -> "#C5C5C5"
                                "拿地未开工" -> "#FF9000"
                                else -> "#FF9000"
                            }
                            titleStatusTv.setBackgroundColor(Color.parseColor(color))
                            titleStatusTv.text = info.status
                            // Rounds the badge corners by 4dp, converted to pixels from the view's
                            // current width and height.
                            titleStatusTv.outlineProvider = object : ViewOutlineProvider() {
                                override fun getOutline(view: View, outline: Outline?) {
                                    outline?.setRoundRect(0, 0, view.width, view.height, AppUtils.dp2px(requireContext(), 4))
                                }
                            }
                            // Without clipToOutline the outline would not clip the background, and
                            // the corners would stay square.
                            titleStatusTv.clipToOutline = true
                        } else {
                            titleStatusTv.visibility = View.GONE
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
    
    /**
     * Only stores the first project bean and updates no views.
     */
    private fun getProjectInfo(projCode: String) {
        launch {
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("projCode", projCode)
                val requestBody = TrackerDataManager.getRequestBody(jsonObject.toString())
                val response = TrackerDataManager.getInstance(requireContext()).projectInfo(requestBody)
                if (response.code == "0000" && !response.body.isNullOrEmpty()) {
                    response.body?.let { list ->
                        projectInfo = list[0]
                    }
                }
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Checked ids other than the two radio buttons are ignored.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.radioDefault -> showTab(0)
            R.id.radioSecond -> showTab(1)
        }
    }

    /**
     * Hides both existing children, then shows the selected one or creates and adds it on first
     * use. Lookup by tag reuses children the fragment manager restored, which avoids adding
     * duplicates. Example: showTab(0) adds "tab"; showTab(1) hides it and adds "indicator";
     * showTab(0) again only shows "tab".
     */
    private fun showTab(index: Int) {
        val trans = childFragmentManager.beginTransaction()
        if (tabFragment == null) tabFragment = childFragmentManager.findFragmentByTag("tab") as? ProjectTabFragment
        if (indicatorFragment == null) indicatorFragment = childFragmentManager.findFragmentByTag("indicator") as? ProjectHomeFragment
        tabFragment?.let {
            trans.hide(it)
        }
        indicatorFragment?.let {
            trans.hide(it)
        }
        when (index) {
            0 -> {
                if (tabFragment == null) {
                    tabFragment = ProjectTabFragment.newInstance(stageCode, projectCode)
                    trans.add(R.id.fragmentContainer, tabFragment!!, "tab")
                } else {
                    trans.show(tabFragment!!)
                }
            }
            1 -> {
                if (indicatorFragment == null) {
                    indicatorFragment = ProjectHomeFragment.newInstance(stageCode, projectCode)
                    trans.add(R.id.fragmentContainer, indicatorFragment!!, "indicator")
                } else {
                    trans.show(indicatorFragment!!)
                }
            }
        }
        trans.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        stageInfo = null
        projectInfo = null
    }

    /**
     * Replaces any earlier listener.
     */
    fun setListener(onItemSelectedListener: ActionListener) {
        listener = onItemSelectedListener
    }

    interface ActionListener {
        fun onBackClicked()
        fun onTitleClicked()
    }
}

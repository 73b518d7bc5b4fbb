/*
 * Shows two pages in a ViewPager linked to a TabLayout: a core-indicator page built from the stage
 * and project codes, and a plan page built from the stage code only. The codes arrive as arguments
 * set by newInstance, and the tab titles are written after the pager is set up.
 */
package com.brireno.moduleprojecttracker.fragment

import android.os.Bundle
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.base.FragmentViewPagerAdapter
import com.brireno.moduleprojecttracker.R
import kotlinx.android.synthetic.main.project_tab.*

class ProjectTabFragment : BaseFragment() {

    companion object {
        fun newInstance(proStageCode: String, projCode: String): ProjectTabFragment {
            return ProjectTabFragment().apply {
                arguments = Bundle().apply {
                    putString("proStageCode", proStageCode)
                    putString("projCode", projCode)
                }
            }
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.project_tab
    }

    override fun initView() {
        val proStageCode = arguments?.getString("proStageCode") ?: ""
        val projCode = arguments?.getString("projCode") ?: ""
        val list = ArrayList<BaseFragment>()
        list.add(ProjectDetailCoreFragment.newInstance(proStageCode, projCode))
        list.add(ProjectDetailPlanFragment.newInstance(proStageCode))

        tabLayout.setupWithViewPager(homeVp)
        // A limit equal to the page count (2) keeps both pages alive when switching, instead of
        // recreating them.
        homeVp.offscreenPageLimit = list.size
        homeVp.adapter = FragmentViewPagerAdapter(list, childFragmentManager)

        // Titles are set after the adapter has created the tabs; getTabAt returns null for a
        // missing tab, and ?. then skips the assignment.
        tabLayout.getTabAt(0)?.text = "核心指标"
        tabLayout.getTabAt(1)?.text = "项目计划清单"
    }

}

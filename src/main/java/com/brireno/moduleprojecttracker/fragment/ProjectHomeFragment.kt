/*
 * Hosts a project's detail pages in a scrollable tab bar over a view pager. newInstance stores the
 * stage and project codes in the arguments, and initView reads them back and passes them to the
 * four child pages. The tab labels are set after the adapter is attached, in the same order as the
 * fragment list.
 */
package com.brireno.moduleprojecttracker.fragment

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.base.FragmentViewPagerAdapter
import com.brireno.moduleprojecttracker.R
import kotlinx.android.synthetic.main.fragment_project_home_tab.*

class ProjectHomeFragment: BaseFragment() {

    companion object {

        fun newInstance(proStageCode: String, projCode: String): ProjectHomeFragment {
            return ProjectHomeFragment().apply {
                arguments = Bundle().apply {
                    putString("proStageCode", proStageCode)
                    putString("projCode", projCode)
                }
            }
        }
    }

    override fun getLayoutID() = R.layout.fragment_project_home_tab

    override fun initView() {
        // A missing argument falls back to an empty code instead of null.
        val proStageCode = arguments?.getString("proStageCode") ?: ""
        val projCode = arguments?.getString("projCode") ?: ""
        val fragments = ArrayList<BaseFragment>()
        fragments.add(ProjectDetailSummaryFragment.newInstance(proStageCode))
        fragments.add(ProjectProgressFragment.newInstance(proStageCode))
        fragments.add(ProjectDetailSignFragment.newInstance(proStageCode, projCode))
        fragments.add(ProjectDetailChannelFragment.newInstance(projCode))
        homeTabLt.tabMode = TabLayout.MODE_SCROLLABLE
        homeTabLt.setupWithViewPager(homeVp)
        // Setting the limit to the page count keeps every page alive, so switching tabs does not
        // rebuild them.
        homeVp.offscreenPageLimit = fragments.size
        // The adapter uses childFragmentManager, so the pages belong to this fragment's lifecycle.
        homeVp.adapter = FragmentViewPagerAdapter(fragments,childFragmentManager)
        // Tabs are only filled in once the adapter is set, so these labels must come after it and
        // keep the same order as the fragments list.
        homeTabLt.getTabAt(0)?.text = "基本信息"
        homeTabLt.getTabAt(1)?.text = "全景计划及工程进展"
        homeTabLt.getTabAt(2)?.text = "签约"
        homeTabLt.getTabAt(3)?.text = "渠道风控"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

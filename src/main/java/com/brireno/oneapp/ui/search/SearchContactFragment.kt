/*
 * Hosts two search result pages, one for users and one for groups, as tabs over a pager, both
 * built from the same "key" argument. newInstance stores the key in the arguments, initView reads
 * it once to create the pages, and setSearchKey later pushes a new key to both pages through the
 * fields kept from initView.
 */
package com.brireno.oneapp.ui.search

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.base.FragmentViewPagerAdapter
import com.brireno.modulebase.view.NoScrollViewPager
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import app.user.search.SearchGroupFragment
import app.user.search.SearchUserFragment

class SearchContactFragment : BaseFragment() {
    /**
     * Kept so setSearchKey can reach the pages; both stay null until initView runs.
     */
    private var peopleFragment: SearchUserFragment? = null
    private var orgFragment: SearchGroupFragment? = null
    override fun initView() {
        val key = arguments?.getString("key")
        val list = ArrayList<Fragment>()
        peopleFragment = SearchUserFragment.newInstance(key)
        orgFragment = SearchGroupFragment.newInstance(key)
        list.add(peopleFragment!!)
        list.add(orgFragment!!)

        val mTabLayout = requireView().findViewById<TabLayout>(ViewIds.contactTabLayout)
        // The tab layout is bound before the adapter is set, so the tabs only appear once the
        // adapter is attached below, which is why the titles are set last.
        mTabLayout.setupWithViewPager(requireView().findViewById(ViewIds.contactContentVp))

        val mViewPager = requireView().findViewById<NoScrollViewPager>(ViewIds.contactContentVp)
        mViewPager.adapter = FragmentViewPagerAdapter(list, childFragmentManager)
        val titles = arrayOf("人员", "组织架构")
        mViewPager.offscreenPageLimit = 2
        for (index in 0 until 2) {
            val tab = mTabLayout.getTabAt(index)
            tab?.setText(titles[index])
        }
    }

    companion object {
        fun newInstance(key: String): SearchContactFragment {
            val fragment = SearchContactFragment()
            val bundle = Bundle()
            bundle.putString("key", key)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Calls made before initView do nothing, because both fields are still null then.
     */
    fun setSearchKey(key: String) {
        peopleFragment?.loadUsers(key)
        orgFragment?.searchByKey(key)
    }


    override fun getLayoutID(): Int {
        return R.layout.fragment_search_contact
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

/*
 * Builds a tabbed pager of list fragments from two arguments that newInstance stores in the
 * bundle: a token under "key" and a layout choice under "type". initView creates only the child
 * fragments needed for that type and keeps them in fields. reloadLists later refreshes whichever
 * of those fields were created, and selectTab switches pages. Both therefore act only after
 * initView has run.
 */
package oa.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.base.FragmentViewPagerAdapter
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.view.NoScrollViewPager
import com.brireno.moduleuser.R

class OaTabFragment : BaseFragment() {

    /**
     * Each field stays null unless initView created it for the current type, so reloadLists
     * reaches them only through safe calls.
     */
    private var approvalList: OaFragment2? = null
    private var communicationList: OaFragment2? = null
    private var readList: OaFragment2? = null
    private var doneList: OaFragment2? = null
    private var initiatedList: OaFragment2? = null
    private var allList: SummaryFragment? = null
    override fun getLayoutID(): Int = R.layout.fragment_oa_tab

    override fun initView() {
        // Missing arguments fall back to an empty token and type 0, which takes the else branch
        // and shows all six tabs.
        val token = arguments?.getString("key") ?: ""
        val type = arguments?.getInt("type", 0) ?: 0
        val fragmentList = mutableListOf<Fragment>()
        val tabTitles = mutableListOf<String>()
        // type 1 shows only the pending-approval list, type 2 only the to-read list; anything else shows all tabs
        when(type) {
            1 -> {
                tabTitles.add("待审")
                requireView().findViewById<TabLayout>(R.id.oaTabLt).visibility = View.GONE
                // The integer passed to OaFragment2.newInstance is the same one the full layout
                // uses for its matching tab, so type 1 and the else branch build an identical
                // approval list.
                approvalList = OaFragment2.newInstance(0, key = token)
                fragmentList.add(approvalList!!)
            }
            2 -> {
                tabTitles.add("待阅")
                requireView().findViewById<TabLayout>(R.id.oaTabLt).visibility = View.GONE
                readList = OaFragment2.newInstance(2, key = token)
                fragmentList.add(readList!!)
            }
            else -> {
                tabTitles.add("全部")
                tabTitles.add("待审")
                tabTitles.add("工作沟通")
                tabTitles.add("待阅")
                tabTitles.add("已处理")
                tabTitles.add("我发起的")
                requireView().findViewById<TabLayout>(R.id.oaTabLt).visibility = View.VISIBLE
                allList = SummaryFragment.newInstance(key = token)
                approvalList = OaFragment2.newInstance(0, key = token)
                communicationList = OaFragment2.newInstance(1, key = token)
                readList = OaFragment2.newInstance(2, key = token)
                doneList = OaFragment2.newInstance(3, key = token)
                initiatedList = OaFragment2.newInstance(4, key = token)
                // fragmentList order must match tabTitles order, because the loop below labels tab
                // i with tabTitles[i].
                fragmentList.add(allList!!)
                fragmentList.add(approvalList!!)
                fragmentList.add(communicationList!!)
                fragmentList.add(readList!!)
                fragmentList.add(doneList!!)
                fragmentList.add(initiatedList!!)
            }
        }
        // setupWithViewPager runs before the adapter is assigned, and the tabs are rebuilt when
        // the adapter arrives; only after that does the loop below overwrite their text.
        requireView().findViewById<TabLayout>(R.id.oaTabLt).setupWithViewPager(requireView().findViewById<NoScrollViewPager>(R.id.oaContentVp))
        requireView().findViewById<NoScrollViewPager>(R.id.oaContentVp).adapter = FragmentViewPagerAdapter(fragmentList, childFragmentManager)
        // A limit equal to the page count keeps every page attached, for example 6 of 6 in the
        // full layout.
        requireView().findViewById<NoScrollViewPager>(R.id.oaContentVp).offscreenPageLimit = tabTitles.size
        for (i in 0 until  tabTitles.size) {
            // getTabAt returns null when fewer tabs exist than titles, which the safe call skips.
            requireView().findViewById<TabLayout>(R.id.oaTabLt).getTabAt(i)?.text =  tabTitles[i]
        }
    }

    fun reloadLists(key: String) {
        // The summary list reloads whenever it exists. The other lists reload only when the user
        // has either OA feature and a stored "_LtpaToken" is non-empty.
        allList?.reload(key)
        val hasFeature = FeaturesUtils.hasPermission(FeaturesEnum.HomeOA) || FeaturesUtils.hasPermission(
            FeaturesEnum.HomeOAStaff
        )
        if (hasFeature && SharePreHelper.getInstance()
                .getTextData("_LtpaToken").isNotEmpty()
        ) {
            approvalList?.reload(key)
            communicationList?.reload(key)
            readList?.reload(key)
            doneList?.reload(key)
            initiatedList?.reload(key)
        }
    }

    fun selectTab(index: Int) {
        // The index is checked against the pager's current child view count, and out-of-range
        // values are silently ignored.
        if (index >= 0 && index < requireView().findViewById<NoScrollViewPager>(R.id.oaContentVp).childCount) {
            requireView().findViewById<NoScrollViewPager>(R.id.oaContentVp).setCurrentItem(index, true)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * The argument keys written here must match the ones initView reads, and the arguments
         * bundle goes with the fragment whenever it is recreated.
         */
        fun newInstance(type: Int, key: String): OaTabFragment {
            val fragment = OaTabFragment()
            val bundle = Bundle()
            bundle.putString("key", key)
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

}

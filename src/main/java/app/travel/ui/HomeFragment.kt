/*
 * Builds a home screen with two ring charts and two progress lists, loaded from getMyContributions
 * and getResourceClassify. Each response with code "0000" goes through groupHomeData, which sorts
 * by inputCount descending and folds everything after the ninth entry into one summed entry. That
 * same list then feeds a RingChar and a RecyclerView backed by ProgressAdapter, so chart and list
 * show identical entries. initView pads the title bar, wires back and search, starts both loads
 * and sets the starting state of the second expand toggle. toggleExpandView keeps its state in a
 * captured local, so each call installs an independent listener.
 */
package app.travel.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.modules.travel.AvatarPlaceholder
import app.modules.travel.IdRes
import app.modules.travel.LayoutIds
import app.travel.adapter.ProgressAdapter
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduletravel.activity.SearchActivity
import com.brireno.moduletravel.net.TravelDataManager
import com.brireno.moduletravel.net.data.HomeData
import com.brireno.moduletravel.widget.RingChar

class HomeFragment : BaseFragment() {
    override fun getLayoutID(): Int {
        return LayoutIds.fragmentHome
    }

    /**
     * The lambda captures expandStatus, which starts from isExpanded, and each click flips it,
     * shows or hides recyclerView, and swaps the label and arrow. setBounds with the drawable's
     * minimum size is required because setCompoundDrawables draws nothing for a drawable without
     * bounds.
     */
    private fun toggleExpandView(textView: TextView, recyclerView: RecyclerView, isExpanded: Boolean) {
       var expandStatus = isExpanded
        textView.setOnClickListenerWithTrigger {
            if (!expandStatus) {
                recyclerView.visibility = View.VISIBLE
                expandStatus = true
                it.text = "收起全部"
                val drawable = resources.getDrawable(AvatarPlaceholder.arrowUp, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                it.setCompoundDrawables(null, null, drawable, null)
            } else {
                recyclerView.visibility = View.GONE
                expandStatus = false
                it.text = "展开全部"
                val drawable = resources.getDrawable(AvatarPlaceholder.arrowDown, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                it.setCompoundDrawables(null, null, drawable, null)
            }
        }
    }

    // Sorts by input count, keeps the first nine entries and sums the rest into one extra entry
    private fun groupHomeData(list: List<HomeData>): List<HomeData> {
        // The list passed in is sorted in place, so the caller's response body is reordered. Lists
        // of size 0 or 1 skip sorting.
        if (list.size > 1) {
            (list as MutableList<HomeData>).sortWith(HomeDataComparator())
        }

        val formatData = mutableListOf<HomeData>()
        var otherInputCount = 0
        for ((index, homeData) in list.withIndex()) {
            // With 12 sorted entries, indices 0 to 8 are kept and the counts at 9 to 11, say 5, 3
            // and 2, add up to 10 for the extra entry, giving 10 items.
            if (index < 9) {
                formatData.add(homeData)
            } else {
                otherInputCount += homeData.inputCount
            }
        }
        // Nine or fewer entries get no extra entry, so the result never has more than 10 items.
        if (list.size > 9) {
            formatData.add(HomeData("其他", "", otherInputCount))
        }
        return formatData
    }

    private fun loadHomeData() {
        val categoryHomeDataDisposable =
        TravelDataManager.getOrCreate(requireContext()).getMyContributions()
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<List<HomeData>>>() {
                override fun success(data: ResponseModel<List<HomeData>>) {
                    // Any other code or a null body leaves the second chart and moreRv2 unchanged.
                    if (data.code == "0000") {
                        data.body?.let {
                            val formatList = groupHomeData(it)
                            requireView().findViewById<RingChar>(IdRes.ringChar2).setDatas(formatList)
                            // The ring chart and the list receive the same grouped list, so both
                            // show the same entries in the same order.
                            setupRecycler(formatList, requireView().findViewById(IdRes.moreRv2))
                        }
                    }
                }

                override fun failure(code: Int, errorMessage: String) {

                }
            })
        addDisposable(categoryHomeDataDisposable)
    }

    /**
     * Each call installs a new layout manager and a new adapter over data, replacing whatever the
     * view had.
     */
    fun setupRecycler(data: List<HomeData>, view: RecyclerView) {
        val contributionAdapter = ProgressAdapter(requireContext(), data)
        view.layoutManager = LinearLayoutManager(requireContext())
        view.adapter = contributionAdapter
    }

    private fun loadExpandableData() {
        val categoryExpandableSubscribe = TravelDataManager.getOrCreate(requireContext()).getResourceClassify()
            .compose(RxSchedulers.compose())
            .subscribeWith(object :
                ResponseCallBack<ResponseModel<List<HomeData>>>() {
                override fun failure(code: Int, errorMessage: String) {
                    L.i("$code $errorMessage")
                }

                override fun success(data: ResponseModel<List<HomeData>>) {
                    if (data.code == "0000") {
                        data.body?.let {
                            val formatList = groupHomeData(it)
                            // Non-empty data starts expanded, with the list shown, the collapse
                            // label and an up arrow. Empty data only hides the list.
                            if (formatList.isNotEmpty()) {
                                requireView().findViewById<RecyclerView>(IdRes.moreRv).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(IdRes.expandTv).text = "收起全部"
                                val drawable = resources.getDrawable(AvatarPlaceholder.arrowUp, null)
                                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                                requireView().findViewById<TextView>(IdRes.expandTv)
                                    .setCompoundDrawables(null, null, drawable, null)
                            } else {
                                requireView().findViewById<RecyclerView>(IdRes.moreRv).visibility = View.GONE
                            }

                            // The starting state passed here matches the visibility just set, so
                            // the first click on a populated list collapses it.
                            toggleExpandView(
                                requireView().findViewById(IdRes.expandTv),
                                requireView().findViewById(IdRes.moreRv),
                                formatList.isNotEmpty()
                            )

                            requireView().findViewById<RingChar>(IdRes.ringChar).setDatas(formatList)

                            setupRecycler(formatList, requireView().findViewById(IdRes.moreRv))
                        }
                    }
                }

            })

        addDisposable(categoryExpandableSubscribe)
    }

    /**
     * The comparison is descending because o2 is compared against o1: counts 3 and 7 sort as 7,
     * then 3. Both arguments are cast to HomeData whatever T is.
     */
    internal class HomeDataComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return (o2 as HomeData).inputCount.compareTo((o1 as HomeData).inputCount)
        }
    }

    override fun initView() {
        // A top padding equal to the status bar height keeps the title content below the status
        // bar.
        requireView().findViewById<ConstraintLayout>(IdRes.titleLayout).setPadding(
            0, StatusBarUtils.getStatusBarHeight(requireContext()), 0, 0
        )
        requireView().findViewById<ImageView>(IdRes.backIv).setOnClickListenerWithTrigger {
            activity?.finish()
        }

        requireView().findViewById<TextView>(IdRes.searchTv).setOnClickListenerWithTrigger {
            startActivity(SearchActivity::class.java)
        }
        loadHomeData()
        loadExpandableData()
        // The second toggle starts in the collapsed state, so its first click shows moreRv2 with
        // the collapse label.
        toggleExpandView(requireView().findViewById(IdRes.expandTv2), requireView().findViewById(IdRes.moreRv2), false)


    }
}

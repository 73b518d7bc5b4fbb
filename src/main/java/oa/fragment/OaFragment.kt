/*
 * Shows one tab of a paged, filterable OA task list and keeps the host activity's per-tab counts
 * up to date. initView copies the tab index, type and key arguments into the shared filter, sets
 * up the header, adapter and refresh layout, and requests the first page. Every filter change
 * resets pageNumber to 1 and calls autoRefresh, whose listener calls selectNet. The presenter
 * answers through showPage, showError, showTypes and showRefresh, which update dataList, the
 * adapter and totalCount and report counts through PositionChangeListener. The item last clicked
 * is kept so that onResume can reload its page and showRefresh can drop it once it no longer comes
 * back.
 */
package oa.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduleuser.R
import app.oa.mvp.OaPresenterImpl
import app.oa.mvp.OaView
import app.user.listener.PickerListener
import app.user.listener.change.PositionChangeListener
import com.brireno.modulebase.base.BaseMVPFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.view.adapter.BaseRecycleAdapter
import com.brireno.modulebase.view.adapter.CatchLinearLayoutManager
import com.brireno.moduleuser.data.bean.PendingCheckData
import com.brireno.moduleuser.data.bean.oa.OaBean
import com.brireno.moduleuser.data.bean.oa.OaListData2
import com.brireno.moduleuser.ui.activity.oa.OaActivity
import com.brireno.moduleuser.ui.adapter.OaListAdapter
import com.brireno.moduleuser.ui.views.PendingCheckPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_oa.*
import kotlinx.coroutines.launch

class OaFragment : BaseMVPFragment<OaView, OaPresenterImpl>(), OaView {

    companion object {
        fun newInstance(
            index: Int,
            type: String? = null,
            key: String = ""
        ): OaFragment {
            val bundle = Bundle()
            // The type is stored only when it is non-empty, so initView reads null for a blank
            // type. The key is always stored and defaults to an empty string.
            if (!type.isNullOrEmpty()) {
                bundle.putString("type", type)
            }
            bundle.putInt("index", index)
            bundle.putString("key", key)
            val fragment = OaFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * Holds every item loaded so far. Clearing it makes the next showPage treat its result as a
     * first load and report the total.
     */
    private val dataList = ArrayList<OaListData2>()

    private var listener: PositionChangeListener? = null

    private var adapter: OaListAdapter? = null

    private var typeList: MutableList<PendingCheckData>? = null

    private var typePopup: PendingCheckPopup? = null

    private var emergencyPopup: PendingCheckPopup? = null

    /**
     * This is the 1-based page to request. Paging code here assumes 15 items per page.
     */
    private var pageNumber = 1

    private var tabIndex = 0

    /**
     * One filter object is shared by every request. The popups, the sort toggle and reload change
     * it in place before reloading.
     */
    private var filter = OaBean()

    /**
     * This is the count last reported to the listener. showRefresh lowers it locally when an item
     * disappears.
     */
    private var totalCount = 0

    private var currentItem: OaListData2? = null//用来记录当前操作的是哪一条消息


    private fun initTypeList() {
        // This fixed list is used only by tab 2. Tab 0 fills typeList from the server in
        // showTypes.
        typeList = ArrayList()
        typeList?.add(PendingCheckData("全部", null, typeInt = 4))
        typeList?.add(PendingCheckData("已办", null, typeInt = 2))
        typeList?.add(PendingCheckData("已阅", null, typeInt = 3))
        typeTv.text = "全部"
    }

    private fun loadCanListType() {
        // Only tab 0 asks the server for its type list. The answer arrives in showTypes.
        if (tabIndex == 0) {
            launch { mPresenter?.listType() }
        }
    }

    /**
     * 展示紧急程度筛选
     */
    private fun showEmergencyPopup() {
        // The popup is built once and reused. Later opens only pass the current selection to
        // showAt.
        if (emergencyPopup == null) {
            val list = ArrayList<PendingCheckData>()
            list.add(PendingCheckData("全部", null, typeInt = null))
            list.add(PendingCheckData("紧急", null, typeInt = 1))
            list.add(PendingCheckData("急", null, typeInt = 2))
            list.add(PendingCheckData("一般", null, typeInt = 3))

            emergencyPopup = PendingCheckPopup(
                requireContext(),
                list,
                object : PickerListener {
                    override fun onSelect(position: Int) {//筛选紧急程度
                        // The position indexes the local list. Picking the first entry sets
                        // emergencyInt to null and puts the default label back.
                        filter.emergencyCheck = position

                        filter.emergencyInt = list.get(filter.emergencyCheck).typeInt
                        pageNumber = 1

                        oaRv.smoothScrollToPosition(0)

                        emergencyTv.setText(
                            if (filter.emergencyInt==null) "紧急程度" else list.get(filter.emergencyCheck).title
                        )

                        smartRefreshLayout.autoRefresh()
                    }

                    override fun onDismiss() {
                        image_emergency.setImageResource(R.mipmap.bili_dropdown_close)
                    }
                })
        }

        emergencyPopup?.apply {
            showAt(filter.emergencyCheck, oaTypeLl)
        }
    }

    /**
     * 展示类型筛选
     */
    private fun showTypePopup() {
        // The popup keeps the list it was built with. For tab 0 it opens only after showTypes has
        // filled typeList, because the click handler needs a non-empty list.
        if (typePopup == null) {
            typePopup = PendingCheckPopup(
                requireContext(),
                typeList!!,
                object : PickerListener {
                    override fun onSelect(position: Int) {//筛选类型
                        filter.typeCheck = position

                        pageNumber = 1

                        typeList?.let {
                            filter.type = it[filter.typeCheck].type
                            // A null typeInt becomes handleType 0.
                            filter.handleType = it[filter.typeCheck].typeInt ?: 0
                        }

                        smartRefreshLayout.autoRefresh()

                        typeTv.text = typeList!![filter.typeCheck].title

                        oaRv.smoothScrollToPosition(0)
                    }

                    override fun onDismiss() {
                        image_type.setImageResource(R.mipmap.bili_dropdown_close)
                    }
                },
                filter.typeCheck
            )
        }

        typePopup?.apply {
            showAt(filter.typeCheck, oaTypeLl)
        }
    }

    /**
     * Runs as a coroutine. The loading dialog is shown only when the fragment is visible and
     * showDialog is true, and it is dismissed after the presenter call returns.
     */
    private fun selectNet(fromPush:Boolean, showDialog: Boolean = true, page: Int? = null) = launch {
        if (!isHidden && showDialog) showLoadingDialog()

        // Tabs 0 to 2 use listOaData and honour the page override. Any other tab uses listXhData
        // with pageNumber and ignores page.
        if (this@OaFragment.tabIndex==0||this@OaFragment.tabIndex==1||this@OaFragment.tabIndex==2){
            mPresenter?.listOaData(page ?: pageNumber, filter,fromPush)
        }else{
            mPresenter?.listXhData(pageNumber, filter)
        }

        if (!isHidden && showDialog) dismissLoadingDialog()

    }

    fun setSelectedItem(item:OaListData2?){
        currentItem = item
    }

    override fun getPresenter(): OaPresenterImpl? {
        // A new presenter is built with the text value stored under the given preference key.
        return OaPresenterImpl(requireContext(), this@OaFragment, SharePreHelper.getInstance().getTextData("_LtpaToken"))
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_oa
    }

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        // The listener is set only when the host is OaActivity. Otherwise it stays null and count
        // updates are skipped.
        if (activity is OaActivity) {
            this.listener = activity as PositionChangeListener
        }
    }

    override fun onResume() {
        super.onResume()
        //重新加载当前条目所在的页
        if (currentItem!=null&& (tabIndex==0||tabIndex==1)&&!isHidden) {
            // This turns the item's position into a 1-based page of 15. Position 29 gives index
            // 30; 30 % 15 is 0, so page 2 is requested. Position 30 gives index 31, so 31 / 15 + 1
            // = 3.
            val index = dataList.indexOf(currentItem!!)+1
            selectNet(true, true, if (index % 15 > 0) {
                (index/ 15 +1)
            } else {
                (index/ 15)
            })

            if (this@OaFragment.tabIndex==0)loadCanListType()
        }
    }

    override fun initView() {
        super.initView()
        tabIndex = arguments?.getInt("index") ?: 0

        // Tab 2 sends handleType 4. Every other tab sends its own index.
        filter.handleType = if (tabIndex == 2) 4 else tabIndex

        filter.type = arguments?.getString("type")

        filter.key = arguments?.getString("key")


        // Tab 3 hides the whole filter header. Tab 1 hides only the type picker. Tab 2 uses the
        // fixed type list, and tab 0 loads its types from the server.
        if (tabIndex==3) {
            oaTypeLl.visibility =View.GONE
        } else if (tabIndex==1) {
            typeLl.visibility =View.GONE
        } else if (tabIndex==2) {
            initTypeList()
        } else {
            loadCanListType()
        }

        val layoutManager = CatchLinearLayoutManager(requireContext()).apply {
            orientation = RecyclerView.VERTICAL
        }

        adapter =  OaListAdapter(requireContext(), emptyList())

        if (tabIndex==3){
            adapter?.showStatus = true
        }


        // The default empty key leaves the adapter keyword unset.
        if (filter.key?.isNotEmpty() ==true) {
            adapter?.keyword = filter.key
        }

        adapter?.setListener1(object : BaseRecycleAdapter.ItemListener<OaListData2>() {
            override fun onItemClick(position: Int, item: OaListData2) {
                // Remembers the clicked item for onResume and showRefresh.
                setSelectedItem(item)
            }
        })

        oaRv.layoutManager = layoutManager

        oaRv.adapter = adapter

        typeLl.setOnClickListenerWithTrigger {
            // The picker opens only once typeList has entries. Tab 0 gets them from showTypes and
            // tab 2 from initTypeList.
            if (!(typeList.isNullOrEmpty()) && typeList!!.size > 0) {
                image_type.setImageResource(R.mipmap.bili_dropdown_open)
                showTypePopup()
            }
        }

        layout_emergency.setOnClickListenerWithTrigger {
            image_emergency.setImageResource(R.mipmap.bili_dropdown_open)
            showEmergencyPopup()

        }

        layout_created.setOnClickListenerWithTrigger {
            // Toggles between "down" and "up". Any value other than "down" switches to "down".
            if (filter.sequenceTypeStr =="down") {
                image_created.setImageResource(R.mipmap.time_down)
                filter.sequenceTypeStr =("up")
            }else{
                filter.sequenceTypeStr =("down")
                image_created.setImageResource(R.mipmap.time_up)
            }

            pageNumber = 1
            oaRv.smoothScrollToPosition(0)

            smartRefreshLayout.autoRefresh()
        }

        smartRefreshLayout.run {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {//加载更多
                    // Load-more moves to the next page and appends to it. No loading dialog is
                    // shown, because the layout shows its own footer.
                    pageNumber++
                    selectNet(false, false, null)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {//下拉刷新
                    // Load-more is enabled again here because showPage turns it off once the last
                    // page has arrived.
                    dataList.clear()
                    smartRefreshLayout.setEnableLoadMore(true)

                    pageNumber = 1
                    selectNet(false, false, null)
                }
            })
        }

        selectNet(false, true, null)
    }

    override fun showPage(data: List<OaListData2>?, total: Int) {
        if (!isAdded) return

        // The count is reported only for the first result after dataList was cleared. Tab 0
        // reports its count from showTypes instead.
        if(dataList.isEmpty()){
            if (tabIndex != 0) {
                totalCount = total
                listener?.onChange(tabIndex, total)
            }
        }

        // With page 2 and a total of 30, 2 * 15 >= 30 turns load-more off. An empty page also ends
        // paging.
        if (pageNumber * 15 >= total || data.isNullOrEmpty()) {
            smartRefreshLayout.setEnableLoadMore(false)
        }

        if (pageNumber == 1) dataList.clear()
        if(!data.isNullOrEmpty())
            dataList.addAll(data)

        // A page-1 result replaces the adapter's list. Later pages are appended to it.
        adapter?.upDateList(data, pageNumber == 1)

        smartRefreshLayout?.run {
            finishRefresh()
            finishLoadMore()
        }
    }

    override fun showRefresh(mutableList: MutableList<OaListData2>) {
        // An item counts as still present when a returned item has the same taskId. If it is
        // missing, it is removed from the adapter and dataList and the count drops by one.
        val updated = mutableList.any { it.taskId == currentItem?.taskId }

        if (!updated) {
            val index = dataList.indexOf(currentItem)
            adapter?.removeData(index,currentItem!!)

            totalCount -= 1
            if (tabIndex != 0) {
                listener?.onChange(tabIndex, totalCount)
            }
            dataList.remove(currentItem)
            currentItem = null
            val itemCount = adapter?.itemCount ?: 0
            // Another load runs only when fewer than 15 rows remain and the server reports more
            // items than are shown. It uses the current pageNumber.
            if (itemCount < 15 && itemCount < totalCount) {
                selectNet(false, false, null)//在线补充缺失的条目
            }
        }
    }

    override fun showTypes(listType: List<PendingCheckData>) {
        if (typeList==null) typeList = ArrayList()

        typeList?.clear()

        // This synthetic first entry collects the sum of every type's number.
        val firstItem = PendingCheckData("全部", 0, false, 0,null)
        totalCount = 0

        typeList?.addAll(listType)

        typeList?.forEachIndexed { index, _ ->
            totalCount+=typeList!![index].number?:0
            firstItem.number =  (firstItem.number?:0).plus (typeList!![index].number?:0)
            if (typeList!![index].type != null && typeList!![index].type == filter.type) {
                // The index is shifted by one because firstItem is inserted at position 0
                // afterwards. Types numbered 3 and 5 give firstItem 8 and totalCount 8.
                filter.typeCheck = index+1
                if (!isHidden) typeTv?.text = typeList!![index].title
            }
        }

        // When no type matched, the label shows firstItem's title and firstItem is marked checked.
        if (filter.typeCheck == 0) {
            typeTv?.text = firstItem.title
            firstItem.isCheck = true
        }

        typeList?.add(0, firstItem)

        listener?.onChange(tabIndex, totalCount)
    }

    override fun showError() {
        if (isAdded){
            // The zero count is reported only when nothing has been loaded and the tab is not 0.
            // The list is then cleared.
            if (dataList.isEmpty()) {
                if (tabIndex != 0) {
                    totalCount = 0
                    listener?.onChange(tabIndex, 0)
                }
            }

            smartRefreshLayout?.run {
                finishRefresh()
                finishLoadMore()
            }

            adapter?.upDateList(null, true)
        }
    }

    /**
     * Searches again with a new keyword from the first page.
     */
    fun reload(key: String) {
        filter.key = key
        adapter?.keyword = key
        // Emptying dataList makes the next showPage report the new total to the listener.
        dataList.clear()
        pageNumber = 1
        selectNet(false, true, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

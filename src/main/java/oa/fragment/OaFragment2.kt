/*
 * Shows a paged, filterable list of approval items for one tab, chosen by the "index" argument,
 * with type, urgency and sort filters. initView copies the arguments into tabIndex, keyword, type
 * and checkBean, wires the adapter and filter controls, then calls query(true). Each filter change
 * resets pageIndex to 1 and calls autoRefresh, whose listener runs query(true) again. query builds
 * a map request for tab 4 and a JSON body from checkBean for the other tabs, appends the page to
 * dataList and hands it to the adapter. handleNum feeds the counts in the type labels, and
 * onResume re-checks the last clicked item through checkExist.
 */
package oa.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.ViewIds
import app.user.listener.PickerListener
import app.user.listener.change.PositionChangeListener
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.view.adapter.BaseRecycleAdapter
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.PendingCheckData
import com.brireno.moduleuser.data.bean.oa.OaBeanV2
import com.brireno.moduleuser.data.bean.oa.OaCheckBean
import com.brireno.moduleuser.data.bean.oa.OaHandleNum
import com.brireno.moduleuser.data.bean.oa.OaSelfBean
import com.brireno.moduleuser.ui.activity.oa.OaActivityV2
import com.brireno.moduleuser.ui.adapter.OaBeanAdapter
import com.brireno.moduleuser.ui.views.PendingCheckPopup
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

class OaFragment2 : BaseFragment() {
    /**
     * Set through setStateChangeListener and notified only after checkExist drops an item from the
     * list.
     */
    private var stateChangeListener: StateChangeListener? = null
    /**
     * One-based page number for the next request: reset to 1 on refresh and on every filter
     * change, and advanced after each successful page whose records are non-null.
     */
    private var pageIndex = 1
    /**
     * Read from the "index" argument. Tab 4 uses the self-page endpoint, tabs 3 and 4 skip
     * checkExist, and only tabs 0 to 2 record clicked items.
     */
    private var tabIndex = 0
    private var adapter: OaBeanAdapter? = null
    /**
     * Per-group counts for the type labels, taken from the host activity only for tabs 0 and 1, or
     * replaced through updateHandleNum.
     */
    private var handleNum: OaHandleNum? = null
    /**
     * Rebuilt by updateTypeLabels; an entry's position is the value stored in checkBean.typeCheck
     * and the index the type popup selects by.
     */
    private val checkItems = mutableListOf<PendingCheckData>()
    /**
     * Current filter state read by query: handleType, group type, urgency level, sort direction,
     * and the selected popup positions.
     */
    private val checkBean =
        OaCheckBean()
    private var typeDialog: PendingCheckPopup? = null
    /**
     * The same list is handed to the adapter's constructor, and every add or remove here is
     * matched by an adapter update.
     */
    private val dataList = ArrayList<OaBeanV2>()
    private var numberChangeListener: PositionChangeListener? = null
    /**
     * Last item clicked in tabs 0 to 2. checkExist compares it with the server on resume, and
     * removeById clears it.
     */
    private var selectedItem: OaBeanV2? = null
    /**
     * Group code from the "type" argument, "ALL" by default; it presets typeCheck and marks the
     * matching tab-0 popup entry as selected.
     */
    private var type = "ALL"
    /**
     * Search text, sent as "title" only when non-empty and also handed to the adapter.
     */
    private var keyword = ""
    /**
     * Built on first use by showEmergencyDialog and reused afterwards, so its fixed entries are
     * created once.
     */
    private var emergencyDialog: PendingCheckPopup? = null
    fun setStateChangeListener(stateChangeListener: StateChangeListener) {
        this.stateChangeListener = stateChangeListener
    }

    // Drops the last opened item from the list once its handle type has changed on the server.
    private fun checkExist() {
        // Nothing to do until a row has been clicked; selectedItem is only set in tabs 0 to 2.
        if (selectedItem != null) {
            if (tabIndex == 3 || tabIndex == 4) {
                return
            }
            launch {
                // If the fetch throws, selectedItem is kept, so the next onResume tries the same
                // item again.
                val result = try {
                    UserDataManager.getOrCreate(requireContext())
                        .getApproval(selectedItem!!.id)
                } catch (e: Exception) {
                    return@launch
                }

                try {
                    // Any difference counts, including a null body against a set value. For
                    // example, an item listed with handleType 0 whose server copy now reports 1 is
                    // removed.
                    if (result.body?.handleType != selectedItem?.handleType
                    ) {
                        // Removed from both dataList and the adapter so the two stay in step.
                        selectedItem?.let { dataList.remove(it) }
                        adapter?.removeData(selectedItem!!)
                        adapter?.notifyDataSetChanged()
                        // The host's totals change when an item leaves this tab, so they are
                        // refreshed along with the listener notice.
                        refreshSummaryCount()
                        stateChangeListener?.onStateChanged()
                    }
                    // Cleared after any successful fetch, removed or not, so each click is checked
                    // at most once.
                    selectedItem = null
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Turns self-submitted records (used only by tab 4) into OaBeanV2 rows. The creation time is
     * formatted, the current user's name from shared preferences goes on every row, and two fields
     * stay empty.
     */
    private fun toBeanList(taskResult: MutableList<OaSelfBean>): List<OaBeanV2> {
        val list: MutableList<OaBeanV2> = mutableListOf()
        // Uses the device's default locale and time zone, so the same createTime can show
        // different text on different devices.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        // Read once per call; "" when the preference is missing.
        val userName = SharePreHelper.getInstance().getTextData("_user_real_NAME", "")
        for (i in taskResult) {
            val taskCreateTime = sdf.format(Date(i.createTime))
            val creator = i.creator
            val url = i.url
            val mobileUrl = i.mobileUrl
            // Null finish time, title and update date become "" so the row never holds null text.
            val processEndTime = i.finishTime ?: ""
            val processTitle = i.title ?: ""
            val updateDate = i.updateDate ?: ""
            val status = i.status
            val username = i.approvalUsername
            val statusText = i.statusText
            val ifAppApprove = i.ifAppApprove
            val needAuth = i.needAuthCode
            val clientId = i.clientId
            list.add(
                OaBeanV2(
                    "", taskCreateTime,
                    creator, userName, "",
                    url, mobileUrl, processEndTime,
                    processTitle, updateDate,
                    status, username, statusText, ifAppApprove, needAuthCode = needAuth, clientId = clientId
                )
            )
        }
        return list
    }

    /**
     * isRefresh true restarts from page 1 and replaces the list; false appends the next page for
     * load-more.
     */
    private fun query(isRefresh: Boolean) {
        launch {
            try {
                // When offline, only a toast is shown; the finally block still stops the refresh
                // and load-more indicators.
                if (AppUtils.isNetworkConnected(requireContext())) {
                    if (isRefresh) {
                        pageIndex = 1
                    }
                    // Tab 4 queries its own list with a plain map of title, current and size;
                    // every other tab posts the JSON filter below. Both ask for 15 items per page.
                    if (tabIndex == 4) {
                        val map = HashMap<String, Any>()
                        if (keyword.isNotEmpty()) {
                            map["title"] = keyword
                        }
                        map["current"] = pageIndex
                        map["size"] = 15
                        val result = UserDataManager.getOrCreate(requireContext()).getSelfOaPage(map)
                        // Any other result code leaves the list and pageIndex unchanged.
                        if (result.code == "0000") {
                            if (isRefresh) {
                                dataList.clear()
                            }
                            val list: MutableList<OaBeanV2> = ArrayList()
                            // pageIndex only moves when records are present. Example: a refresh
                            // sets it to 1, page 1 comes back, it becomes 2, and the next
                            // load-more asks for page 2.
                            result.body?.records?.let {
                                pageIndex++
                                list.addAll(toBeanList(it))
                            }
                            dataList.addAll(list)
                            // The adapter receives only the new page plus the refresh flag, while
                            // dataList holds every page loaded so far.
                            adapter?.upDateList(list, isRefresh)
                        }
                    } else {
                        val jsonObject = JSONObject()
                        // taskType 1 is sent only for tab 1; tabs 0, 2 and 3 send 0 and are told
                        // apart by handleType.
                        jsonObject.put("taskType", if (tabIndex == 1) 1 else 0)
                        jsonObject.put("handleType", checkBean.handleType)
                        jsonObject.put("handleGroup", checkBean.type)
                        // alarmLevel is left out while the urgency filter is on its null "all"
                        // entry.
                        if (checkBean.emergencyInt != null) {
                            jsonObject.put("alarmLevel", checkBean.emergencyInt)
                        }
                        if (keyword.isNotEmpty()) {
                            jsonObject.put("title", keyword)
                        }
                        jsonObject.put("current", pageIndex)
                        jsonObject.put("buildSso", false)
                        jsonObject.put("size", 15)
                        // Any value other than "down" sorts ascending, including the state before
                        // the sort control is first tapped.
                        jsonObject.put("sortAsc", checkBean.sequenceTypeStr != "down")
                        val requestBody = RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            jsonObject.toString()
                        )
                        val result =
                            UserDataManager.getOrCreate(requireContext()).handleApproval(requestBody)
                        if (result.code == "0000") {
                            if (isRefresh) {
                                dataList.clear()
                            }
                            val list: MutableList<OaBeanV2> = ArrayList()
                            result.body?.records?.let {
                                pageIndex++
                                list.addAll(it)
                            }
                            dataList.addAll(list)
                            adapter?.upDateList(list, isRefresh)
                        }
                    }
                } else {
                    toast("当前网络不可用，请检查后重试")
                }
            } catch (e: Exception) {
                // Any exception, such as a failed request or a detached fragment, empties both
                // dataList and the adapter.
                dataList.clear()
                adapter?.upDateList(null, true)
            } finally {
                // Runs on every path, so whichever of refresh or load-more started this query,
                // both indicators are stopped.
                requireView().findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout).finishLoadMore()
                requireView().findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout).finishRefresh()
            }
        }
    }

    /**
     * Rebuilds checkItems from handleNum and sets the type label for the current typeCheck.
     * Missing counts become 0 and it also hides filter views by tab, so it needs a created view.
     */
    private fun updateTypeLabels() {
        checkItems.clear()
        if (tabIndex == 0) {
            val n1 = handleNum?.normalTaskTodoGroupCount?.hxywCount ?: 0
            val n2 = handleNum?.normalTaskTodoGroupCount?.tyywCount ?: 0
            val n3 = handleNum?.normalTaskTodoGroupCount?.rskqCount ?: 0
            val n4 = handleNum?.normalTaskTodoGroupCount?.fybxCount ?: 0
            val n5 = handleNum?.normalTaskTodoGroupCount?.gddbCount ?: 0
            // Total for the "all" entry. For example, counts 2, 0, 1, 0 and 3 give 6.
            val n6 = n1 + n2 + n3 + n4 + n5
            // Positions 1 to 5 match the order of the items added below; any other value shows the
            // total.
            when (checkBean.typeCheck) {
                1 -> requireView().findViewById<TextView>(ViewIds.typeTv).text =
                    "核心业务($n1)"

                2 -> requireView().findViewById<TextView>(ViewIds.typeTv).text = "通用业务($n2)"
                3 -> requireView().findViewById<TextView>(ViewIds.typeTv).text = "人事考勤($n3)"
                4 -> requireView().findViewById<TextView>(ViewIds.typeTv).text = "费用报销($n4)"
                5 -> requireView().findViewById<TextView>(ViewIds.typeTv).text = "工单督办($n5)"
                else -> requireView().findViewById<TextView>(ViewIds.typeTv).text = "全部($n6)"
            }
            // The first entry is never marked selected here, while the others are selected when
            // their code equals type.
            checkItems.add(
                PendingCheckData(
                    "全部",
                    n6,
                    false,
                    0,
                    "ALL"
                )
            )
            checkItems.add(
                PendingCheckData(
                    "核心业务",
                    n1,
                    type == "HXYW",
                    0,
                    "HXYW"
                )
            )
            checkItems.add(
                PendingCheckData(
                    "通用业务",
                    n2,
                    type == "TYYW",
                    0,
                    "TYYW"
                )
            )
            checkItems.add(
                PendingCheckData(
                    "人事考勤",
                    n3,
                    type == "RSKQ",
                    0,
                    "RSKQ"
                )
            )
            checkItems.add(
                PendingCheckData(
                    "费用报销",
                    n4,
                    type == "FYBX",
                    0,
                    "FYBX"
                )
            )
            checkItems.add(
                PendingCheckData(
                    "工单督办",
                    n5,
                    type == "GDDB",
                    0,
                    "GDDB"
                )
            )
        } else if (tabIndex == 1) {
            // The list order is n1, n3, n2, matching the labels for typeCheck 1, 2 and 3 above.
            val n2 =
                handleNum?.communicateTaskTodoGroupCount?.activityExchange ?: 0
            val n1 = handleNum?.communicateTaskTodoGroupCount?.workCollaboration
                ?: 0
            val n3 = handleNum?.communicateTaskTodoGroupCount?.workNotice ?: 0
            val sum = n1 + n2 + n3
            when (checkBean.typeCheck) {
                1 -> requireView().findViewById<TextView>(ViewIds.typeTv).text = "工作协同($n1)"
                2 -> requireView().findViewById<TextView>(ViewIds.typeTv).text = "工作通知($n3)"
                3 -> requireView().findViewById<TextView>(ViewIds.typeTv).text = "活动交流($n2)"
                else -> requireView().findViewById<TextView>(ViewIds.typeTv).text = "全部($sum)"
            }
            checkItems.add(PendingCheckData("全部", sum, false, 0, "ALL"))
            checkItems.add(
                PendingCheckData(
                    "工作协同",
                    n1,
                    false,
                    0,
                    "GZXT"
                )
            )
            checkItems.add(
                PendingCheckData(
                    "工作通知",
                    n3,
                    false,
                    0,
                    "GZTZ"
                )
            )
            checkItems.add(
                PendingCheckData(
                    "活动交流",
                    n2,
                    false,
                    0,
                    "HDJL"
                )
            )
            // Tabs 1 to 3 hide the type selector; tab 4 hides the whole filter bar.
            requireView().findViewById<LinearLayout>(ViewIds.typeLl).visibility = View.GONE
        } else if (tabIndex == 2) {
            requireView().findViewById<LinearLayout>(ViewIds.typeLl).visibility = View.GONE
        } else if (tabIndex == 3) {
            requireView().findViewById<LinearLayout>(ViewIds.typeLl).visibility = View.GONE
        } else if (tabIndex == 4) {
            requireView().findViewById<LinearLayout>(ViewIds.oaTypeLl).visibility = View.GONE
        }
        // Compared with false so null arguments keep the bar. Arguments without the key also read
        // as false, but newInstance always writes it.
        if (arguments?.getBoolean("showTypeLt") == false) {
            requireView().findViewById<LinearLayout>(ViewIds.oaTypeLl).visibility = View.GONE
        }
    }

    /**
     * The four entries map popup positions 0 to 3 to urgency levels null, 1, 2 and 3; null means
     * no alarmLevel filter.
     */
    private fun showEmergencyDialog() {
        if (emergencyDialog == null) {
            val emergencyItems = ArrayList<PendingCheckData>()
            emergencyItems.add(
                PendingCheckData(
                    "全部",
                    null,
                    typeInt = null
                )
            )
            emergencyItems.add(
                PendingCheckData(
                    "紧急",
                    null,
                    typeInt = 1
                )
            )
            emergencyItems.add(
                PendingCheckData(
                    "重要",
                    null,
                    typeInt = 2
                )
            )
            emergencyItems.add(
                PendingCheckData(
                    "一般",
                    null,
                    typeInt = 3
                )
            )
            emergencyDialog = PendingCheckPopup(
                requireContext(),
                emergencyItems,
                object : PickerListener {
                    override fun onSelect(position: Int) {
                        // The position is kept so the popup reopens on it, and the level is kept
                        // for query.
                        checkBean.emergencyCheck = position
                        checkBean.emergencyInt =
                            emergencyItems[checkBean.emergencyCheck].typeInt
                        // Reset before autoRefresh so the new filter starts from the first page.
                        pageIndex = 1
                        requireView().findViewById<RecyclerView>(ViewIds.oaRv)
                            .smoothScrollToPosition(0)
                        requireView().findViewById<TextView>(ViewIds.emergencyTv).text =
                            if (checkBean.emergencyInt == null) "紧急程度" else emergencyItems[checkBean.emergencyCheck].title
                        // autoRefresh fires the refresh listener, which refreshes the host counts
                        // and calls query(true).
                        requireView().findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout).autoRefresh()
                    }

                    override fun onDismiss() {
                        // Restores the arrow that the emergency click set to expanded.
                        requireView().findViewById<ImageView>(ViewIds.emergencyIv)
                            .setImageResource(DrawableRes.arrow_collapsed)
                    }
                })
        }
        emergencyDialog?.showAt(
            checkBean.emergencyCheck,
            requireView().findViewById(ViewIds.oaTypeLl)
        )
    }

    /**
     * A new popup is made on each open because checkItems and its counts can change between opens.
     */
    private fun showTypeDialog() {
        typeDialog = PendingCheckPopup(
            requireContext(),
            checkItems,
            object : PickerListener {
                override fun onSelect(position: Int) {
                    checkBean.typeCheck = position
                    pageIndex = 1
                    checkBean.type = checkItems[checkBean.typeCheck].type
                    // A null typeInt falls back to handleType 0.
                    checkBean.handleType = checkItems[checkBean.typeCheck].typeInt ?: 0
                    requireView().findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout)
                        .autoRefresh()
                    val pendingCheckData =
                        checkItems[checkBean.typeCheck]
                    // Label text is the entry title plus its count in brackets, e.g. a count of 3
                    // shows "(3)".
                    requireView().findViewById<TextView>(ViewIds.typeTv).text =
                        pendingCheckData.title + "(" + pendingCheckData.number + ")"
                    requireView().findViewById<RecyclerView>(ViewIds.oaRv)
                        .smoothScrollToPosition(0)
                }

                override fun onDismiss() {
                    requireView().findViewById<ImageView>(ViewIds.typeIv)
                        .setImageResource(DrawableRes.arrow_collapsed)
                }
            }, checkBean.typeCheck
        )
        typeDialog?.showAt(checkBean.typeCheck, requireView().findViewById(ViewIds.oaTypeLl))
    }

    private fun refreshSummaryCount() {
        // Only an OaActivityV2 host is asked to reload its totals; other hosts are ignored.
        val hostActivity = requireActivity()
        if (hostActivity is OaActivityV2) {
            hostActivity.getSummaryCount()
        }
    }

    override fun getLayoutID(): Int = LayoutRes.fragment_oa
    override fun initView() {
        // Defaults apply when the arguments are absent: tab 0, empty keyword, type "ALL".
        tabIndex = arguments?.getInt("index") ?: 0
        keyword = arguments?.getString("key") ?: ""
        type = arguments?.getString("type") ?: "ALL"
        val oaMain = requireActivity()
        if (oaMain is OaActivityV2) {
            // Counts are only taken for tabs 0 and 1, the only tabs whose type lists use them.
            if (tabIndex == 0 || tabIndex == 1) {
                handleNum = oaMain.mOaHandleNum
            }
        }
        // Maps the tab index to the handle type sent to the server.
        checkBean.handleType = when (tabIndex) {
            0, 1 -> 0
            // Tab 4 falls to the else branch, but its query uses the map request, which leaves out
            // handleType.
            2 -> 1
            3 -> 4
            else -> 2
        }
        checkBean.type = type
        checkBean.key = keyword
        // Only tab 0 presets the type position from the code; codes not listed here select
        // position 0.
        if (tabIndex == 0) {
            when (type) {
                "FYBX" -> checkBean.typeCheck = 4
                "HXYW" -> checkBean.typeCheck = 1
                "RSKQ" -> checkBean.typeCheck = 3
                "TYYW" -> checkBean.typeCheck = 2
                else -> checkBean.typeCheck = 0
            }
        }
        // Runs after typeCheck is set so the label shows the preset group.
        updateTypeLabels()
        requireView().findViewById<RecyclerView>(ViewIds.oaRv).layoutManager =
            LinearLayoutManager(requireContext())
        adapter = OaBeanAdapter(requireContext(), dataList)
        adapter!!.setListener1(object :
            BaseRecycleAdapter.ItemListener<OaBeanV2>() {
            // Clicks are kept only for tabs 0 to 2, the tabs checkExist re-checks on resume.
            override fun onItemClick(position: Int, item: OaBeanV2) {
                if (tabIndex == 0 || tabIndex == 1 || tabIndex == 2) {
                    selectedItem = item
                }
            }
        })
        adapter?.setAuthCallback(object : OaBeanAdapter.AuthCallBack {
            override fun onAuthCode(clientId: String, url: String) {
                // Rows that need an auth code hand their clientId and url to fetchAuth.
                fetchAuth(clientId, url)
            }
        })
        if (tabIndex == 4) {
            // Tab 4 rows show their status and tab 3 rows use the update time.
            adapter?.showStatus = true
        }
        adapter?.keyword = keyword
        if (tabIndex == 3) {
            adapter?.useUpdateTime = true
        }
        requireView().findViewById<RecyclerView>(ViewIds.oaRv).adapter = adapter
        requireView().findViewById<LinearLayout>(ViewIds.typeLl).setOnClickListenerWithTrigger {
            // Ignored while checkItems is empty, which is always the case for tabs 2 to 4.
            if (checkItems.isNotEmpty()) {
                requireView().findViewById<ImageView>(ViewIds.typeIv)
                    .setImageResource(DrawableRes.arrow_expanded)
                showTypeDialog()
            }
        }
        requireView().findViewById<LinearLayout>(ViewIds.emergencyLl).setOnClickListenerWithTrigger {
            requireView().findViewById<ImageView>(ViewIds.emergencyIv).setImageResource(DrawableRes.arrow_expanded)
            showEmergencyDialog()
        }
        requireView().findViewById<LinearLayout>(ViewIds.sequenceLl).setOnClickListenerWithTrigger {
            // Toggles between "down" and "up". From any state but "down", the first tap sets
            // "down".
            if (checkBean.sequenceTypeStr == "down") {
                requireView().findViewById<ImageView>(ViewIds.sequenceIv)
                    .setImageResource(DrawableRes.sort_up)
                checkBean.sequenceTypeStr = "up"
            } else {
                checkBean.sequenceTypeStr = "down"
                requireView().findViewById<ImageView>(ViewIds.sequenceIv)
                    .setImageResource(DrawableRes.sort_down)
            }
            // Every sort change restarts from page 1 at the top of the list.
            pageIndex = 1
            requireView().findViewById<RecyclerView>(ViewIds.oaRv).smoothScrollToPosition(0)
            requireView().findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout)
                .autoRefresh()
        }
        requireView().findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener {
            // Pull-to-refresh also reloads the host totals; load-more below only fetches the next
            // page.
            refreshSummaryCount()
            query(true)
        }
        requireView().findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout).setOnLoadMoreListener {
            query(false)
        }
        // First load, run once the adapter and listeners are in place.
        query(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set only for an OaActivityV2 host; the cast needs that activity to implement
        // PositionChangeListener.
        if (activity is OaActivityV2) {
            numberChangeListener = activity as PositionChangeListener
        }
    }

    interface StateChangeListener {
        fun onStateChanged()
    }

    override fun onResume() {
        super.onResume()
        // Each resume, e.g. on return from an opened item, re-checks the last clicked row.
        checkExist()
    }

    /**
     * A null key clears the search; the query restarts from page 1 with the new text.
     */
    fun reload(key: String? = null) {
        checkBean.key = key
        keyword = key ?: ""
        adapter?.keyword = key
        query(true)
    }

    companion object Factory {
        fun newInstance(
            index: Int,
            type: String? = null,
            key: String = "",
            showTypeLt: Boolean = true
        ): OaFragment2 {
            val bundle = Bundle()
            // A null or empty type is left out so initView falls back to "ALL".
            if (!type.isNullOrEmpty()) {
                bundle.putString("type", type)
            }
            bundle.putInt("index", index)
            bundle.putString("key", key)
            bundle.putBoolean("showTypeLt", showTypeLt)
            return OaFragment2().apply { arguments = bundle }
        }
    }

    /**
     * Posts clientId and url and opens the returned body in the routed web page. If the request
     * throws, it returns with no message, and nothing opens when the body is null.
     */
    fun fetchAuth(clientId: String, url: String) {
        launch {
            val result = try {
                val jsonObject = JSONObject()
                jsonObject.put("clientId", clientId)
                jsonObject.put("url", url)
                val requestBody = RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    jsonObject.toString()
                )
                UserDataManager.getOrCreate(requireContext()).createSsoUrl(requestBody)
            } catch (e: Exception) {
                return@launch
            }

            try {
                val loc = result.body
                if (loc != null) {
                    val provider = ARouter.getInstance()
                        .navigation(WebProvider::class.java)
                    provider?.jumpToWeb(requireContext(), "", loc)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Drops the row whose id matches from both dataList and the adapter, and clears selectedItem
     * first so checkExist will not fetch it again.
     */
    fun removeById(id: String) {
        if (selectedItem != null && selectedItem?.id == id) {
            selectedItem = null
        }
        var item: OaBeanV2? = null
        // Scans the whole list; if several rows share the id, only the last match is removed.
        for (i in dataList) {
            if (i.id == id) {
                item = i
            }
        }
        if (item != null) {
            dataList.remove(item)
            adapter?.removeData(item)
        }
    }

    /**
     * Replaces the counts and rebuilds labels at once, so it must be called while the view exists.
     */
    fun updateHandleNum(oaHandleNum: OaHandleNum) {
        this.handleNum = oaHandleNum
        updateTypeLabels()
    }
}

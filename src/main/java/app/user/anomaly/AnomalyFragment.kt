/*
 * Loads one month of attendance anomalies from the server and shows them as groups in an
 * expandable list. The month comes from the fragment arguments in initView, or from a later
 * loadMonth call. The punch version setting picks between two endpoints that return the same map
 * shape, and both feed showAnomalies. showAnomalies filters and regroups the entries, then passes
 * the result to bindAnomalyList. bindAnomalyList builds the adapter once per view and only updates
 * it after that, and onDestroyView resets it so the next view is wired again.
 */
package app.user.anomaly

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import com.brireno.moduleuser.R
import app.user.enums.AttendanceStatus
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.AppSettingUtil
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.signin.AnomalyData
import com.brireno.moduleuser.data.bean.signin.AnomalyListData
import com.brireno.moduleuser.ui.adapter.attendance.AttendanceAdapter
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class AnomalyFragment : BaseFragment() {
    /**
     * Null until the first bind for the current view; while null, the next bind creates the
     * adapter and attaches the listener and footer.
     */
    private var adapter: AttendanceAdapter? = null

    /**
     * Zero-based Calendar month index, because initView passes it straight to Calendar.MONTH.
     */
    private var month: Int? = null


    companion object {
        /**
         * month must be zero-based, so 0 loads January; there is no year argument, so the current
         * year is used.
         */
        fun newInstance(month: Int): AnomalyFragment {
            return AnomalyFragment().apply {
                arguments = Bundle().apply {
                    putInt("month", month)
                }
            }
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.user_fragment_anomaly
    }

    override fun initView() {
        val startCalendar = Calendar.getInstance()
        // Null only when there is no arguments bundle, and then the current month is kept.
        month = arguments?.getInt("month")
        startCalendar.set(Calendar.MONTH, month ?: startCalendar.get(Calendar.MONTH))
        // Only the exact string "v2" selects the V2 endpoint; any other value, including an empty
        // one, uses V1.
        if (AppSettingUtil.getInstance().punchVersion == "v2")
            loadAnomaliesV2(
                TimeFomateUtils.getFirstDayDate(startCalendar),
                TimeFomateUtils.getFinalDayDate(startCalendar)
            )
        else loadAnomaliesV1(
            TimeFomateUtils.getFirstDayDate(startCalendar),
            TimeFomateUtils.getFinalDayDate(startCalendar)
        )


        // The button is shown only when a card URL is set, and tapping it opens that URL through
        // the WebProvider found by ARouter; if navigation returns null, the tap does nothing.
        if (AppSettingUtil.getInstance().cardUrl.length > 0) {
            val replenishmentBt = requireView().findViewById<Button>(R.id.replenishmentBt)
            replenishmentBt.visibility = View.VISIBLE
            replenishmentBt.setOnClickListenerWithTrigger {
                val provider = ARouter.getInstance().navigation(WebProvider::class.java)
                provider?.jumpToWeb(
                    requireContext(),
                    "",
                    AppSettingUtil.getInstance().cardUrl
                )
            }
        } else {
            requireView().findViewById<Button>(R.id.replenishmentBt).visibility = View.GONE
        }
    }

    /**
     * month is zero-based and is padded to two digits after adding one, so month 8 gives "09-01"
     * and month 10 gives "11-01" after the year.
     */
    fun loadMonth(year: Int, month: Int) {
        if (AppSettingUtil.getInstance().punchVersion == "v2")
            loadAnomaliesV2(
                "$year-${if (month + 1 < 10) "0${month + 1}" else "${month + 1}"}-01",
                TimeFomateUtils.getFinalDayDate(year, month)
            )
        else loadAnomaliesV1(
            "$year-${if (month + 1 < 10) "0${month + 1}" else "${month + 1}"}-01",
            TimeFomateUtils.getFinalDayDate(year, month)
        )

    }

    /**
     * Only a response with code "0000" and a non-null body reaches showAnomalies. Other codes and
     * failures are dropped without a message, so the list keeps what it showed before. The
     * subscription is handed to addDisposable.
     */
    private fun loadAnomaliesV1(startDate: String, endDate: String) {
        UserDataManager.getOrCreate(requireContext()).getAnomalyData(startDate, endDate)
            .compose(RxSchedulers.compose())
            .subscribeWith(object :
                ResponseCallBack<ResponseModel<HashMap<String, ArrayList<AnomalyData>>>>() {
                override fun success(data: ResponseModel<HashMap<String, ArrayList<AnomalyData>>>) {
                    if (data.code == "0000") {

                        data.body?.let {
                            showAnomalies(it)
                        }
                    }
                }

                override fun failure(code: Int, message: String) {

                }
            })
            .let { addDisposable(it) }
    }

    /**
     * Handles the V2 endpoint exactly as loadAnomaliesV1 handles V1.
     */
    private fun loadAnomaliesV2(startDate: String, endDate: String) {
        UserDataManager.getOrCreate(requireContext()).getAnomalyDataV2(startDate, endDate)
            .compose(RxSchedulers.compose())
            .subscribeWith(object :
                ResponseCallBack<ResponseModel<HashMap<String, ArrayList<AnomalyData>>>>() {
                override fun success(data: ResponseModel<HashMap<String, ArrayList<AnomalyData>>>) {
                    if (data.code == "0000") {

                        data.body?.let {
                            showAnomalies(it)
                        }
                    }
                }

                override fun failure(code: Int, message: String) {

                }
            })
            .let { addDisposable(it) }

    }


    /**
     * Map keys are group statuses. Each entry list is edited in place through a ListIterator, so
     * removals and insertions happen safely during the walk.
     */
    private fun showAnomalies(map: HashMap<String, ArrayList<AnomalyData>>) {
        val lists = mutableListOf<AnomalyListData>()
        // Collects L22 entries from the rest group into a separate group built across the loop.
        var periourdList: AnomalyListData? = null
        // The first L18 entry becomes a single summary row that counts every L18 entry.
        var parentBox: AnomalyData? = null
        for ((key, value) in map) {
            val list = AnomalyListData(
                key, value
            )
            val listIterator = list.list.listIterator()
            while (listIterator.hasNext()) {
                val periourd = listIterator.next()
                if (periourd.workDate.isNullOrEmpty()) {
                    listIterator.remove()
                    continue
                }
                // This if has no braces, so for every key except "rest", any entry whose exception
                // is null or false is removed.
                if (key != "rest")
                    if (periourd.exception != true) {
                        listIterator.remove()
                        continue
                    }
                // An absent entry that has either card number is kept unchanged.
                if (key == "absent") {
                    if (!periourd.endCardNbr.isNullOrEmpty() || !periourd.startCardNbr.isNullOrEmpty())
                        continue
                    // Split a day without any card record into a morning and an afternoon entry
                    val startAnomalyData = AnomalyData(
                        periourd.workDate,
                        periourd.leaveType,
                        periourd.leaveTypeName,
                        periourd.dateType,
                        periourd.dateTypeName,
                        periourd.durationDays,
                        periourd.durationUnit,
                        periourd.lateMinutes,
                        periourd.actualStartDt,
                        periourd.earlyMinutes,
                        periourd.actualEndDt,
                        0.5,
                        "上半天",
                        null, periourd.exception
                    )
                    val endAnomalyData = AnomalyData(
                        periourd.workDate,
                        periourd.leaveType,
                        periourd.leaveTypeName,
                        periourd.dateType,
                        periourd.dateTypeName,
                        periourd.durationDays,
                        periourd.durationUnit,
                        periourd.lateMinutes,
                        periourd.actualStartDt,
                        periourd.earlyMinutes,
                        periourd.actualEndDt,
                        0.5,
                        null,
                        "下半天", periourd.exception
                    )
                    // Only the morning half is flagged, and only when absentDays is not exactly
                    // 1.0; for example, 0.5 flags it.
                    if (periourd.absentDays != 1.0) startAnomalyData.isFalse = true
                    // ListIterator.add inserts before the cursor, so the two new halves are not
                    // visited again and the walk continues with the next original entry.
                    listIterator.remove()
                    listIterator.add(startAnomalyData)
                    listIterator.add(endAnomalyData)
                }

                // "absent" and "rest" are separate keys, so only rest entries reach this block.
                if (key == "rest" && (periourd.leaveType == "L22" || periourd.leaveType == "L18")) {

                    if (periourd.leaveType == "L22") {
                        if (periourdList == null) periourdList = AnomalyListData(
                            "L22",
                            ArrayList<AnomalyData>()
                        )
                        periourdList.list.add(periourd)

                    } else {
                        // The first L18 object itself is reused: its durationDays is zeroed and
                        // its workDate cleared. Every L18 entry, including that first one, adds
                        // one to leaveIndex, so three entries raise it by three.
                        if (parentBox == null) {
                            parentBox = periourd.apply {
                                durationDays = 0.0
                                workDate = null
                            }
                        }
                        parentBox!!.leaveIndex++
                    }
                    // Both leave types leave the rest group; the first L18 survives only as
                    // parentBox.
                    listIterator.remove()

                }
            }
            // The rest group goes first, whatever the map's order, so lists[0] below is that
            // group.
            if (key == "rest") lists.add(0, list) else lists.add(list)
        }



        // This is non-null only when a rest group was seen, so lists already holds that group at
        // index 0, and the L22 group goes right after it.
        periourdList?.let {
            lists.add(1, it)
        }

        // The summary row becomes the first child of the rest group.
        parentBox?.let {
            lists[0].list.add(0, it)
        }

        // An exception while binding is logged and swallowed, which leaves the screen unchanged.
        try {
            bindAnomalyList(lists)
        } catch (e: Exception) {
            L.i("数据异常")
        }
    }

    /**
     * The first call for a view builds the adapter from a copy of the list. Later calls pass the
     * new list to updateList instead of rebuilding.
     */
    private fun bindAnomalyList(list: List<AnomalyListData>) {
        if (adapter == null) {
            adapter = AttendanceAdapter(requireContext(), list.toMutableList())

            requireView().findViewById<ExpandableListView>(R.id.exception_list).setAdapter(adapter)
            requireView().findViewById<ExpandableListView>(R.id.exception_list)
                .setOnGroupExpandListener {
                    // Expanding an empty group collapses it at once and shows a toast instead. The
                    // group is read from the adapter, which holds the latest month's list.
                    val group = adapter!!.getGroup(it) as AnomalyListData
                    if (group.list == null || group.list?.size == 0) {
                        requireView().findViewById<ExpandableListView>(R.id.exception_list)
                            .collapseGroup(it)
                        toast("本月无${describeStatus(group.status)}")
                    }

                }
            // The footer is added only in the first-bind branch, so each view gets it once.
            val inflate = LayoutInflater.from(requireContext())
                .inflate(R.layout.view_anomaly_data_footview, null)
            requireView().findViewById<ExpandableListView>(R.id.exception_list)
                .addFooterView(inflate)

        } else {
            adapter?.updateList(list)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A new view gets its own adapter, listener and footer in bindAnomalyList.
        adapter = null
    }

    /**
     * Turns a group status into the label used in the empty-group toast. An unknown or null status
     * gives "", so the toast then shows only its fixed text.
     */
    private fun describeStatus(status: String?): String {
        return when (status) {
            AttendanceStatus.Rest.code -> AttendanceStatus.Rest.label;
            AttendanceStatus.Early2.code -> AttendanceStatus.Early2.label;
            AttendanceStatus.Late2.code -> AttendanceStatus.Late2.label;
            AttendanceStatus.Absent.code -> AttendanceStatus.Absent.label;
            else -> "";
        }
    }
}

/*
 * Shows one user's schedule as a month calendar, marks days that have entries and handles taps on
 * those days. Whenever the fragment resumes, is shown again or changes month, loadSchemes fetches
 * the entries for the span given by buildFirstDay and buildLastDay and turns the returned per-day
 * map into scheme markers on the CalendarView. Tapping a marked day calls loadDayData, which
 * fetches that day's agenda and opens a SchedulePopup over the tapped cell. Tapping the same
 * unmarked day twice while ScheduleDetailHelper.isEditable is set opens AddScheduleActivity. The
 * listeners and the reload calls share currentYear and currentMonth.
 */
package app.schedule.calendar

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.resources.LayoutRes
import app.resources.ViewIds
import com.google.gson.Gson
import com.haibin.calendarview.CalendarView
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.schedule.DayData
import com.brireno.moduleuser.data.bean.schedule.MonthData
import com.brireno.moduleuser.ui.activity.schedule.AddScheduleActivity
import com.brireno.moduleuser.ui.activity.schedule.ScheduleDetailActivity
import com.brireno.moduleuser.ui.activity.schedule.ScheduleListActivity
import com.brireno.moduleuser.ui.adapter.ScheduleSummaryAdapter
import com.brireno.moduleuser.until.CalendarUnit
import com.brireno.moduleuser.until.ScheduleDetailHelper
import com.brireno.moduleuser.until.SchedulePopup

class ScheduleCalendarFragment : BaseFragment() {
    /**
     * Holds the device's date and is read once, in initView, to seed currentYear and currentMonth.
     */
    private lateinit var calendar:java.util.Calendar
    /**
     * First day of the shown month as yyyy-MM-01, for example 2024-03-01 for March. The loads do
     * not read it; they use buildFirstDay instead.
     */
    private var firstDay : String ?=null
    var currentYear =0
    /**
     * Stored 1-based (March is 3), unlike java.util.Calendar.MONTH, so it can be passed straight
     * to the calendar view and used in the header text.
     */
    var currentMonth =0
    /**
     * The last unmarked date tapped. A second tap on the same date, compared with equals through
     * !=, opens the add screen.
     */
    var SelectedDate:com.haibin.calendarview.Calendar?=null

    /**
     * Taken from the "id" argument and empty when that argument is absent. With an empty id,
     * loadSchemes does nothing and loadDayData shows a toast.
     */
    private var userId: String = ""
    private var userName: String = ""
     override fun getLayoutID()= LayoutRes.fragment_schedule_calendar


    /**
     * Uses requireView(), so it needs the view to exist. It seeds the month state and the header,
     * then wires all listeners.
     */
    override fun initView() {
        calendar=java.util.Calendar.getInstance()
        userId = arguments?.getString("id") ?: ""
        userName = arguments?.getString("name") ?: ""
        currentYear=calendar.get(java.util.Calendar.YEAR)
        // Calendar.MONTH is zero-based, so MONTH 2 becomes currentMonth 3.
        currentMonth=calendar.get(java.util.Calendar.MONTH) + 1
        firstDay="$currentYear-${if(currentMonth<10)"0"+currentMonth else "$currentMonth"}"+"-01"




        // The header shows the year and a two-digit month, for example 2024 and 03.
        requireView().findViewById<TextView>(ViewIds.dateTv).text="${currentYear}年${if(currentMonth<10)"0"+currentMonth else currentMonth}月"
        // Opens the view on the current month, keeping the view's own current day.
        requireView().findViewById<CalendarView>(ViewIds.calendarView).scrollToCalendar(currentYear,currentMonth,requireView().findViewById<CalendarView>(ViewIds.calendarView).curDay)
        requireView().findViewById<ImageView>(ViewIds.toDayIv)
            .setOnClickListener {
                // Jumps back to today. If this changes the month, onMonthChange below reloads the
                // markers and hides this button.
                requireView().findViewById<CalendarView>(ViewIds.calendarView)
                    .scrollToCurrent()
            }





        requireView().findViewById<CalendarView>(ViewIds.calendarView)
            .setOnCalendarSelectListener(object :CalendarView.OnCalendarSelectListener{
                // Dates outside the view's range are ignored.
                override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {

                }

                override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar, isClick: Boolean, view: View?) {
                    calendar.let {
                        // Only user clicks act; selections with isClick false do nothing.
                        if (isClick) {
                            // A date has a scheme only if loadSchemes put a marker on it, meaning
                            // the server returned entries for that day.
                            if (it.hasScheme()) {
                                loadDayData(it)
                            } else {
                                if (ScheduleDetailHelper.isEditable) {
                                    // The first tap only records the date, and a tap on another
                                    // date replaces it. Only a repeat tap on the same date falls
                                    // through to open the add screen.
                                    if (SelectedDate == null) {
                                        SelectedDate = it
                                    } else if (SelectedDate != it) {
                                        SelectedDate = it
                                    } else {
                                        // The intent carries no extras. The user id and the
                                        // default date reach the add screen through
                                        // ScheduleDetailHelper's shared state, set before launch.
                                        Intent(context, AddScheduleActivity::class.java).apply {
                                            ScheduleDetailHelper.extraText = userId
                                            val calendar = java.util.Calendar.getInstance()
                                            calendar.set(java.util.Calendar.YEAR, it.year)
                                            // Converts back to zero-based: it.month 3 becomes
                                            // MONTH 2.
                                            calendar.set(java.util.Calendar.MONTH, it.month - 1)
                                            calendar.set(java.util.Calendar.DAY_OF_MONTH, it.day)
                                            ScheduleDetailHelper.initDefaultDetail(calendar)
                                        }.apply {
                                            // Started from the host activity with request code 21,
                                            // so any result goes to the activity, not to this
                                            // fragment. onResume reloads the markers on return.
                                            activity!!.startActivityForResult(this,21)
                                        }
                                    }

                                }

                            }
                        }
                    }

                }
            })


        requireView().findViewById<CalendarView>(ViewIds.calendarView)
            .setOnMonthChangeListener(object :CalendarView.OnMonthChangeListener{
                override fun onMonthChange(year: Int, month: Int) {
                    currentYear=year
                    // The month is 1-based here as well, matching currentMonth and curMonth.
                    currentMonth=month
                    requireView().findViewById<TextView>(ViewIds.dateTv).text="${year}年${if(month<10)"0"+month else month}月"
                    firstDay="$year-${if(month<10)"0$month" else "$month"}"+"-01"

                    // The range is the first and last entries of getMonthDatas, not the 1st and
                    // last day of the month. Markers therefore cover every date that list holds.
                    loadSchemes(buildFirstDay(year,month),buildLastDay(year,month))
                    // The today button appears only while the shown month differs from the view's
                    // current month.
                    if(month!= requireView().findViewById<CalendarView>(ViewIds.calendarView).curMonth){
                        requireView().findViewById<ImageView>(ViewIds.toDayIv).visibility=View.VISIBLE
                    }else{
                        requireView().findViewById<ImageView>(ViewIds.toDayIv).visibility=View.GONE
                    }
                }

            })

    }

    /**
     * Reloads the shown month each time the fragment is made visible again after being hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            loadSchemes(buildFirstDay(currentYear,currentMonth),buildLastDay(currentYear,currentMonth))
        }
    }




    /**
     * Reloads on every resume, which picks up changes made in the add, detail or list screens.
     */
    override fun onResume() {
        super.onResume()
        loadSchemes(buildFirstDay(currentYear,currentMonth),buildLastDay(currentYear,currentMonth))


    }


    /**
     * Runs only for a non-empty userId. The loading dialog is dismissed in both callbacks, and the
     * subscription is handed to addDisposable.
     */
    private fun loadSchemes(firstDay:String,lastDay:String){
        userId?.let {
            if (it.isNotEmpty()){
                showLoadingDialog()
                UserDataManager.getOrCreate(requireContext()).getMonthSchedule(firstDay,lastDay,it)
                    .compose(RxSchedulers.compose())
                    .subscribeWith(object :ResponseCallBack<ResponseModel<Map<String,List<MonthData>>>>(){
                        override fun failure(code: Int, message: String) {
                            dismissLoadingDialog()
                        }

                        override fun success(data: ResponseModel<Map<String,List<MonthData>>>) {
                            dismissLoadingDialog()
                            // Markers are rebuilt only when the response code equals the literal
                            // checked. Any other code, or a failure, leaves the existing markers
                            // in place.
                            if (data.code=="0000"){
                             data.body?.let {map->
                                 val schemes  = HashMap<String,com.haibin.calendarview.Calendar>()
                                 for (entry in map) {
                                     // Each key is split on "-" and is expected to have three
                                     // numeric parts: "2024-03-05" gives 2024, 3, 5. A key in
                                     // another shape throws.
                                     val firstDot = entry.key.split("-")
                                     // The day's entry list is serialized with Gson as the scheme
                                     // text, so each marker carries that day's entries. The map is
                                     // keyed by the scheme's toString.
                                     val scheme = CalendarUnit.getSchemeCalendar(firstDot[0].toInt(),firstDot[1].toInt(),firstDot[2].toInt(),
                                         Color.parseColor("#4DAB6D"),Gson().toJson(entry.value))
                                     schemes[scheme.toString()]=CalendarUnit.getSchemeCalendar(firstDot[0].toInt(),firstDot[1].toInt(),firstDot[2].toInt(),
                                         Color.parseColor("#4DAB6D"),Gson().toJson(entry.value))
                                 }
                                 // Sets the view's markers to this map.
                                 requireView().findViewById<CalendarView>(ViewIds.calendarView).setSchemeDate(schemes)


                            }
                        }
                    }
                    })
                    .let { addDisposable(it) }
            }

        }
    }



    private fun loadDayData(calendar: com.haibin.calendarview.Calendar){
        userId?.let {
            if (it.isNotEmpty()){
                showLoadingDialog()
                // Requests the agenda for the tapped date as formatted by CalendarUnit.formatDate.
                UserDataManager.getOrCreate(requireContext()).getDailyAgenda(CalendarUnit.formatDate(calendar),it)
                    .compose(RxSchedulers.compose())
                    .subscribeWith(object :ResponseCallBack<ResponseModel<List<DayData>>>(){
                        override fun failure(code: Int, message: String) {
                            dismissLoadingDialog()
                        }

                        override fun success(data: ResponseModel<List<DayData>>) {
                            dismissLoadingDialog()
                            if (data.code=="0000"){
                                data.body?.let {
                                    // Entries whose type is "SIGNIN" are left out of the popup.
                                    val popup = SchedulePopup(activity!!,it.filter {   it.type!="SIGNIN" }.toList())
                                    popup.setListener(object : ScheduleSummaryAdapter.OnSummaryItemClickListener {
                                        // Opens the detail screen with the item's id and ifEdit
                                        // flag, then closes the popup.
                                        override fun onItemClick(id: String, ifEdit: String) {
                                            Intent(context!!, ScheduleDetailActivity::class.java).apply {
                                                putExtra("id",id)
                                                putExtra("ifEdit",ifEdit)
                                            }.apply {
                                                startActivity(this)
                                                popup.dismiss()
                                            }
                                        }

                                    })
                                    // The "more" action opens the full list for the same date,
                                    // passing this fragment's user id and name.
                                    popup.setMoreClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            Intent(context, ScheduleListActivity::class.java).apply {
                                                putExtra("date",CalendarUnit.formatDate(calendar))
                                                putExtra("id",userId)
                                                putExtra("name",userName)
                                            }.apply {
                                                startActivity(this)
                                            }
                                        }

                                    })
                                            // Positions the popup from the tapped cell's x, y,
                                            // width and height, plus the week bar's measured
                                            // height, so it sits over that cell.
                                            popup.show(
                                                requireView().findViewById<CalendarView>(ViewIds.calendarView),
                                                calendar.x, calendar.y, calendar.itemWidth, calendar.itemHight, requireView().findViewById<CalendarView>(ViewIds.calendarView).getmWeekBar().measuredHeight
                                            )


                                }
                            }
                        }
                    }).let { addDisposable(it) }
            }else{
                // Shown when the fragment has no user id to query with.
                toast("获取用户失败")
            }
        }

    }

    /**
     * Formats the first entry of getMonthDatas as yyyy-MM-dd with zero padding. For example, year
     * 2024, month 2, day 26 gives "2024-02-26". An empty list throws.
     */
    private fun buildFirstDay(year:Int,month:Int) : String{
        val list=requireView().findViewById<CalendarView>(ViewIds.calendarView).getMonthDatas(year,month)
        val firstCalendar=list[0]
        return "${firstCalendar.year}-${if(firstCalendar.month<10)"0${firstCalendar.month}" else firstCalendar.month}-${if(firstCalendar.day<10)"0${firstCalendar.day}" else firstCalendar.day}"
    }

    /**
     * The same as buildFirstDay, but for the last entry of the list. It is called with the same
     * year and month, so both ends come from one grid.
     */
    private fun buildLastDay(year:Int,month:Int):String{
        val list=requireView().findViewById<CalendarView>(ViewIds.calendarView).getMonthDatas(year,month)
        val lastCalendar=list[list.size-1]
        return "${lastCalendar.year}-${if(lastCalendar.month<10)"0${lastCalendar!!.month}" else lastCalendar!!.month}-${if(lastCalendar.day<10)"0${lastCalendar.day}" else lastCalendar.day}"
    }

    /**
     * Only defers to BaseFragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()

    }






}

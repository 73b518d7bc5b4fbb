package com.brireno.oneapp.ui.v2

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.baidu.mobstat.StatService
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.brireno.modulebase.Configuration
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.interfaces.AdapterItemClickListener
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.ViewPagerIndicator
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.MessageBean
import com.brireno.moduleuser.data.bean.schedule.DayData
import com.brireno.moduleuser.data.bean.schedule.MonthData
import com.brireno.moduleuser.ui.activity.message.MessageActivity
import com.brireno.moduleuser.ui.activity.oa.OaActivityV2
import com.brireno.moduleuser.ui.activity.schedule.AddScheduleActivity
import com.brireno.moduleuser.ui.activity.schedule.ScheduleDetailActivity
import com.brireno.moduleuser.ui.activity.schedule.UserScheduleActivity
import com.brireno.moduleuser.ui.adapter.ScheduleAdapter2
import com.brireno.moduleuser.ui.calendar.NewYearWeekView
import com.brireno.moduleuser.until.CalendarUnit
import com.brireno.moduleuser.until.ScheduleDetailHelper
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.state.PanelState
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.data.AppGroupItem
import com.brireno.oneapp.net.data.AppItem
import com.brireno.oneapp.ui.adapter.AppPagerAdapter
import com.brireno.oneapp.ui.search.SearchActivity
import app.user.enums.MessageType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import kotlin.math.abs

class CooperationFragment:BaseFragment() {



    private var appBarState: PanelState? = null

    private var scheduleAdapter: ScheduleAdapter2? = null

    private var year = 0
    private var month = 0
    private var day = 0

    private fun setupMenuPager(list:List<AppGroupItem>){
        var menuList:MutableList<AppItem> = mutableListOf()
        for (item in list) {
            if(item.name.equals("")&&!item.list.isNullOrEmpty()){
                menuList = item.list!!
            }
        }

        val hideList:MutableList<AppItem> = mutableListOf()
        for (item in menuList) {
            if(item.ifDisplay==0){
                hideList.add(item)
            }
        }
        menuList.removeAll(hideList)

        val adapter = AppPagerAdapter(requireContext(),menuList)
        val vpContent:ViewPager = requireView().findViewById(ViewIds.menu_viewpager)
        vpContent.adapter = adapter
        if(adapter.count>1){
            val indicator:ViewPagerIndicator = requireView().findViewById(ViewIds.appIndicator)
            indicator.visibility = View.VISIBLE
            indicator.setViewPager(requireView().findViewById(ViewIds.menu_viewpager),adapter.count)
        }else{
            val indicator:ViewPagerIndicator = requireView().findViewById(ViewIds.appIndicator)
            indicator.visibility = View.GONE
        }

    }

    private fun adjustToolbarScrollFlags(){
        val toolbarLayout: CollapsingToolbarLayout = requireView().findViewById(ViewIds.collapsingToolbarLayout)
        val params = toolbarLayout?.layoutParams as AppBarLayout.LayoutParams
        val scheduleData = scheduleAdapter?.mDatas
        if(scheduleData.isNullOrEmpty()){
            params.scrollFlags = 0
        }else{
            params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                                 AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or
                                 AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
        }
        requireView().findViewById<CollapsingToolbarLayout>(ViewIds.collapsingToolbarLayout)?.layoutParams = params
    }

    override fun getLayoutID(): Int  = R.layout.fragment_cooperation_layout



    private fun loadMessageCount(){
        val messageTypes: MutableList<MessageType> = MessageType.values().toMutableList()
        val jsonArray = JsonArray()
        messageTypes.forEach {
            val json = JsonObject()
            json.addProperty("appName",it.typeId)
            json.addProperty("moduleName",it.module)
            jsonArray.add(json)
        }
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),jsonArray.toString())
        addDisposable(UserDataManager.getOrCreate(requireContext())
            .getMessageList(body)
            .compose(RxSchedulers.compose())
            .subscribeWith(object :ResponseCallBack<ResponseModel<List<MessageBean>>>(){
                override fun success(data: ResponseModel<List<MessageBean>>) {
                    if (data.code == "0000") {
                        var total = 0
                        data.body?.let { it ->
                            for (messageBean in it) {
                                total += messageBean.notRead
                            }
                        }
                        if(total>0){
                            setMessageIndexVisible(true,requireView().findViewById(ViewIds.messageIndexIv))
                            setMessageIndexVisible(true,requireView().findViewById(ViewIds.closeMessageIndexIv))
                        }else{
                            setMessageIndexVisible(false,requireView().findViewById(ViewIds.messageIndexIv))
                            setMessageIndexVisible(false,requireView().findViewById(ViewIds.closeMessageIndexIv))
                        }
                    }
                }

                override fun failure(code: Int, message: String) {
                    setMessageIndexVisible(false,requireView().findViewById(ViewIds.messageIndexIv))
                    setMessageIndexVisible(false,requireView().findViewById(ViewIds.closeMessageIndexIv))
                }
            }))
    }


    private fun loadMonthSchedule(startDateTime: String, endDateTime: String){
        val userId = UserHelper.getInstance().userId
        if (userId.isNotEmpty()) {
            clear()
            addDisposable(UserDataManager.getOrCreate(requireContext())
                .getMonthSchedule(startDateTime,endDateTime, userId)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<Map<String, List<MonthData>>>>() {
                    override fun success(data: ResponseModel<Map<String, List<MonthData>>>) {
                        if (data.code == "0000") {
                            data.body?.let {
                                markSchemeDates(it)
                            }
                        }
                    }

                    override fun failure(code: Int, message: String) {

                    }
                }))
        }
    }

    private fun loadDaySchedule(startDateTime:String) {
        val userId = UserHelper.getInstance().userId
        if (!userId.isNullOrEmpty()) {
            addDisposable(UserDataManager.getOrCreate(requireContext()).getDailyAgenda(startDateTime,userId)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<List<DayData>>>() {
                    override fun success(data: ResponseModel<List<DayData>>) {
                        if (data.code == "0000") {
                            data.body?.let {
                                if (it.size > 50) {
                                    val list = it.subList(0, 50)
                                }
                            }
                            scheduleAdapter?.replaceData(data.body?.toMutableList())
                            adjustToolbarScrollFlags()
                        }
                    }

                    override fun failure(code: Int, message: String) {
                        scheduleAdapter?.replaceData(null)
                        adjustToolbarScrollFlags()
                    }
                }))
        }
    }

    private fun formatDate(year: Int,month: Int, day: Int): String {
        return "$year-${if (month < 10) "0$month" else month}-${if(day<10) "0$day" else day}"
    }

    private fun initScheduleList() {
        scheduleAdapter = ScheduleAdapter2(requireContext(), mutableListOf()).apply {
            self = true
            emptyView = requireView().findViewById(ViewIds.scheduleEmptyTv)
            recyclerView = requireView().findViewById(ViewIds.scheduleRv)
            setOnItemClickListener(object : AdapterItemClickListener<DayData> {
                override fun onItemClick(t: DayData) {
                    val intent = Intent(requireContext(), ScheduleDetailActivity::class.java)
                    intent.putExtra("", t.id)
                    intent.putExtra("ifEdit", t.ifEdit)
                    startActivity(intent)
                }
            })
        }
        requireView().findViewById<RecyclerView>(ViewIds.scheduleRv)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = scheduleAdapter
        }
    }

    private fun setupAppBarListener() {
        requireView().findViewById<AppBarLayout>(ViewIds.appBar)?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
                if (offset == 0) {
                    if (appBarState != PanelState.EXPANDED) {
                        appBarState = PanelState.EXPANDED
                        requireView().findViewById<LinearLayout>(ViewIds.toolbarClose).visibility = View.GONE
                    }
                } else if (abs(offset) >= appBarLayout.totalScrollRange) {
                    if (appBarState != PanelState.COLLAPSED) {
                        appBarState = PanelState.COLLAPSED
                        requireView().findViewById<LinearLayout>(ViewIds.toolbarClose).visibility = View.VISIBLE
                    }
                } else {
                    if (appBarState != PanelState.INTERNEDIATE) {
                        appBarState = PanelState.INTERNEDIATE
                        requireView().findViewById<LinearLayout>(ViewIds.toolbarClose).visibility = View.VISIBLE
                    }
                }
            }
        })
    }



    private fun markSchemeDates(map: Map<String, List<MonthData>>) {
        val scheme = HashMap<String, Calendar>()
        map.keys.forEach {
            val split = it.split("-")
            val calendar = CalendarUnit.getSchemeCalendar(split[0].toInt(), split[1].toInt(), split[2].toInt(),Color.parseColor(""),"")
            scheme["$calendar"] = CalendarUnit.getSchemeCalendar(split[0].toInt(), split[1].toInt(), split[2].toInt(),Color.parseColor(""),"")
        }
        requireView().findViewById<CalendarView>(ViewIds.calendarView)?.setSchemeDate(scheme)
    }



    private fun applyNewYearSkin() {
        if (!Configuration.isNewYearSkin()) return
        requireView().findViewById<TextView>(ViewIds.titleTv).setTextColor(ContextCompat.getColor(requireContext(), R.color.common_color_white))
        requireView().findViewById<CalendarView>(ViewIds.calendarView).setWeekView(NewYearWeekView::class.java)
        requireView().findViewById<LinearLayout>(ViewIds.cooperationHeaderLt).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.headerSkinIv).visibility = View.VISIBLE

        requireView().findViewById<View>(ViewIds.closeDivideLine).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.toolbarClose).setBackgroundResource(R.mipmap.bg_profile_discover_header)
        requireView().findViewById<LinearLayout>(ViewIds.oaLayout).setBackgroundResource(R.mipmap.bg_cooperation_oa_v2)

        requireView().findViewById<ImageView>(ViewIds.searchIv).setImageResource(R.mipmap.ic_search_white)
        requireView().findViewById<ImageView>(ViewIds.messageIv).setImageResource(R.mipmap.ic_message_white)

        requireView().findViewById<ImageView>(ViewIds.addIv).setImageResource(R.mipmap.ic_add_new_year_skin)
        requireView().findViewById<ImageView>(ViewIds.closeMessageIv).setImageResource(R.mipmap.ic_message_white)

        requireView().findViewById<ImageView>(ViewIds.pendingIv).setImageResource(R.drawable.bg_message_label_v2)
        requireView().findViewById<ImageView>(ViewIds.readIv).setImageResource(R.drawable.bg_message_label_v2)
        requireView().findViewById<ImageView>(ViewIds.oaTab3Iv).setImageResource(R.drawable.bg_message_label_v2)
        requireView().findViewById<ImageView>(ViewIds.oaTab4Iv).setImageResource(R.drawable.bg_message_label_v2)
        requireView().findViewById<ImageView>(ViewIds.messageIndexIv).setImageResource(R.drawable.bg_message_label_v2)
        requireView().findViewById<ImageView>(ViewIds.closeMessageIndexIv).setImageResource(R.drawable.bg_message_label_v2)

        requireView().findViewById<AppBarLayout>(ViewIds.appBar).setBackgroundColor(Color.parseColor(""))
        requireView().findViewById<RelativeLayout>(ViewIds.headerContentLayout).setBackgroundColor(Color.parseColor(""))
        requireView().findViewById<LinearLayout>(ViewIds.menuLayout).setBackgroundColor(Color.parseColor(""))
        requireView().findViewById<View>(ViewIds.menuDivideLine).setBackgroundColor(Color.parseColor(""))
        requireView().findViewById<LinearLayout>(ViewIds.calendarLayout).setBackgroundColor(Color.parseColor(""))
        requireView().findViewById<CalendarView>(ViewIds.calendarView).setWeeColor(Color.parseColor(""), Color.parseColor(""))
        requireView().findViewById<LinearLayout>(ViewIds.scheduleLayout).setBackgroundColor(Color.parseColor(""))
        requireView().findViewById<RecyclerView>(ViewIds.scheduleRv).setBackgroundColor(Color.parseColor(""))
    }

    private fun setMessageIndexVisible(flag:Boolean,view: View){
        if(flag){
            if(FeaturesUtils.hasPermission(FeaturesEnum.CooperationMessage)){
                view.visibility = View.VISIBLE
            }else{
                view.visibility = View.GONE
            }
        }else{
            view.visibility = View.GONE
        }
    }

    fun loadAppsFromDb() {
        launch {
            try {
                val appInfoList = withContext(Dispatchers.IO) {
                    AppDatabaseHolder.getInstance(requireContext()).appDao().getAll()
                }
                if (appInfoList != null && appInfoList.isNotEmpty()) {
                    val appInfo = appInfoList[0]
                    appInfo?.all?.let {
                        setupMenuPager(it)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }


    // 获取待办
    private fun loadPendingData() {
        launch {
            var totalPending = 0

            // 第一项：审批件待办
            val defJsonToken  = SharePreHelper.getInstance().getTextData("_LtpaToken")
            try {
                val result1 = UserDataManager.getOrCreate(requireContext()).getApplying(UserHelper.getInstance().userCode,1,null,"","","","").body as? ResponseModelPage<*>
                val count1 = result1?.total ?: 0
                totalPending += count1
            }catch (e:Exception){

            }

            // 第二项：OA待办，仅在第一项没有待办时查询
            if(totalPending<=0){
                val o1 = JsonObject()
                o1.addProperty("handleType",0)
                o1.addProperty("orderBy","")
                o1.addProperty("orderByType","time")
                o1.addProperty("current",1)
                o1.addProperty("title","")
                o1.addProperty("size",15)
                val b =RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),o1.toString())
                try {
                    val result2 =  UserDataManager.getOrCreate(requireContext()).handleOa(defJsonToken,b).body as? ResponseModelPage<*>
                    val count2 = result2?.total ?: 0
                    totalPending += count2
                }catch (e:Exception){

                }
            }

            // 切回主线程更新 UI
            withContext(Dispatchers.Main) {
                setMessageIndexVisible(totalPending > 0,requireView().findViewById(ViewIds.pendingIv))
            }
        }
    }

    // OA 已阅
    private fun loadReadData() {
        launch {
            val defJsonToken  = SharePreHelper.getInstance().getTextData("_LtpaToken")
            try {
                val o1 = JsonObject()
                o1.addProperty("handleType",1)
                o1.addProperty("orderBy","")
                o1.addProperty("orderByType","time")
                o1.addProperty("current",1)
                o1.addProperty("title","")
                o1.addProperty("size",15)
                val b =RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),o1.toString())
                val s2 = UserDataManager.getOrCreate(requireContext()).handleOa(defJsonToken,b)
                val data2 = s2.body as? ResponseModelPage<*>
                data2?.let {
                    if (it.total > 0) {
                        setMessageIndexVisible(true,requireView().findViewById(ViewIds.readIv))
                    } else {
                        setMessageIndexVisible(false,requireView().findViewById(ViewIds.readIv))
                    }
                }
            }catch (e:Exception){

            }
        }
    }

    override fun initView() {

        val rlTitle: RelativeLayout = requireView().findViewById(ViewIds.toolbarOpen)
        rlTitle.setPadding(0, StatusBarUtils.getStatusBarHeight(requireContext()), 0, 0)

        val llTitle: LinearLayout =  requireView().findViewById(ViewIds.toolbarClose)
        llTitle.setPadding(0, StatusBarUtils.getStatusBarHeight(requireContext()), 0, 0)

        val headerBg: LinearLayout = requireView().findViewById(ViewIds.cooperationHeaderLt)
        headerBg.setPadding(0, StatusBarUtils.getStatusBarHeight(requireContext()), 0, 0)

        applyNewYearSkin()
        setupAppBarListener()
        requireView().findViewById<RecyclerView>(ViewIds.scheduleRv).isNestedScrollingEnabled = false

        adjustToolbarScrollFlags()

        if(!FeaturesUtils.hasPermission(FeaturesEnum.CooperationAddSchedule)){
            requireView().findViewById<ImageView>(ViewIds.addIv).visibility = View.GONE
        }else{
            requireView().findViewById<ImageView>(ViewIds.addIv).visibility = View.VISIBLE
        }

        if(!FeaturesUtils.hasPermission(FeaturesEnum.CooperationCalendar)){
            requireView().findViewById<TextView>(ViewIds.more).visibility = View.GONE
        }else{
            requireView().findViewById<TextView>(ViewIds.more).visibility = View.VISIBLE
        }

        if(!FeaturesUtils.hasPermission(FeaturesEnum.CooperationMessage)){
            requireView().findViewById<ImageView>(ViewIds.messageIv).visibility = View.INVISIBLE
        }else{
            requireView().findViewById<ImageView>(ViewIds.messageIv).visibility = View.VISIBLE
        }

        requireView().findViewById<RelativeLayout>(ViewIds.pendingLayout).setOnClickListenerWithTrigger {
            val intent = Intent(requireContext(), OaActivityV2::class.java)
            intent.putExtra("index", 0)
            startActivity(intent)
            StatService.onEvent(requireContext(), "event3101", "")
        }

        requireView().findViewById<RelativeLayout>(ViewIds.readLayout).setOnClickListenerWithTrigger {
            val intent = Intent(requireContext(), OaActivityV2::class.java)
            intent.putExtra("index", 2)
            startActivity(intent)
            StatService.onEvent(requireContext(), "event3102", "")
        }

        requireView().findViewById<RelativeLayout>(ViewIds.oaTab3Layout).setOnClickListenerWithTrigger {
            val intent = Intent(requireContext(), OaActivityV2::class.java)
            intent.putExtra("index", 3)
            startActivity(intent)
        }

        requireView().findViewById<RelativeLayout>(ViewIds.oaTab4Layout).setOnClickListenerWithTrigger {
            val intent = Intent(requireContext(), OaActivityV2::class.java)
            intent.putExtra("index", 4)
            startActivity(intent)
        }

        requireView().findViewById<ImageView>(ViewIds.messageIv).setOnClickListenerWithTrigger { startActivity(MessageActivity::class.java) }

        requireView().findViewById<ImageView>(ViewIds.closeMessageIv).setOnClickListenerWithTrigger { startActivity(MessageActivity::class.java) }

        requireView().findViewById<TextView>(ViewIds.searchTv).setOnClickListenerWithTrigger { startActivity(SearchActivity::class.java) }

        requireView().findViewById<ImageView>(ViewIds.searchIv).setOnClickListenerWithTrigger { startActivity(SearchActivity::class.java) }

        requireView().findViewById<TextView>(ViewIds.more).setOnClickListenerWithTrigger {
            val intent = Intent(requireContext(), UserScheduleActivity::class.java)
            intent.putExtra("", UserHelper.getInstance().userId)
            startActivity(intent)
        }

        requireView().findViewById<ImageView>(ViewIds.addIv).setOnClickListenerWithTrigger {
            ScheduleDetailHelper.extraText = UserHelper.getInstance().userId
            ScheduleDetailHelper.initDefaultDetail()
            startActivity(AddScheduleActivity::class.java)
        }

        val calendarView: CalendarView = requireView().findViewById(ViewIds.calendarView)
        year = calendarView.curYear
        month = calendarView.curMonth
        day = calendarView.curDay
        calendarView.scrollToCalendar(year, month, day)
        calendarView.setOnWeekChangeListener(object : CalendarView.OnWeekChangeListener {
            override fun onWeekChange(weekCalendars: MutableList<Calendar>) {
                val startDate: String = CalendarUnit.formatDate(weekCalendars[0])
                val endDate: String = CalendarUnit.formatDate(weekCalendars[weekCalendars.size - 1])
                loadMonthSchedule(startDate, endDate)
            }
        })

        initScheduleList()

        requireView().findViewById<TextView>(ViewIds.timeTv).text = formatDate(year, month, day)

        // 加载缓存的菜单数据
        loadAppsFromDb()

        requireView().findViewById<CalendarView>(ViewIds.calendarView).setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar?) {
            }

            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean, view: View?) {
                val txtYearMonth: TextView = requireView().findViewById(ViewIds.timeTv)
                val date: String = formatDate(year, month, day)
                txtYearMonth.text = date
                year = calendar?.year ?: requireView().findViewById<CalendarView>(ViewIds.calendarView).curYear
                month = calendar?.month ?: requireView().findViewById<CalendarView>(ViewIds.calendarView).curMonth
                day = calendar?.day ?: requireView().findViewById<CalendarView>(ViewIds.calendarView).curDay
                txtYearMonth.text = formatDate(year, month, day)
                loadDaySchedule(formatDate(year, month, day))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        val calendarView: CalendarView = requireView().findViewById(ViewIds.calendarView)
        val startDate: String = CalendarUnit.formatFirstWeekDate(calendarView, year, month - 1, day)
        val endDate: String = CalendarUnit.formatLastWeekDate(calendarView, year, month - 1, day)
        loadMonthSchedule(startDate, endDate)
        loadDaySchedule(formatDate(year, month, day))


        // 每次 onResume 时都重新加载待办和已阅
        loadPendingData()
        loadReadData()
        loadMessageCount()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

/*
 * Hosts the app's main tabbed screen and runs its startup sequence. init builds the bottom
 * navigation from feature permissions, and showTab switches tabs by hiding and showing one
 * retained fragment per tab. onStart runs getSystemSetting once. That method loads settings and
 * the sign-in device list at the same time, then walks a dialog chain through showDialog: sign-in,
 * then the attendance frozen notice, then the update prompt. The steps share the flags
 * upgradeFlag, signFlag, isShowFrozen and isShowDialog. Push payloads from the launch intent or
 * onNewIntent go to dispatchPushMessage, and an RxBus logout event opens the logout screen.
 */
package com.brireno.oneapp.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentTransaction
import app.user.enums.MessageType
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.brireno.modulebase.BaseEnum
import com.brireno.modulebase.Configuration
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.push.PushPlatform
import com.brireno.modulebase.utils.AppSettingUtil
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxBus
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulecommand.ui.task.TaskDetailActivity
import com.brireno.modulecommand.ui.warning.WarningDetailActivity
import com.brireno.modulerouter.provider.TravelProvider
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.MessageBean
import com.brireno.moduleuser.data.scheduleHttp.ScheduleDataManager
import com.brireno.moduleuser.ui.activity.message.MessageActivity
import com.brireno.moduleuser.ui.activity.message.MessageDetailActivity
import com.brireno.moduleuser.ui.activity.message.MessageListActivity
import com.brireno.moduleuser.ui.activity.schedule.ScheduleDetailActivity
import com.brireno.moduleuser.ui.activity.synergy.UserSignInActivity
import com.brireno.moduleuser.until.SignInUntilV2
import com.brireno.moduleuser.until.UpDateBookUtil
import com.brireno.moduleweb.ui.X5WebActivity
import com.brireno.oneapp.App
import com.brireno.oneapp.R
import com.brireno.oneapp.dialog.FrozenDialog
import com.brireno.oneapp.net.data.sign.FrozenData
import com.brireno.oneapp.ui.feedback.FeedbackDetailActivity
import com.brireno.oneapp.ui.fragment.CommandFragment
import com.brireno.oneapp.ui.v2.CooperationFragment
import com.brireno.oneapp.ui.v2.DiscoverFragment
import com.brireno.oneapp.ui.v2.HomeFragment
import com.brireno.oneapp.ui.v2.ProfileFragment
import com.brireno.oneapp.upgrade.AppUpdateManager
import com.brireno.oneapp.upgrade.AutoSignUnit
import com.brireno.oneapp.view.NavigationBar
import com.brireno.oneapp.view.NavigationItem
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Calendar

class MainActivity : BaseActivity() {

    /**
     * Position in the navigation items list, not the fixed index used by showTab; the bar is set
     * back to it when the decision item opens a web page instead of switching tabs.
     */
    private var currentTabIndex = 0
    /**
     * Time of the last back press in milliseconds, used for the two-second exit window.
     */
    private var mLastBackTime: Long = 0
    private var bookUpdater: UpDateBookUtil? = null
    private var appVersionChecker: AppUpdateManager? = null
    private var homeFragment: HomeFragment? = null
    private var commandFragment: CommandFragment? = null
    private var collaborationFragment: CooperationFragment? = null
    private var discoverFragment: DiscoverFragment? = null
    private var profileFragment: ProfileFragment? = null
    /**
     * Guards onStart so settings loading and logout registration happen only once per activity
     * instance.
     */
    private var isFirst: Boolean = true
    /**
     * Set by checkFrozen when the current time falls inside the attendance freeze window, and
     * cleared once the frozen dialog has been shown.
     */
    private var isShowFrozen: Boolean = false
    /**
     * Today's date as year-month-day without zero padding, for example 2024-3-5, written by
     * checkFrozen and saved when the dialog appears, so the notice shows at most once per day.
     */
    private var frozenDate: String? = null
    /**
     * Set when the sign-in flow posts its attendance event, so that onResume continues the chain
     * at the frozen step.
     */
    private var isShowDialog: Boolean = false
    /**
     * Deadline text for the frozen dialog, assigned only when checkFrozen reaches its last step,
     * so it is read only after isShowFrozen is true.
     */
    private lateinit var timeStr: String
    /**
     * Frozen dialog body, falling back to a built-in default text when the settings carry none.
     */
    private lateinit var msg: String
    /**
     * Stays null until the update check runs; showDialog uses null to skip the update prompt when
     * settings never loaded.
     */
    private var upgradeFlag: Boolean? = null
    /**
     * True only when the loaded device list matches this device, which enables the sign-in step.
     */
    private var signFlag: Boolean? = null

    /**
     * Switches to the fragment for a fixed index: 0 home, 1 decision, 2 collaboration, 3 discover,
     * 4 profile.
     */
    private fun showTab(tabIndex: Int) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // After the activity is recreated, the framework restores fragments under their tags, so
        // each one is looked up first rather than created again on top of the old one.
        homeFragment = homeFragment ?: fragmentManager.findFragmentByTag("tab0") as? HomeFragment
        commandFragment = commandFragment ?: fragmentManager.findFragmentByTag("tab1") as? CommandFragment
        collaborationFragment = collaborationFragment ?: fragmentManager.findFragmentByTag("tab2") as? CooperationFragment
        discoverFragment = discoverFragment ?: fragmentManager.findFragmentByTag("tab3") as? DiscoverFragment
        profileFragment = profileFragment ?: fragmentManager.findFragmentByTag("tab4") as? ProfileFragment
        // Every existing fragment is hidden first, so only the chosen one is visible after commit.
        hideFragments(transaction)
        when (tabIndex) {
            0 -> {
                // The first visit adds the fragment under its tag; later visits only show it, and
                // the analytics event is sent only on those later visits.
                if (homeFragment == null) {
                    homeFragment = HomeFragment()
                    transaction.add(R.id.container_fragment, homeFragment!!, "tab0")
                } else {
                    transaction.show(homeFragment!!)
                    StatService.onEvent(this@MainActivity, "event1001", "首页")
                }
            }
            1 -> {
                if (commandFragment == null) {
                    commandFragment = CommandFragment()
                    transaction.add(R.id.container_fragment, commandFragment!!, "tab1")
                } else {
                    transaction.show(commandFragment!!)
                    StatService.onEvent(this@MainActivity, "event1002", "决策")
                }
            }
            2 -> {
                if (collaborationFragment == null) {
                    collaborationFragment = CooperationFragment()
                    transaction.add(R.id.container_fragment, collaborationFragment!!, "tab2")
                } else {
                    transaction.show(collaborationFragment!!)
                    StatService.onEvent(this@MainActivity, "event1003", "协作")
                }
            }
            3 -> {
                if (discoverFragment == null) {
                    discoverFragment = DiscoverFragment()
                    transaction.add(R.id.container_fragment, discoverFragment!!, "tab3")
                } else {
                    transaction.show(discoverFragment!!)
                    StatService.onEvent(this@MainActivity, "event1004", "发现")
                }
            }
            4 -> {
                if (profileFragment == null) {
                    profileFragment = ProfileFragment()
                    transaction.add(R.id.container_fragment, profileFragment!!, "tab4")
                } else {
                    transaction.show(profileFragment!!)
                    StatService.onEvent(this@MainActivity, "event1005", "我的")
                }
            }
            else -> {
            }
        }

        // None of the hide, add or show steps take effect until this commit.
        transaction.commit()
    }

    /**
     * Hides each tab fragment created so far; a null fragment has never been added and is skipped.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (homeFragment != null)
            transaction.hide(homeFragment!!)
        if (commandFragment != null)
            transaction.hide(commandFragment!!)
        if (collaborationFragment != null)
            transaction.hide(collaborationFragment!!)
        if (discoverFragment != null)
            transaction.hide(discoverFragment!!)
        if (profileFragment != null)
            transaction.hide(profileFragment!!)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        // The drawer is locked closed, so it cannot be opened by swiping.
        drawerLayout.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // Push data from the launch intent is handled after a 2000 ms delay, by which time the
        // tabs built below are already in place.
        ll_container.postDelayed({
            //首次进入，若有推送消息，进行跳转
            dispatchPushMessage(intent.getStringExtra("msgType"),
                intent.getStringExtra("id"),
                intent.getStringExtra("extension"),
                intent.getStringExtra("link"))
        }, 2000)
        //加载屏蔽列表
        loadShieldList()
        // Items are added in a fixed order, so list positions shift when a feature is not
        // permitted: with only home and profile permitted, home is position 0 and profile is
        // position 1.
        val items = mutableListOf<NavigationItem>()
        //获取权限
        val isAuthHome = FeaturesUtils.hasPermission(FeaturesEnum.Home)
        val isAuthCommand = FeaturesUtils.hasPermission(FeaturesEnum.Command)
        val isAuthCollaboration = FeaturesUtils.hasPermission(FeaturesEnum.Collaboration)
        val isAuthDiscover = FeaturesUtils.hasPermission(FeaturesEnum.Discover)
        val isAuthProfile = FeaturesUtils.hasPermission(FeaturesEnum.Profile)
        if (isAuthHome) {
            // The new year skin uses an animated drawable as the checked icon, plus its own normal
            // icon.
            if (Configuration.isNewYearSkin()) {
                items.add(NavigationItem("首页",
                    R.drawable.gif_home_icon,
                    R.mipmap.ic_tab_home_normal_v2))
            } else {
                items.add(NavigationItem("首页",
                    R.mipmap.ic_tab_home_checked,
                    R.mipmap.ic_tab_home_normal))
            }
        }

        if (isAuthCommand) {
            if (Configuration.isNewYearSkin()) {
                items.add(NavigationItem("决策",
                    R.drawable.gif_command_icon,
                    R.mipmap.ic_tab_command_normal_v2))
            } else {
                items.add(NavigationItem("决策",
                    R.mipmap.ic_tab_command_checked,
                    R.mipmap.ic_tab_command_normal))
            }
        }
        if (isAuthCollaboration) {
            if (Configuration.isNewYearSkin()) {
                items.add(NavigationItem("协作",
                    R.drawable.gif_cooperation_icon,
                    R.mipmap.ic_tab_cooperation_normal_v2))
            } else {
                items.add(NavigationItem("协作",
                    R.mipmap.ic_tab_cooperation_checked,
                    R.mipmap.ic_tab_cooperation_normal))
            }
        }
        if (isAuthDiscover) {
            if (Configuration.isNewYearSkin()) {
                items.add(NavigationItem("发现",
                    R.drawable.gif_discover_icon,
                    R.mipmap.ic_tab_discover_normal_v2))
            } else {
                items.add(NavigationItem("发现",
                    R.mipmap.ic_tab_discover_checked,
                    R.mipmap.ic_tab_discover_normal))
            }
        }
        if (isAuthProfile) {
            if (Configuration.isNewYearSkin()) {
                items.add(NavigationItem("我的",
                    R.drawable.gif_profile_icon,
                    R.mipmap.ic_tab_profile_normal_v2))
            } else {
                items.add(NavigationItem("我的",
                    R.mipmap.ic_tab_personal_checked,
                    R.mipmap.ic_tab_personal_normal))
            }
        }

        // The first permitted item becomes the initial tab; with no permissions at all, no
        // fragment is shown.
        if (items.size > 0) {
            selectTabByName(items[0].title)
        }
        navigation_bar.setOnCheckedChangeListener(object : NavigationBar.OnItemCheckedListener {
            override fun onItemChecked(position: Int) {
                // The decision item opens a web page instead of a fragment, picked by whether the
                // configured base URL contains a given host, and the bar is put back to the
                // previous position so the selection does not move.
                if (items[position].title == "决策") {
                    val decisionUrl = if (BuildConfigHelper.getUrl()?.contains("app.company-a.example") == true) "http://h5.company-a.example/#/project-cockpit/home" else "http://h5.company-b.example/#/project-cockpit/home"

                    X5WebActivity.starter(this@MainActivity, "", decisionUrl, false)
                    navigation_bar.setPosition(currentTabIndex)
                } else {
                    currentTabIndex = position
                    selectTabByName(items[position].title)
                }
            }
        })

        navigation_bar.setItems(items, Configuration.isNewYearSkin())

    }

    /**
     * Maps item titles to fixed tab indices, so showTab does not depend on the
     * permission-dependent item positions; an unknown title does nothing.
     */
    private fun selectTabByName(title: String) {
        when (title) {
            "决策" -> showTab(1)
            "协作" -> showTab(2)
            "发现" -> showTab(3)
            "我的" -> showTab(4)
            "首页" -> showTab(0)
        }
    }

    /**
     * Refreshes the profile tab only if it exists; a tab never opened has no fragment and is
     * skipped.
     */
    fun loadProfileDataSuccess() {
        profileFragment?.refreshUserInfo()
    }

    /**
     * Reloads the app lists of the collaboration and discover tabs from the database, skipping
     * tabs not yet created.
     */
    fun resetAppsData() {
        collaborationFragment?.loadAppsFromDb()
        discoverFragment?.getAppsFromDB()
    }

    /**
     * Forwards every result to whichever of the home, collaboration and profile fragments exist;
     * the command and discover fragments do not receive results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        homeFragment?.onActivityResult(requestCode, resultCode, data)
        collaborationFragment?.onActivityResult(requestCode, resultCode, data)
        profileFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun setStatusBar() {
        StatusBarUtils.setTransparentForDrawerLayout(this, drawerLayout)
        StatusBarUtils.setLightMode(this)
    }

    /**
     * A first press, or one more than 2000 ms after the last, only warns and records the time. A
     * second press inside the window moves the task to the background instead of finishing, so the
     * activity stays alive.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - mLastBackTime > 2000) {//如果两次按键时间间隔大于2000毫秒，则不退出
            toast(this@MainActivity, "再次点击退出程序")
            mLastBackTime = System.currentTimeMillis()//更新lastTime
        } else {//否则退到后台
            moveTaskToBack(true)
        }
    }

    /**
     * Releases what this activity set up: the push registration, the logout RxBus subscription,
     * the shared auto-sign unit and the book updater.
     */
    override fun onDestroy() {
        super.onDestroy()
        PushPlatform.unregister()
        RxBus.unRegister("cn.nhdc.oneapp.logout")
        App.getInstance().autoSign = null
        bookUpdater?.release()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A key-summary intent opens the decision web page and resets the bar to position 0; any
        // other intent is treated as a push payload.
        if (intent?.getBooleanExtra("isKeySummary", false) == true) {
            val decisionUrl = if (BuildConfigHelper.getUrl()?.contains("app.company-a.example") == true) "http://h5.company-a.example/#/project-cockpit/home" else "http://h5.company-b.example/#/project-cockpit/home"
            X5WebActivity.starter(this, "", decisionUrl, false)
            navigation_bar.setPosition(0)
        } else {
            //app 在后台唤醒时，进行跳转
            dispatchPushMessage(intent?.getStringExtra("msgType"),
                intent?.getStringExtra("id"),
                intent?.getStringExtra("extension"),
                intent?.getStringExtra("link"))
        }
    }

    /**
     * Routes a push payload to a screen by msgType. A null or empty type does nothing, unknown
     * codes are ignored, and parse errors on extension are caught, so a malformed payload opens
     * nothing.
     */
    private fun dispatchPushMessage(msgType: String?, id: String?, extension: String?, link: String? = null) {
        if (msgType.isNullOrEmpty()) return
        when (msgType) {
            //APP内置浏览器 link
            "0001" -> ARouter.getInstance().navigation(WebProvider::class.java)?.jumpToWeb(this, "", link ?: "")
            //退出登录 消息通知用
            "0002" -> logout()
            //直达系统消息列表
            "1000" -> {
                val messageType = MessageType.SYSTEM
                MessageListActivity.start(this, messageType.typeId.toString(), messageType.module)
            }

            //直达反馈详情
            "1001" -> {
                // Detail codes need extension JSON: without it the method returns, and without the
                // expected key nothing opens.
                if (extension == null) return
                try {
                    val json = JSONObject(extension)
                    if (json.has("feedBackId")) {
                        val feedbackId = json.getString("feedBackId")
                        FeedbackDetailActivity.start(this, feedbackId)
                    }
                } catch (e: Exception) {

                }
            }
            //直达签到
            "1101" -> startActivity(UserSignInActivity::class.java)

            //直达消息中心
            "1201" -> startActivity(MessageActivity::class.java)

            //直达日程详情
            "1301" -> {
                // The schedule code uses the id extra rather than extension.
                if (id != null) {
                    val intent = Intent(this, ScheduleDetailActivity::class.java)
                    intent.putExtra("id", id)
                    startActivity(intent)
                }
            }

            //直达实时沟通消息详情
            "1401" -> {
                if (extension == null)
                    return
                try {
                    // The whole extension string is deserialized into a MessageBean and passed to
                    // the detail screen.
                    val messageBean = Gson().fromJson(extension, MessageBean::class.java)
                    MessageDetailActivity.start(this, messageBean)

                } catch (e: Exception) {

                }
            }
            //直达决策任务详情
            "1501" -> {
                if (extension == null) return
                try {
                    val json = JSONObject(extension)
                    if (json.has("taskId")) {
                        val taskId = json.getString("taskId")
                        TaskDetailActivity.start(this, taskId)
                    }
                } catch (e: Exception) {
                }
            }
            //直达差旅列表,详情
            "1601", "1602" -> {
                if (extension == null) return
                try {
                    val json = JSONObject(extension)
                    if (json.has("resourceId")) {
                        val resourceId = json.getString("resourceId")
                        val provider = ARouter.getInstance().navigation(TravelProvider::class.java)
                        
                        // Code 1601 opens the travel detail and 1602 the travel list, both keyed
                        // by resourceId.
                        if (msgType == "1601") {
                            provider?.openTravelDetail(this, resourceId, true)
                        } else {
                            provider?.openTravelList(this, resourceId)
                        }
                    }
                } catch (e: Exception) {
                }
            }
            //直达督办事项任务详情
            "1701", "1702" -> {
                // Both supervision codes open the same warning detail screen by taskId.
                if (extension == null) return
                try {
                    val json = JSONObject(extension)
                    if (json.has("taskId")) {
                        val taskId = json.getString("taskId")
                        WarningDetailActivity.start(this, taskId)
                    }
                } catch (e: Exception) {
                }
            }
            else -> {
            }
        }
    }

    /**
     * 加载屏蔽列表
     */
    private fun loadShieldList() {
        // Fetches the leader list and stores it in AppSettingUtil as the shield list. Only a
        // "0000" response with a body is stored; failures are ignored, so any earlier list stays
        // in place.
        val disposable = ScheduleDataManager.getInstance(this)
            .getLeaderList()
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<List<String>>>() {
                override fun success(data: ResponseModel<List<String>>) {
                    if (data.code == "0000") {
                        data.body?.let { list ->
                            AppSettingUtil.getInstance().setListShield(list)
                        }
                    }
                }

                override fun failure(code: Int, message: String) {

                }

            })
        addDisposable(disposable)
    }


    /**
     * Loads system settings and sign-in devices at the same time, applies them, then starts the
     * dialog chain. Any exception, including a failed request, is logged and ends the whole step
     * without showing any dialog.
     */
    suspend fun getSystemSetting() {
        try {
            val result1 = async { UserDataManager.getInstance(this@MainActivity).getSystemSetting() }
            val result2 = async { UserDataManager.getInstance(this@MainActivity).getDevices() }
            val settingModel = result1.await()
            val deviceModel = result2.await()

            if (settingModel.code == "0000") {
                settingModel.body?.let { data ->
                    var txlCount = Integer.MAX_VALUE
                    if (data.txlUpdateTimes != null && data.txlUpdateTimes != "" && data.txlUpdateTimes != "0") {
                        txlCount = data.txlUpdateTimes!!.toInt()
                    }
                    bookUpdater = UpDateBookUtil(this, data.bookVersion, txlCount)
                    bookUpdater?.upDateBook()
                    AppSettingUtil.getInstance().setSettingData(data)
                    // commandUrl is read after setSettingData, so the command tab gets the value
                    // from the settings just saved.
                    commandFragment?.setUrl(AppSettingUtil.getInstance().commandUrl)
                    //检测是否到冻结时间
                    isShowFrozen = checkFrozen(data.att_deadline_setting)
                    //检测是否更新app
                    appVersionChecker = AppUpdateManager(this, data.appVersion)
                    // Dismissing the update dialog finishes this activity.
                    appVersionChecker?.setListener(object : AppUpdateManager.UpdateListener {
                        override fun onDismiss() {
                            finish()
                        }
                    })
                    // Stays null if the settings request had a non-"0000" code or no body, which
                    // later suppresses the update prompt.
                    upgradeFlag = appVersionChecker?.checkUpdateAvailable()
                }
            }
            if (deviceModel.code == "0000") {
                deviceModel.body?.let { deviceList ->
                    val signUntil = SignInUntilV2.getInstance(this)
                    // Devices are sorted by signTime, newest first, before being handed to
                    // SignInUntilV2.
                    val deviceSorted = deviceList.sortedWith(SignTimeComparator()).toMutableList() //按时间降序
                    signUntil.setDevices(deviceSorted)
                    if (signUntil.isDeviceMatched()) {
                        signFlag = true
                    }
                }
            }
            // An available update is prompted first and skips the sign-in and frozen steps;
            // otherwise the chain starts at sign-in.
            if (upgradeFlag == true) {
                showDialog(BaseEnum.ShowUpDateApp)
            } else {
                showDialog(BaseEnum.ShowSign)
            }
        } catch (e: Exception) {
            L.e("--- Http setting $e")
            e.printStackTrace()
        }
    }

    /**
     * Steps of the startup dialog chain: ShowSign leads to ShowFrozen, which leads to
     * ShowUpDateApp, and each step falls through to the next when it has nothing to show.
     */
    fun showDialog(enum: BaseEnum) {
        when (enum) {
            BaseEnum.ShowSign -> {
                if (signFlag == true) {
                    // When the device matches, the next step waits for RxBus events rather than
                    // running now. The attendance event only sets isShowDialog for onResume, while
                    // the sign event continues to the frozen or update step.
                    RxBus.register(this, String::class.java, object : Consumer<String> {
                        override fun accept(event: String?) {
                            if (event == null)
                                return
                            when (event) {
                                //冻结弹窗
                                "cn.nhdc.sigin.attendan" -> {
                                    isShowDialog = true
                                }
                                //更新app弹窗
                                "cn.nhdc.oneapp.sign" -> {
                                    if (isShowFrozen) {
                                        showDialog(BaseEnum.ShowFrozen)
                                    } else
                                        showDialog(BaseEnum.ShowUpDateApp)
                                }
                            }
                        }
                    })
                    //启用签到自动执行
                    if (App.getInstance().autoSign == null) {
                        // A single AutoSignUnit is kept on App and reused if present; onDestroy
                        // clears it.
                        App.getInstance().autoSign = AutoSignUnit(this)
                    }
                    App.getInstance().autoSign?.start()

                } else {
                    showDialog(BaseEnum.ShowFrozen)
                }
            }
            BaseEnum.ShowFrozen -> {
                isShowDialog = false
                // isShowFrozen is tested first, so msg is read only after checkFrozen has assigned
                // it. Saving frozenDate before showing the dialog makes checkFrozen return false
                // for the rest of the day.
                if (isShowFrozen && !frozenDate.isNullOrEmpty() && msg.isNotEmpty()) {
                    SharePreHelper.getInstance().setTextData("_sign_frozen", frozenDate!!)
                    showFrozenDialog()
                } else {
                    showDialog(BaseEnum.ShowUpDateApp)
                }
            }
            BaseEnum.ShowUpDateApp -> {
                // Null means the update check never ran, so no prompt is attempted.
                if (upgradeFlag != null) {
                    appVersionChecker?.showUpdateDialog()
                }
            }
            else -> {
            }
        }
    }


    /**
     * Continues the chain at the frozen step once the sign-in flow has set isShowDialog; the
     * ShowFrozen step clears it again.
     */
    override fun onResume() {
        super.onResume()
        if (isShowDialog) {
            showDialog(BaseEnum.ShowFrozen)
        }
    }


    private fun showFrozenDialog() {
        // The dialog is declared before the listener so the click handler can dismiss the instance
        // built below.
        var dialog: FrozenDialog? = null
        val builder = FrozenDialog.Builder(this)
        builder.setConfirmStr("确定")
        builder.setContentStr(msg)
        builder.setTimeStr(timeStr)
        // Confirming dismisses the dialog and moves on to the update prompt.
        builder.setListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog?.dismiss()
                showDialog(BaseEnum.ShowUpDateApp)
            }
        })
        dialog = builder.build()
        dialog.show()
        // Clearing the flag keeps this activity from showing the notice again.
        isShowFrozen = false
    }

    /**
     * Decides whether now lies in the freeze window, which runs from 00:00 advanceDays before the
     * settlement day up to settleTime on that day. Missing, disabled or zero settings, an
     * unparsable time, or a notice already shown today all return false. Example: settleDate 25,
     * advanceDays 3, settleTime 18:00, today the 28th gives a window of the 22nd 00:00 to the 25th
     * 18:00 of next month, so the result is false.
     */
    private fun checkFrozen(settingData: String?): Boolean {
        if (settingData.isNullOrEmpty()) return false
        val settingResult = Gson().fromJson(settingData, FrozenData::class.java)
        //判断冻结开关
        val enable = settingResult.enable
        // Only an explicit false disables the check; a null flag lets it continue.
        if (enable == false) return false
        //判断提前期号
        val advanceDays = settingResult.advanceDays
        //结算日期
        val settleDate = settingResult.settleDate
        if (advanceDays == null || advanceDays == 0 || settleDate == null || settleDate == 0) return false
        //结算时间
        val settleTimeStr = settingResult.settleTime
        if (settleTimeStr.isNullOrEmpty()) return false
        val settleTime = TimeFomateUtils.stringToLong(settleTimeStr, "HH:mm")
        if (settleTime == 0L) return false
        // Rejects settle times that parse later than 23:59.
        if (TimeFomateUtils.stringToLong("23:59", "HH:mm") < settleTime) return false
        val lastFrozenDate = SharePreHelper.getInstance().getTextData("_sign_frozen")
        val calendar = Calendar.getInstance()
        val day = calendar.get(Calendar.DATE)
        val month = calendar.get(Calendar.MONTH)
        frozenDate = "${calendar.get(Calendar.YEAR)}-${month + 1}-$day"
        // Once the notice has been shown today, saved under _sign_frozen, no further check is made
        // that day.
        if (lastFrozenDate == frozenDate) return false
        //当前时间
        val currentTime = calendar.time.time
        val calendar2 = Calendar.getInstance()
        // If this month's settlement day has already passed, the deadline moves to next month.
        if (settleDate < day) {//如果结算日超过，月份递增
            calendar2.add(Calendar.MONTH, 1)
        }
        // Month length is taken after any month shift, for the range check below.
        val days = calendar2.getActualMaximum(Calendar.DAY_OF_MONTH)
        calendar2.set(Calendar.DATE, settleDate)
        //结算时间戳
        val settleDeadline = calendarToTimestamp(calendar2, settleTimeStr)
        //结算开始时间戳
        calendar2.add(Calendar.DAY_OF_MONTH, -advanceDays)
        // The start time is 00:00 on the day advanceDays before settlement.
        val startTime = calendarToTimestamp(calendar2, "00:00")
        // A settlement day beyond the month's length, such as 31 in a 30-day month, returns false.
        if (settleDate > days) return false
        val dateSym = TimeFomateUtils.longToString(settleDeadline, "yyyy-MM-dd")
        // The dialog shows the deadline date as yyyy-MM-dd followed by the configured settle time.
        timeStr = "$dateSym $settleTimeStr"
        msg = settingResult.msg
                ?: "请及时核对和处理本考勤周期的考勤流程/异常，考勤将于{deadline}点冻结，逾期将无法发起相关历史流程！"

        // Both ends of the window are inclusive.
        return (startTime <= currentTime && settleDeadline >= currentTime)

    }

    /**
     * Builds a zero-padded "yyyy-MM-dd HH:mm:ss" string from the calendar's date and the given
     * HH:mm, then parses it. For the 5th of March and "18:00", the string ends in "-03-05
     * 18:00:00".
     */
    private fun calendarToTimestamp(calendar: Calendar, timeStr: String): Long {
        val month = if (calendar.get(Calendar.MONTH) + 1 >= 10) {
            (calendar.get(Calendar.MONTH) + 1).toString()
        } else "0" + (calendar.get(Calendar.MONTH) + 1)
        val day =
            if (calendar.get(Calendar.DATE) >= 10) calendar.get(Calendar.DATE).toString() else "0" + calendar.get(
                Calendar.DATE)
        val dateStr = "${calendar.get(Calendar.YEAR)}-$month-$day $timeStr:00"
        return TimeFomateUtils.stringToLong(dateStr, "yyyy-MM-dd HH:mm:ss")
    }

    /**
     * Resets sign-in state, clears the logging-out flag set by the logout receiver, opens the
     * login screen and finishes this activity with a fade.
     */
    private fun logout() {
        SignInUntilV2.getInstance(this).reset()
        App.setLoggingOut(false)
        startActivity(LoginActivity::class.java)
        finish()
        overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out)
    }

    override fun onStart() {
        super.onStart()
        if (isFirst) {
            isFirst = false
            // Registration waits until getSystemSetting returns, which happens even on failure
            // because that method catches its own exceptions.
            launch {
                getSystemSetting()
                registerLogoutReceiver()
            }
        }
    }

    private fun registerLogoutReceiver() {
        // Registered under the same key that onDestroy unregisters.
        RxBus.register("cn.nhdc.oneapp.logout", String::class.java, Consumer {
            if (TextUtils.equals("cn.nhdc.oneapp.logout", it)) {
                //打开登录界面
                if (!App.isLoggingOut()) {
                    App.setLoggingOut(true)
                    UserHelper.getInstance().clearUser()
                    if (App.isForeground()) {
                        startActivity(LogoutActivity::class.java)
                    }
                }
            }
        })
    }
}

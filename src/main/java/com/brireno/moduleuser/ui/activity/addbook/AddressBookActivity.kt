/*
 * Shows an organization address book from the local database, where the user browses down the org
 * tree and either opens a person's details or picks people to return to the caller. The caller's
 * extras seed a breadcrumb path and the starting group, then loadGroup fetches child orgs on an IO
 * thread, calls updateGroupTips, and chains into loadUsers with the breadcrumb names joined by
 * ">". userTipData holds the current picks: it sets check flags on loaded orgs and users, is sent
 * on to search, and is returned as JSON on confirm, back at the top level, or right after one pick
 * in single mode. The four adapters share the same list objects, which are changed in place and
 * then refreshed.
 */
package com.brireno.moduleuser.ui.activity.addbook

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.bean.CheckBean
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.L
import com.brireno.moduleuser.R
import com.brireno.moduleuser.constant.ActivityResultCode
import com.brireno.moduleuser.data.bean.AddressBookIntentBean
import com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData
import com.brireno.moduleuser.data.bean.alluser.UserDtoData
import com.brireno.moduleuser.database.BookFlagStore
import com.brireno.moduleuser.ui.activity.organization.SearchActivity
import com.brireno.moduleuser.ui.activity.organization.UserPeopleDetailActivity
import com.brireno.moduleuser.ui.adapter.GroupAdapter
import com.brireno.moduleuser.ui.adapter.GroupTipAdapter
import com.brireno.moduleuser.ui.adapter.UserAdapter
import com.brireno.moduleuser.ui.adapter.UserTipAdapter
import com.brireno.moduleuser.until.PinyinHelper
import d.d.a.a.a.d_4
import com.gavin.com.library.StickyDecoration
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 通讯录界面
 */
class AddressBookActivity : BaseActivity(), CoroutineScope by MainScope() {

    /**
     * When false, one pick (or one search result) ends the screen at once with the result.
     */
    private var isMultiple: Boolean = false
    /**
     * Select mode (the "type" extra): clicks pick people instead of opening details.
     */
    private var isSelect: Boolean = false
    /**
     * User ids to hide from the people list; null means no filtering.
     */
    private var shieldList: MutableList<String>? = null
    /**
     * Hides the people list and its divider.
     */
    private var isSingleOrg: Boolean = false
    /**
     * Group handed to loadGroup; reset by initData and goBack.
     */
    private lateinit var rootGroup: OrgInfoDtoData
    /**
     * Index 0 is the group being shown; the rest are its child orgs from the database.
     */
    private var groupData = mutableListOf<OrgInfoDtoData>()
    /**
     * Breadcrumb from the top group down to the current one; its names joined by ">" form the path
     * used to query users.
     */
    private var groupTipData = mutableListOf<OrgInfoDtoData>()
    private var userData = mutableListOf<UserDtoData>()
    /**
     * Picked beans; toggleSelection matches entries by id and isOrg, addSelectedBeans by id only.
     */
    private var userTipData = mutableListOf<CheckBean>()

    private lateinit var groupAdapter: GroupAdapter
    private lateinit var groupTipAdapter: GroupTipAdapter
    private lateinit var userAdapter: UserAdapter
    private lateinit var userTipAdapter: UserTipAdapter

    companion object {
        /**
         * bean.type 为 true 时是选人模式，否则点击人员进入详情
         * beans 者是 【List<CheckBean>】 类字符串， 并且会在返回时会把这个数据一起返回
         */
        fun start(activity: BaseActivity, bean: AddressBookIntentBean, requestCode: Int) {
            // These extra keys must match the ones read back in initData.
            Intent(activity, AddressBookActivity::class.java).apply {
                putExtra("groupId", bean.groupId)
                putExtra("groupName", bean.groupName)
                putExtra("type", bean.type)
                putExtra("shieldList", bean.shieldList)
                putExtra("isMultiple", bean.isMultiple)
                putExtra("isOrg", bean.isOrg)
                putExtra("beans", bean.beans)
                putExtra("isSingleOrg", bean.isSingleOrg)
            }.also {
                activity.startActivityForResult(it, requestCode)
            }
        }
    }

    private fun initData() {
        // groupId and groupName are required; a missing extra throws here.
        val initGroupId = intent.getStringExtra("groupId")!!
        val initGroupName = intent.getStringExtra("groupName")!!
        val initGroupPathName = intent.getStringExtra("groupName")

        val isOrg = intent.getBooleanExtra("isOrg", false)
        isSelect = intent.getBooleanExtra("type", false)

        isMultiple = intent.getBooleanExtra("isMultiple", false)

        // Preselected beans are parsed only in select mode; otherwise the selection strip is
        // hidden and confirm just closes.
        if (isSelect) {
            val beans = intent.getStringExtra("beans")
            if (!beans.isNullOrEmpty()) {
                userTipData.clear()
                userTipData.addAll(Gson().fromJson(beans, SelectedBeansType().type))
            }
        } else {
            findViewById<RecyclerView>(R.id.rvPeopleListTip).visibility = View.GONE
            findViewById<View>(R.id.viewPeopleListLine).visibility = View.GONE
            findViewById<TextView>(R.id.tvConfirm).text = "关闭"
        }

        // The extra is a JSON string list; if it is absent, shieldList stays null and no users are
        // filtered.
        intent.getStringExtra("shieldList")?.let {
            shieldList = mutableListOf()
            shieldList!!.addAll(Gson().fromJson(it, ShieldListType().type))
        }

        isSingleOrg = intent.getBooleanExtra("isSingleOrg", false)
        if (isSingleOrg) {
            findViewById<RecyclerView>(R.id.rvPeople).visibility = View.GONE
            findViewById<View>(R.id.viewPeopleLine).visibility = View.GONE
        }

        rootGroup = OrgInfoDtoData(initGroupId, initGroupName, "0", "", initGroupPathName)

        Log.e("====", "root $rootGroup")

        // groupId holds comma-separated ids and groupName holds ">"-separated names in the same
        // order. For example, "a,b,c" with "A>B>C" gives breadcrumbs A, B, C.
        val ids = rootGroup.id.split(",")
        val names = rootGroup.name.split(">")
        ids.forEachIndexed { index, s ->
            groupTipData.add(OrgInfoDtoData(s, names[index], "", "", ""))
        }
        // The starting group becomes the last breadcrumb (C in the example), the same object that
        // is in groupTipData. So updateGroupTips finds it and leaves the path unchanged.
        rootGroup = groupTipData[groupTipData.size - 1]
    }

    override fun getLayoutID(): Int = R.layout.user_activity_addressbook_

    /**
     * initData runs first because it fills the lists and flags that the adapters and listeners
     * read; loadGroup runs last because it needs the lateinit adapters.
     */
    @SuppressLint("WrongConstant")
    override fun init() {
        initData()
        findViewById<RecyclerView>(R.id.rvGroup).layoutManager = LinearLayoutManager(this)
        groupAdapter = GroupAdapter(groupData)
        groupAdapter.setOnGroupClickListener {
            loadGroup(it)
        }
        groupAdapter.setOnGroupSelectListener {
            onGroupTipSelected(it)
        }

        findViewById<RecyclerView>(R.id.rvGroup).adapter = groupAdapter

        findViewById<RecyclerView>(R.id.rvGroupTip).layoutManager = LinearLayoutManager(this).also {
            it.orientation = LinearLayoutManager.HORIZONTAL
        }
        groupTipAdapter = GroupTipAdapter(groupTipData)
        groupTipAdapter.setOnGroupTipClickListener {
            loadGroup(it)
        }

        findViewById<RecyclerView>(R.id.rvGroupTip).adapter = groupTipAdapter

        findViewById<RecyclerView>(R.id.rvPeople).layoutManager = LinearLayoutManager(this)

        userAdapter = UserAdapter(userData)
        // Clicking a user toggles that user in the selection in select mode, or opens the detail
        // screen by id otherwise.
        userAdapter.setOnUserClickListener {
            if (isSelect) {
                addUserToSelection(it)
            } else {
                startActivity(Intent(this, UserPeopleDetailActivity::class.java).apply {
                    putExtra("id", it.id)
                })
            }
        }

        findViewById<RecyclerView>(R.id.rvPeople).adapter = userAdapter

        findViewById<RecyclerView>(R.id.rvPeopleListTip).layoutManager = LinearLayoutManager(this).also {
            it.orientation = LinearLayoutManager.HORIZONTAL
        }
        userTipAdapter = UserTipAdapter(userTipData)
        findViewById<RecyclerView>(R.id.rvPeopleListTip).adapter = userTipAdapter

        // Confirm returns the picks only in select mode; in any other mode it just finishes with
        // no result.
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            if (isSelect) {
                Intent().apply {
                    putExtra("beans", Gson().toJson(userTipData))
                }.also {
                    setResult(ActivityResultCode.TOCHECKPEOPLE.code, it)
                }
            }
            finish()
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            goBack()
        }

        // 搜索本地数据，数据库加载完成后才可搜索
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            launch {
                try {
                    // Search opens only when the flag read under "isFinish" is true; false or any
                    // exception shows a wait message instead.
                    if (d_4.a().a("isFinish", false)) {
                        startSearch()
                    } else {
                        toast("请等待  目前数据库数据加载中")
                    }
                } catch (e: Exception) {
                    toast("请等待  目前数据库数据加载中")
                }
            }
        }

        loadGroup(rootGroup)
    }

    /**
     * Handles results from pages started with codes TOCHECKPEOPLE or TOSEARCH; both carry picks as
     * a JSON "beans" extra.
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == ActivityResultCode.TOCHECKPEOPLE.code
                || resultCode == ActivityResultCode.TOSEARCH.code) {

            val beansStr = data?.getStringExtra("beans")
            val beans = Gson().fromJson<List<CheckBean>>(beansStr, ActivityResultBeansType().type)

            // In single mode the returned picks are passed straight up to this screen's caller,
            // which ends this page.
            if (!isMultiple) {
                Intent().apply {
                    //这时候肯定是需要重新给父页面一次结果
                    putExtra("beans", Gson().toJson(beans))
                }.also {
                    setResult(ActivityResultCode.TOCHECKPEOPLE.code, it)
                    finish()
                }
            } else if (beans.isNotEmpty()) {
                // In multiple mode non-empty results are merged into the current selection.
                addSelectedBeans(beans)
            }
        }
    }

    /**
     * Back moves up one breadcrumb level, or leaves with the picks when already at the top.
     */
    override fun onBackPressed() {
        goBack()
    }


    private fun onGroupTipSelected(group: OrgInfoDtoData) {
    }

    /**
     * Wraps a user as a non-org CheckBean, with empty strings for a missing name or path.
     */
    private fun addUserToSelection(data: UserDtoData) {
        val bean = CheckBean(data.id, false, data.name ?: "", data.pathName ?: "", data.avatar)
        toggleSelection(bean)
    }

    /**
     * Finds the first entry with the same id and isOrg. The return@forEachIndexed only skips to
     * the next item, so the exists == -1 test is what keeps the first match.
     */
    private fun toggleSelection(bean: CheckBean) {
        var exists = -1
        userTipData.forEachIndexed { index, it ->

            if (exists == -1 && it.id == bean.id && it.isOrg == bean.isOrg) {
                exists = index
                return@forEachIndexed
            }
        }
        // A bean already picked is removed and a new one is added, so clicking the same person
        // twice undoes the pick.
        if (exists != -1) {
            userTipData.removeAt(exists)
        } else {
            userTipData.add(bean)
        }

        userTipAdapter.notifyDataSetChanged()

        // Single mode finishes right after the first change and returns the whole selection.
        if (!isMultiple) {
            Intent().apply {
                putExtra("beans", Gson().toJson(userTipData))
            }.also {
                setResult(ActivityResultCode.TOCHECKPEOPLE.code, it)
                finish()
            }
        }
    }


    //来自搜索后返回的bean 数据 需要同步选中状态
    private fun addSelectedBeans(data: List<CheckBean>) {
        // 筛出搜索返回的数据中当前还没有选中的
        val duplicateDataList = mutableListOf<CheckBean>()
        // Keeps only returned beans whose id is not yet in userTipData, so entries already picked
        // are not added twice.
        data.forEach { check ->
            var isDuplicate = false
            userTipData.forEach {
                //已经在当前选择列表中
                if (it.id == check.id) {
                    isDuplicate = true
                }
            }

            // 没有重复的选择进行添加
            if (!isDuplicate) {
                duplicateDataList.add(check)
            }
        }

        // 同步当前页面数据选中状态
        for (info in userData) {
            // Marks the newly added beans as checked in the visible user list before the adapter
            // refresh.
            duplicateDataList.forEach {
                if (info.id == it.id) {
                    info.check = true
                }
            }
        }
        userAdapter.notifyDataSetChanged()
        userTipData.addAll(duplicateDataList)
        userTipAdapter.notifyDataSetChanged()
    }

    private fun startSearch() {
        // Hands the search page the shield list, both mode flags and the current picks as JSON,
        // under a fixed group id and the name 组织架构.
        val bean = AddressBookIntentBean("140dd49216866ff0cef2a8f44b49c789",
                "组织架构", Gson().toJson(shieldList), isMultiple,
                isSelect, beans = Gson().toJson(userTipData))

        SearchActivity.start(this, bean, ActivityResultCode.TOSEARCH.code)
    }

    /**
     * Replaces groupData with the given group followed by its child orgs. A null group falls back
     * to the fixed example company.
     */
    @SuppressLint("CheckResult")
    private fun loadGroup(data: OrgInfoDtoData?) {
        groupData.clear()
        if (data == null) {
            groupData.add(OrgInfoDtoData("1088640745113845762", "示例公司", "0", "", "示例公司", false))
        } else {
            groupData.add(data)
        }
        // queryOrgs runs on the IO scheduler; the results are handled on the main thread.
        Observable.create<List<OrgInfoDtoData>> {
            it.onNext(BookFlagStore.queryOrgs(BookFlagStore.getDatabase(this), groupData[0].id))
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Child orgs already in the selection are shown as checked.
                    for (info in it) {
                        userTipData.forEach { check ->
                            if (info.id == check.id) {
                                info.check = true
                            }
                        }
                    }
                    groupData.addAll(it)
                    groupAdapter.notifyDataSetChanged()

                    // The breadcrumb must be updated before the path string is built, because
                    // loadUsers queries by that path.
                    updateGroupTips(groupData[0])

                    // The path is the breadcrumb names joined by ">", such as "A>B>C".
                    val groupTipStr = groupTipData.joinToString(">") {
                        it.name
                    }
                    loadUsers(groupTipStr)

                }, {
                    L.e("AddressBookActivity $it")
                })
    }

    @SuppressLint("CheckResult")
    private fun loadUsers(groupTipStr: String) {
        // Users are loaded by the breadcrumb path on the IO scheduler; the list is cleared at once
        // and refilled on the main thread.
        userData.clear()

        Observable.create<List<UserDtoData>> {
            it.onNext(BookFlagStore.queryUsers(BookFlagStore.getDatabase(this), groupTipStr))
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Drops any user whose id is in shieldList; with a null list every user is
                    // kept.
                    val result = mutableListOf<UserDtoData>()
                    for (index in it.indices) {
                        var flag = false
                        //是否存在于屏蔽列表中
                        shieldList?.let { shields ->
                            for (shield in shields) {
                                if (shield == it[index].id) {
                                    flag = true
                                }
                            }
                        }
                        if (!flag) {
                            result.add(it[index])
                        }
                    }
                    // Check flags are set on every queried user, including filtered ones, but only
                    // the filtered list is shown.
                    for (info in it) {
                        userTipData.forEach { check ->
                            if (info.id == check.id) {
                                info.check = true
                            }
                        }
                    }
                    // setupIndexBar must run after userData is filled because it computes each
                    // user's letter from the shown list.
                    userData.addAll(result)
                    //设置索引列表
                    setupIndexBar()
                    userAdapter.notifyDataSetChanged()
                }, {
                    L.e("AddressBookActivity $it")
                })
    }

    /**
     *  设置索引列表样式
     */
    private fun setupIndexBar() {
        for (info in userData) {
            // The letter shown for each user is the first character of the upper-cased pinyin of
            // their name. An empty pinyin gives an empty letter.
            val firstLetter = PinyinHelper.getInstance().getPinyin(info.name).toUpperCase()
            info.firstletter = firstLetter.take(1)
        }
        /**
         * 设置索引栏的样式
         */
        val builder = StickyDecoration.Builder.init(object : com.gavin.com.library.listener.GroupListener {
            // Positions outside userData get no group name.
            override fun getGroupName(position: Int): String? {
                return if (userData.size > position && position > -1) {
                    userData[position].firstletter
                } else null
            }
        })
                .setGroupBackground(Color.parseColor("#F5F5F5"))//索引栏的背景色
                .setGroupHeight(resources.getDimensionPixelSize(R.dimen.user_people_hight))//基准项的高度
                .setDivideColor(Color.parseColor("#F5F5F5"))
                .setDivideHeight(resources.getDimensionPixelSize(R.dimen.user_people_div_hight))
                .setGroupTextColor(Color.parseColor("#8F8F8F"))
                .setGroupTextSize(resources.getDimensionPixelSize(R.dimen.user_people_div_text_size))//索引字母大小
                .setTextSideMargin(resources.getDimensionPixelSize(R.dimen.user_people_div_margin))//索引字母左边距
                .build()
        //只添加一次，防止数据更新的时候出现叠加
        if (findViewById<RecyclerView>(R.id.rvPeople).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.rvPeople).addItemDecoration(builder)
        }
    }


    /**
     * If the group is already in the breadcrumb (found by equals), every crumb after it is
     * dropped. For example, tapping A in [A, B, C] leaves [A]. Otherwise the group is appended as
     * a new deepest crumb.
     */
    private fun updateGroupTips(group: OrgInfoDtoData) {
        if (groupTipData.contains(group)) {

            val index = groupTipData.indexOf(group)
            val result = groupTipData.take(index + 1)
            groupTipData.clear()
            groupTipData.addAll(result)
        } else {
            groupTipData.add(group)
        }
        groupTipAdapter.notifyDataSetChanged()
    }

    private fun goBack() {
        // At the top level, or with an empty path, back ends the screen and returns the picks the
        // same way confirm does.
        if (groupTipData.size <= 1) {
            Intent().apply {
                putExtra("beans", Gson().toJson(userTipData))
            }.also {
                setResult(ActivityResultCode.TOCHECKPEOPLE.code, it)
                finish()
            }
        } else {
            // Removes the current crumb, builds a new group from the parent's id and name, then
            // removes the parent too. loadGroup then adds that group again through
            // updateGroupTips. For example, [A, B, C] becomes [A] and then [A, B] again, unless
            // equals matches an existing crumb.
            groupTipData.removeAt(groupTipData.size - 1)

            rootGroup = OrgInfoDtoData(groupTipData[groupTipData.size - 1].id, groupTipData[groupTipData.size - 1].name, "0", "", "")
            groupTipData.removeAt(groupTipData.size - 1)
            loadGroup(rootGroup)
        }
    }
}

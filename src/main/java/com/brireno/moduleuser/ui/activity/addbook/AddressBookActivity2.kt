/*
 * Lets the user browse an organisation tree stored in a local database, and either view people or
 * pick people and organisations, returning the picks as JSON in the result intent. init waits
 * until the local address book is ready, either at once or after a broadcast, and only then calls
 * setData. setData reads the launch extras, restores earlier picks and wires four lists: child
 * organisations, the breadcrumb path, the people of the current organisation and the strip of
 * picked items. Navigation goes through loadGroup, which reloads children, updates the breadcrumb
 * and calls loadUsers. Every single pick or unpick passes through toggleBean, and userTipData is
 * the list returned by confirm, by back at the top level and by the single-person shortcut.
 */
package com.brireno.moduleuser.ui.activity.addbook

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.AppSettingUtil
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.view.adapter.CatchLinearLayoutManager
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.bean.AddressBookIntentBean
import com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData
import com.brireno.moduleuser.data.bean.alluser.PositionData
import com.brireno.moduleuser.data.bean.alluser.UserDtoData
import com.brireno.moduleuser.database.UserDatabaseHolder
import app.user.enums.PageRequestCode
import com.brireno.moduleuser.ui.activity.organization.SearchActivity
import com.brireno.moduleuser.ui.activity.organization.UserPeopleDetailActivity
import com.brireno.moduleuser.ui.adapter.AddressBookAdapter
import com.brireno.moduleuser.ui.adapter.DepartmentAdapter
import com.brireno.moduleuser.ui.adapter.DepartmentAdapter3
import com.brireno.moduleuser.ui.adapter.UserContactsAdapter
import com.brireno.moduleuser.until.UpDateBookUtil
import com.brireno.moduleuser.until.UserUntil
import kotlinx.android.synthetic.main.activity_address_book2.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delegating to MainScope makes every bare launch here run on the main dispatcher, so coroutine
 * bodies may touch views directly.
 */
class AddressBookActivity2 : BaseActivity(), CoroutineScope by MainScope() {

    override fun getLayoutID(): Int = R.layout.activity_address_book2

    override fun init() {
        // A result of 1 shows an error toast and closes the screen. A result of 2 shows a loading
        // dialog and waits for the refresh broadcast before calling setData. Any other value
        // builds the screen at once.
        launch {
            when (UpDateBookUtil.isBookFinish(this@AddressBookActivity2)) {
                1 -> {
                    toast("未获取到通讯录下载地址,请联系管理人员")
                    finish()
                }
                2 -> {
                    showLoadingDialog()
                    registerRefreshReceiver()
                }
                else -> setData()
            }
        }
    }

    /**
     * Ids of users never shown in the people list. readShieldList always replaces it with a
     * non-null list, which is empty when no extra was given.
     */
    private var shieldList: MutableList<String>? = null
    /**
     * Only created in the waiting branch of init, so onDestroy unregisters only when it exists.
     */
    private var refreshReceiver: RefreshReceiver? = null

    inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing intent, bundle or flag counts as failure, which leaves the screen empty
            // apart from the toast.
            val success = intent?.getBundleExtra("data")?.getBoolean("isSuccess", false) ?: false
            dismissLoadingDialog()
            if (success) {
                setData()
            } else {
                toast("数据下载失败请重试")
            }
        }

    }

    private fun registerRefreshReceiver() {
        refreshReceiver = RefreshReceiver()
        val intentFilter = IntentFilter()
        // Listens for the action sent when the download finishes; the outcome is read from a
        // bundle extra named data.
        intentFilter.addAction("com.addbook.receiver")
        registerReceiver(refreshReceiver, intentFilter)
    }

    private fun readShieldList() {
        val shieldListStr = try {
            intent.getStringExtra("shieldList")
        } catch (ex: Exception) {
            L.i(ex.toString())
            null
        }
        shieldList = arrayListOf()
        // The extra is a JSON array of id strings; an empty or absent extra leaves the list empty.
        if (shieldListStr.isNullOrEmpty().not()) {
            shieldList?.let {
                it.addAll(Gson().fromJson<List<String>>(
                    shieldListStr, object : TypeToken<List<String>>() {}.type
                ))
            }
        }
    }

    /**
     * Limits on how many organisations and people may be picked. Int.MAX_VALUE means no limit, and
     * a people limit of 1 turns on the return-on-first-pick behaviour.
     */
    private var maxOrg = Int.MAX_VALUE
    private var maxPeople = Int.MAX_VALUE
    /**
     * Stays CHECK when the extra is absent, because the failing cast in setData is caught.
     */
    private var activityState: ActivityState = ActivityState.CHECK


    private fun setData() {
        try {
            // A null extra makes this cast throw, so the default mode is kept.
            activityState = intent.getSerializableExtra("activityState") as ActivityState
        } catch (ex: Exception) {
            L.i(ex.toString())
        }
        maxOrg = intent.getIntExtra("maxOrg", Integer.MAX_VALUE)
        maxPeople = intent.getIntExtra("maxPeople", Integer.MAX_VALUE)
        // Shield and pick lists are read before the adapters are built. The coroutine started in
        // initPick only runs after this method returns, so the lateinit adapters exist by then.
        readShieldList()
        initPick()
        // In CHECK mode the picked strip is hidden and the confirm button just closes. In every
        // other mode it returns the current picks with RESULT_OK.
        if (activityState == ActivityState.CHECK) {
            rvPeopleListTip.visibility = View.GONE
            tvConfirm.text = "关闭"
            tvConfirm.setOnClickListenerWithTrigger {
                finish()
            }
        } else {
            tvConfirm.setOnClickListenerWithTrigger {
                val intent = Intent()
                intent.putExtra("beans", Gson().toJson(userTipData))
                setResult(RESULT_OK, intent)
                finish()
            }
        }
        ivTabBack.setOnClickListenerWithTrigger {
            goBack()
        }
        tvSearch.setOnClickListenerWithTrigger {
            launch {
                try {
                    // Search is refused once the selection count equals the limit for the current
                    // mode. MIXTURE and CHECK are never blocked here.
                    if (activityState == ActivityState.PEOPLE
                        && maxPeople == userAdapter.selectedCount
                    ) {
                        toast("超出限定选择数量 不能继续搜索选择人员")
                        return@launch
                    } else if (activityState == ActivityState.ORG
                        && maxOrg == groupAdapter.checkedCount
                    ) {
                        toast("超出限定选择数量 不能继续搜索选择组织")
                        return@launch
                    }
                    // The readiness check is repeated because the book may still be loading; a
                    // thrown exception is treated the same as still loading.
                    when (UpDateBookUtil.isBookFinish(this@AddressBookActivity2)) {
                        1 -> toast("通讯录加载错误，请联系管理员")
                        2 -> toast("请等待  目前数据库数据加载中")
                        3 -> openSearch()
                    }
                } catch (ex: Exception) {
                    toast("请等待  目前数据库数据加载中")
                }
            }
        }
        rvGroup.layoutManager = CatchLinearLayoutManager(this)
        groupAdapter = AddressBookAdapter(this, groupData, activityState, maxOrg)
        groupAdapter.setTreeListener(object : AddressBookAdapter.OnTreeClickListener {
            override fun onTreeClick(data: OrgInfoDtoData) {
                try {
                    // A hidden breadcrumb means the user is still on the top-level nodes, so the
                    // first tap builds the breadcrumb from the node's own path. Example: pathName
                    // "A>B>C" with pathId "1,2,3" adds A(1) and B(2) as breadcrumb items and
                    // renames the node to C. loadGroup then appends the node itself.
                    if (rvGroupTip.visibility == View.GONE) {
                        if (activityState != ActivityState.ORG) {
                            rvPeople.visibility = View.VISIBLE
                            viewPeopleLine.visibility = View.VISIBLE
                        }
                        if (activityState != ActivityState.CHECK) {
                            viewPeopleListLine.visibility = View.VISIBLE
                        }
                        rvGroupTip.visibility = View.VISIBLE
                        // A null path throws, and the empty catch drops the tap, so a node without
                        // a path cannot be opened from the top level.
                        val pathName = data.pathName!!.split(">")
                        val pathId = data.pathId!!.split(",")
                        pathName.forEachIndexed { index, s ->
                            if (index < pathName.size - 1) {
                                groupTipData.add(
                                    OrgInfoDtoData(
                                        pathId[index], s, "", -1, "", "", false
                                    )
                                )
                            }
                        }
                        data.name = pathName[pathName.size - 1]
                    }
                    loadGroup(data)
                } catch (ex: Exception) {
                }
            }

        })
        groupAdapter.setItemListener(object : AddressBookAdapter.OnItemClickListener {
            override fun onItemClick(data: OrgInfoDtoData) {
                onOrgSelected(data)
            }

        })
        // The select listener clears every earlier pick before toggling the organisation, unlike
        // the item listener, which keeps them.
        groupAdapter.setSelectListener(object : AddressBookAdapter.OnSelectListener {
            override fun onSelect(data: OrgInfoDtoData) {
                userTipData.clear()
                onOrgSelected(data)
            }

        })
        rvGroup.adapter = groupAdapter
        val departmentLinearLayoutManager = LinearLayoutManager(this)
        departmentLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvGroupTip.layoutManager = departmentLinearLayoutManager
        groupTipAdapter = DepartmentAdapter(groupTipData)
        groupTipAdapter.setListener(object : DepartmentAdapter.OnDepartmentClickListener {
            override fun onDepartmentClick(data: OrgInfoDtoData) {
                loadGroup(data)
            }

        })
        rvGroupTip.adapter = groupTipAdapter
        rvPeople.layoutManager = LinearLayoutManager(this)
        userAdapter = UserContactsAdapter(this, userData, activityState, maxPeople)
        userAdapter.setListener(object : UserContactsAdapter.OnUserCheckListener {
            override fun onUserChecked(data: UserDtoData) {
                // In CHECK mode tapping a person opens their detail page instead of picking them.
                if (activityState == ActivityState.CHECK) {
                    val intent = Intent(
                        this@AddressBookActivity2,
                        UserPeopleDetailActivity::class.java
                    )
                    intent.putExtra("id", data.id)
                    startActivity(intent)
                } else {
                    selectUser(data)
                }
            }

        })
        rvPeople.adapter = userAdapter
        val peopleLinearLayoutManager = LinearLayoutManager(this)
        peopleLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvPeopleListTip.layoutManager = peopleLinearLayoutManager
        userTipAdapter = DepartmentAdapter3(userTipData)
        rvPeopleListTip.adapter = userTipAdapter
        // Leaves the screen on the top-level nodes, with the people list and breadcrumb hidden.
        hideTips()
    }

    private lateinit var groupAdapter: AddressBookAdapter
    private lateinit var groupTipAdapter: DepartmentAdapter
    private lateinit var userAdapter: UserContactsAdapter
    private lateinit var userTipAdapter: DepartmentAdapter3
    /**
     * groupTipData is the breadcrumb from the top node down to the organisation shown. userTipData
     * holds the picked items and is what every exit returns as JSON.
     */
    private var groupData = mutableListOf<OrgInfoDtoData>()
    private var groupTipData = mutableListOf<OrgInfoDtoData>()
    private var userData = mutableListOf<UserDtoData>()
    private var userTipData = mutableListOf<CheckBean>()
    /**
     * True while initPick replays saved picks, so toggleBean does not close the screen in
     * single-person mode.
     */
    private var restoringPicks = false


    @SuppressLint("CheckResult")
    private fun initPick(list: ArrayList<CheckBean>? = null) {
        var allList = mutableListOf<CheckBean>()
        val pickOrgList = arrayListOf<CheckBean>()
        // With no argument, the picks come from the pickList extra, split so that organisations go
        // to pickOrgList and people to allList. With a list argument, the list is appended onto
        // userTipData.
        if (list.isNullOrEmpty()) {
            val pickListStr = try {
                intent.getStringExtra("pickList")
            } catch (ex: Exception) {
                L.i(ex.toString())
                null
            }
            pickListStr?.let {
                val beans =
                    Gson().fromJson<ArrayList<CheckBean>>(it, object : TypeToken<List<CheckBean>>() {}.type)
                beans.forEach { bean ->
                    if (bean.isOrg)
                        pickOrgList.add(bean)
                    else
                        allList.add(bean)
                }
            }
        } else {
            allList = userTipData
            allList.addAll(list)
        }
        launch {
            if (allList.isNotEmpty()) {
                // Only ids are taken from the saved beans. The people are reloaded from the
                // database, so selectUser builds full beans from current data.
                UserDatabaseHolder.getDatabase(this@AddressBookActivity2).userDao()
                    .run {
                        val userList = allList.map { it.id }
                        val pickData = getUsersByIds(userList)
                        // The adapter count is set before replaying, and each person goes through
                        // selectUser so they land in userTipData.
                        userAdapter.selectedCount = pickData.size
                        restoringPicks = true
                        pickData.forEach {
                            selectUser(it)
                        }
                        restoringPicks = false
                    }
            }
            if (pickOrgList.isNullOrEmpty()) return@launch
            UserDatabaseHolder.getDatabase(this@AddressBookActivity2).orgInfoDao()
                .getOrgInfosByIds(pickOrgList.map { it.id }).run {
                    // Organisation picks are replayed the same way through onOrgSelected; when
                    // there are none, the coroutine stops before this.
                    groupAdapter.checkedCount = this.size
                    this.forEach {
                        onOrgSelected(it)
                    }
                }
        }
    }

    private fun goBack() {
        // At the top level (one breadcrumb item or none), back closes the screen and returns the
        // picks under the TOCHECKPEOPLE result code.
        if (groupTipData.size <= 1) {
            val intent = Intent()
            intent.putExtra("beans", Gson().toJson(userTipData))
            setResult(PageRequestCode.TOCHECKPEOPLE.resultCode, intent)
            finish()
        } else {
            // Otherwise the last item is dropped, and the new last one is removed too and reloaded
            // as a copy, because loadGroup appends it again through updateGroupTip. Example: [A,
            // B, C] becomes [A], then loading B makes it [A, B].
            groupTipData.removeAt(groupTipData.size - 1)
            groupTipData[groupTipData.size - 1].apply {
                val parent = OrgInfoDtoData(this.id, this.name, "0", this.sort, "", "")
                groupTipData.removeAt(groupTipData.size - 1)
                loadGroup(parent)
            }
        }
    }

    // 加载下级组织
    @SuppressLint("CheckResult")
    private fun loadGroup(departmentItemData: OrgInfoDtoData) {
        // The adapter is emptied before the query, so old children are not shown while it runs.
        groupAdapter.clear()
        launch(Dispatchers.Main) {
            // The database read runs on the default dispatcher; the rest of the body runs on the
            // main thread.
            val orgInfoList = withContext(Dispatchers.Default) {
                UserDatabaseHolder.getDatabase(this@AddressBookActivity2).orgInfoDao()
                    .getOrgInfosByCompany(departmentItemData.id)
            }
            // When the query returns null, the list stays empty and neither the breadcrumb nor the
            // people list is updated.
            orgInfoList?.let {
                // Children already picked are flagged by id, so the adapter shows them as checked.
                orgInfoList.forEach { orgInfo ->
                    userTipData.forEach { oldPick ->
                        if (orgInfo.id == oldPick.id) orgInfo.isCheck = true
                    }
                }
                if (orgInfoList.size > 1) {
                    orgInfoList.sortWith(Comparator { o1, o2 -> compareValues(o1.sort, o2.sort) })
                }
                // The opened organisation is placed first, above its children sorted by sort.
                orgInfoList.add(0, departmentItemData)
                groupAdapter.appendData(orgInfoList)
                updateGroupTip(departmentItemData)
                loadUsers(departmentItemData.id)
            }
        }
    }

    // 加载组织人员
    @SuppressLint("CheckResult")
    private fun loadUsers(groupId: String?) {
        // The people list is cleared at once, so an empty or missing id leaves it empty.
        userData.clear()
        userAdapter.notifyDataSetChanged()
        launch {
            if (groupId.isNullOrEmpty()) return@launch
            UserUntil.getInstance(this@AddressBookActivity2).selectUserAndOrg(groupId)?.let { list ->
                rvPeople.visibility = View.VISIBLE
                val showList = ArrayList<UserDtoData>()
                // Shielded users are skipped here, while the check flags below are set on every
                // returned user. The shown users are the same objects, so they carry the flags.
                list.forEachIndexed { index, userDtoData ->
                    val isShield = shieldList?.contains(list[index].id) ?: false
                    if (!isShield) {
                        showList.add(list[index])
                    }
                }
                list.forEach { user ->
                    userTipData.forEach { oldPick ->
                        if (user.id == oldPick.id) user.isCheck = true
                    }
                }
                // Sorting by sourceCode and the adapter update both happen on the main thread.
                withContext(Dispatchers.Main) {
                    if (showList.size > 1) {
                        showList.sortWith(Comparator { o1, o2 -> compareValues(o1.sourceCode, o2.sourceCode) })
                    }
                    userData.addAll(showList)
                    userAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun openSearch() {
        // The search screen gets the shield list and the current picks as JSON. The first flag is
        // false when either limit is 1, the second is true outside CHECK mode, and the third is
        // true in ORG and MIXTURE modes.
        val bean = AddressBookIntentBean(
            "140dd49216866ff0cef2a8f44b49c789", "组织架构",
            Gson().toJson(shieldList), maxPeople != 1 && maxOrg != 1,
            activityState != ActivityState.CHECK, activityState == ActivityState.ORG || activityState == ActivityState.MIXTURE,
            Gson().toJson(userTipData)
        )
        SearchActivity.startForResult(this, bean, PageRequestCode.TOSEARCH.resultCode, activityState)
    }

    private fun hideTips() {
        // The hidden breadcrumb is the signal onTreeClick uses to know the user is at the top
        // level.
        viewPeopleLine.visibility = View.GONE
        rvPeople.visibility = View.GONE
        viewPeopleListLine.visibility = View.GONE
        rvGroupTip.visibility = View.GONE
        val baseList = createBaseGroups()
        groupAdapter.appendData(baseList)
    }

    // 顶层节点：集团、组织架构及当前用户所在组织
    private fun createBaseGroups(): MutableList<OrgInfoDtoData> {
        // The first node has an empty id and sort -2. A node for basePath is added only when
        // basePath is set.
        val baseList = mutableListOf<OrgInfoDtoData>()
        baseList.add(OrgInfoDtoData("", "示例公司", "", -2, "", "", false))
        if (AppSettingUtil.getInstance().basePath.isNotEmpty()) {
            baseList.add(
                OrgInfoDtoData(
                    AppSettingUtil.getInstance().basePath, "组织架构", "", -1,
                    AppSettingUtil.getInstance().basePath, "示例公司", false
                )
            )
        }
        val userJob = UserHelper.getInstance().userInfo?.userJob
        // The user's own organisation is added only when its path, path names and id are all
        // present. Example: orgPath "a>b" and organizationId "c" give pathIds "a,b,c" and id "c",
        // with the name taken from the last segment of orgPathName.
        if (userJob != null && !userJob.orgPath.isNullOrEmpty()
            && !userJob.orgPathName.isNullOrEmpty() && !userJob.organizationId.isNullOrEmpty()
        ) {
            val pathNames = userJob.orgPathName?.split(">")
            val pathIds: String? = userJob.orgPath?.replace(">", ",") + ",${userJob.organizationId}"
            val ids = pathIds?.split(",")
            if (!ids.isNullOrEmpty() && !pathNames.isNullOrEmpty()) {
                baseList.add(
                    OrgInfoDtoData(
                        ids[ids.size - 1].replace(">", ","),
                        pathNames[pathNames.size - 1],
                        "",
                        -1,
                        pathIds,
                        UserHelper.getInstance().userInfo?.userJob?.orgPathName ?: "",
                        false
                    )
                )
            }
        }
        return baseList
    }

    private fun updateGroupTip(departmentItemData: OrgInfoDtoData) {
        // Opening an item already in the breadcrumb cuts everything after it, so [A, B, C] with B
        // opened becomes [A, B]. A new item is appended instead.
        if (groupTipData.contains(departmentItemData)) {
            val removeIndex = groupTipData.indexOf(departmentItemData)
            val subs = groupTipData.take(removeIndex + 1)
            groupTipData.clear()
            groupTipData.addAll(subs)
        } else {
            groupTipData.add(departmentItemData)
        }
        groupTipAdapter.notifyDataSetChanged()
    }

    private fun toggleBean(bean: CheckBean) {
        // Matching uses both id and isOrg, so a person and an organisation with the same id count
        // as separate picks.
        val position = userTipData.indexOfFirst { it.id == bean.id && it.isOrg == bean.isOrg }
        if (position >= 0) {
            userTipData.removeAt(position)
        } else {
            userTipData.add(bean)
        }
        userTipAdapter.notifyDataSetChanged()
        // In single-person mode any toggle, including a deselect, returns at once, except while
        // prefilled picks are restored.
        if (activityState == ActivityState.PEOPLE && maxPeople == 1 && !restoringPicks) {
            val intent = Intent()
            intent.putExtra("beans", Gson().toJson(userTipData))
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Used for picks from the department screen; an empty or null list changes nothing.
     */
    private fun mergeCheckedBeans(list: ArrayList<CheckBean>?) {
        if (list.isNullOrEmpty()) return
        userTipData.addAll(list)
        val distinctIds = hashSetOf<String>()
        val distinctUser = mutableListOf<CheckBean>()
        // Keeps the first bean for each id, so existing picks win over incoming ones; [u1] merged
        // with [u1, u2] gives [u1, u2]. Unlike toggleBean, this ignores isOrg.
        userTipData.forEach {
            if (distinctIds.add(it.id)) {
                distinctUser.add(it)
            }
        }
        userTipData.clear()
        userTipData.addAll(distinctUser)
        userTipAdapter.notifyDataSetChanged()
        // In single-person mode the merged picks are returned at once.
        if (activityState == ActivityState.PEOPLE && maxPeople == 1) {
            val intent = Intent()
            intent.putExtra("beans", Gson().toJson(userTipData))
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun mergeSearchResult(list: List<CheckBean>) {
        val checkList = mutableListOf<CheckBean>()
        val unCheckList = mutableListOf<CheckBean>()
        // An item is skipped only if it is checked and its id is already picked. Checked new items
        // go to checkList, and unchecked items go to unCheckList whether or not they were picked.
        for (i in list.indices) {
            var isIn = false
            for (oldItem in userTipData) {
                if (oldItem.id == list[i].id && list[i].isCheck) isIn = true
            }
            if (!isIn) {
                if (list[i].isCheck)
                    checkList.add(list[i])
                else
                    unCheckList.add(list[i])
            }
        }
        // The check flags on the people shown are brought in line with the search result, so the
        // list matches the picks.
        userData.forEach { user ->
            checkList.forEach {
                if (user.id == it.id)
                    user.isCheck = true
            }
        }
        userData.forEach { user ->
            if (unCheckList.any { it.id == user.id })
                user.isCheck = false
        }
        // removeIf needs API 24, so older versions remove through an iterator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unCheckList.forEach { unCheckItem -> userTipData.removeIf { it.id == unCheckItem.id } }
        } else {
            unCheckList.forEach { unCheckItem ->
                val iterator = userTipData.iterator()
                while (iterator.hasNext()) {
                    if (unCheckItem.id == iterator.next().id) {
                        iterator.remove()
                    }
                }
            }
        }
        userAdapter.notifyDataSetChanged()
        // New picks are appended after unpicked ones are removed. Example: picks [u1, u2] and
        // result [u1 checked, u2 unchecked, u3 checked] give [u1, u3].
        userTipData.addAll(checkList)
        userTipAdapter.notifyDataSetChanged()
    }

    /**
     * Builds an organisation pick keyed by the organisation id, with isOrg true; a null pathName
     * becomes an empty string.
     */
    private fun onOrgSelected(data: OrgInfoDtoData) {
        toggleBean(
            CheckBean(
                data.id,
                true,
                data.name,
                data.pathName ?: "",
                ""
            )
        )
    }

    private fun selectUser(data: UserDtoData) {
        // The position marked ifMaster gives the job. If several are marked, the last one wins; if
        // none is marked, position is null.
        var jobData: PositionData? = null
        data.positions?.forEach {
            if (it.ifMaster) {
                jobData = it
            }
        }
        toggleBean(
            CheckBean(
                data.id, false, data.name ?: "", data.pathName ?: "", data.avatar,
                username = data.username ?: "",
                email = data.email,
                phone = data.phone,
                sex = data.sex,
                nation = data.nation,
                rank = data.rank,
                position = jobData?.job
            )
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The branch is chosen by resultCode, not requestCode, so the returning screen decides how
        // its data is read.
        if (resultCode == PageRequestCode.TOCHECKPEOPLE.resultCode || resultCode == PageRequestCode.TOSEARCH.resultCode) {
            // beans is a JSON list of CheckBean. In single-person mode it is passed straight back
            // as this screen's result instead of being merged.
            val list = Gson().fromJson<List<CheckBean>>(
                data?.getStringExtra("beans"), object : TypeToken<List<CheckBean>>() {}.type
            )
            if (activityState == ActivityState.PEOPLE && maxPeople == 1) {
                val intent = Intent()
                intent.putExtra("beans", Gson().toJson(list))
                setResult(RESULT_OK, intent)
                finish()
            } else {
                //回显使用
                if (list.isEmpty())
                    // An empty result leaves the picks unchanged.
                    return
                mergeSearchResult(list)
            }
        } else if (resultCode == PageRequestCode.TODEPARTMENT.resultCode) {
            // The department screen returns both its picks and the organisation to open.
            val department: OrgInfoDtoData? = data?.getParcelableExtra("orgData")
            mergeCheckedBeans(data?.getParcelableArrayListExtra("beans"))
            department?.run {
                loadGroup(this)
                rvGroupTip.visibility = View.VISIBLE
                // loadGroup's coroutine runs after these lines. The breadcrumb is first reset to
                // just this organisation; when the children load, updateGroupTip finds it and
                // keeps it as the only item.
                groupTipData.clear()
                updateGroupTip(this)
            }
        }
    }

    override fun onBackPressed() {
        // Hardware back follows the same path as the back icon: up one breadcrumb level, or return
        // the picks at the top.
        goBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        refreshReceiver?.let {
            unregisterReceiver(it)
        }
    }

    companion object {
        /**
         * Writes the extras read in setData, readShieldList and initPick; pickList and shieldList
         * are JSON strings.
         */
        fun start(context: Activity,
                  activityState: ActivityState,
                  requestCode: Int, pickList: String? = null,
                  shieldList: String? = null,
                  maxPeople: Int = Int.MAX_VALUE,
                  maxOrg: Int = Int.MAX_VALUE) {
            val intent = Intent(context, AddressBookActivity2::class.java)
            intent.putExtra("activityState", activityState)
            intent.putExtra("pickList", pickList)
            intent.putExtra("shieldList", shieldList)
            intent.putExtra("maxPeople", maxPeople)
            intent.putExtra("maxOrg", maxOrg)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * CHECK only browses and opens person details, while the other modes return picks. ORG keeps
     * the people list hidden when a node is opened. PEOPLE and ORG each have their own limit check
     * before search. ORG and MIXTURE set the third search flag.
     */
    enum class ActivityState {
        CHECK, MIXTURE, PEOPLE, ORG
    }

}

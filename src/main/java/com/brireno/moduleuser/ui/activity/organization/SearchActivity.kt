/*
 * Searches the local user database as the user types, and shows the matching people and child
 * organizations for selection or navigation. Text changes are debounced through handler into
 * getPeopleListDb, which loads users and orgs on the IO dispatcher. filterUsers and initGroup then
 * drop shielded ids, mark entries already in checkedBeans and feed the two RecyclerView adapters.
 * checkedBeans is the shared selection state: it is seeded from the "beans" extra, changed by
 * multi, singular and onCheck, and sent back as JSON or a parcelable list in the result Intent.
 * init must run before any search so the flags and shield list are set.
 */
package com.brireno.moduleuser.ui.activity.organization

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutRes
import app.resources.ViewIds
import app.user.enums.ContactRequestCode
import app.user.enums.PageRequestCode
import app.user.listener.GenericListener
import app.user.listener.SelectionListener
import com.google.gson.Gson
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.view.ClearEditText
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.data.bean.AddressBookIntentBean
import com.brireno.moduleuser.data.bean.UserDepartmentsData
import com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData
import com.brireno.moduleuser.data.bean.alluser.UserDtoData
import com.brireno.moduleuser.database.UserDatabaseHolder
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2.ActivityState
import com.brireno.moduleuser.ui.adapter.DepartmentAdapter2
import com.brireno.moduleuser.ui.adapter.OrgTreeAdapter
import com.brireno.moduleuser.ui.adapter.UserContactAdapter
import com.brireno.moduleuser.until.ContactUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchActivity : BaseActivity(), GenericListener<UserDtoData>, SelectionListener,
    OrgTreeAdapter.OnOrgCheckListener, CoroutineScope by MainScope() {

    companion object {
        /**
         * Plain launch with no activityState extra, so the cast in init throws, is caught and
         * logged, both lists stay visible and isOrg stays false.
         */
        fun start(
            context: Context,
            groupId: String,
            groupName: String,
            id: String?
        ) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("groupId", groupId)
            intent.putExtra("groupName", groupName)
            intent.putExtra("id",id)
            context.startActivity(intent)
        }

        /**
         * activityState decides which list init hides, and the caller receives one of the result
         * codes set in onRightBtnClicked, singular, onCheck or the org click.
         */
        fun startForResult(
            activity: BaseActivity,
            addressBookIntentBean: AddressBookIntentBean,
            requestCode: Int,
            activityState: ActivityState
        ) {

            val intent = Intent(activity, SearchActivity::class.java)
            intent.putExtra("groupId", addressBookIntentBean.groupId)
            intent.putExtra("groupName", addressBookIntentBean.groupName)
            intent.putExtra("type", addressBookIntentBean.type)
            intent.putExtra("shieldList", addressBookIntentBean.shieldList)
            intent.putExtra("isMultiple", addressBookIntentBean.isMultiple)
            intent.putExtra("isOrg", addressBookIntentBean.isOrg)
            intent.putExtra("beans", addressBookIntentBean.beans)
            intent.putExtra("activityState", activityState)

            activity.startActivityForResult(intent, requestCode)
        }

    }

    /**
     * Created by the first initAdapter call and reused afterwards; multi and singular dereference
     * it with !!, so they assume a search has already shown people.
     */
    var adapter: UserContactAdapter? = null
    /**
     * Created only when initGroup gets a non-empty org list; onCheck in multi-select mode
     * dereferences it with !!.
     */
    var groupAdapter: OrgTreeAdapter? = null

    /**
     * Breadcrumb adapter over departments; shows the path built from the intent extras and from
     * org clicks.
     */
    var departmentsAdapter: DepartmentAdapter2? = null
    private var isMultiple = false
    private var isOrg = false
    /**
     * Set only in PEOPLE mode, so that initGroup never makes the hidden org list visible again.
     */
    private var hideGroup = false
    /**
     * Read from the "type" extra; it gates loading of preselected beans and is passed on to
     * UserContactAdapter.
     */
    private var typeFlag = false
    /**
     * Ids excluded from both user and org results, parsed from JSON in init; null when the extra
     * is absent, which disables filtering.
     */
    private var shieldList: List<String>? = null

    /**
     * Starts as the raw "groupId" extra and is replaced by a single id on a breadcrumb or org
     * click.
     */
    private var groupId: String = ""

    /**
     * Breadcrumb entries; the same list object is handed to DepartmentAdapter2.
     */
    var departments: MutableList<UserDepartmentsData> = mutableListOf()


    /**
     * Selection sent back to the caller; filterUsers and initGroup read it to tick matching rows.
     */
    private val checkedBeans = arrayListOf<CheckBean>()

    /**
     * Debounce target: only what 0x01 triggers a search, with the keyword carried in obj as a
     * String.
     */
    private val handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            val keyword = msg.obj as String
            when (msg.what) {
                0x01 -> getPeopleListDb(keyword)
            }
            // Returning false lets the Handler's own handleMessage run too, and a plain Handler
            // leaves that empty.
            return false
        }
    })

    /**
     * 根据 显示的人员 返回的人员
     */
    private fun filterUsers(fullList: List<UserDtoData>): MutableList<UserDtoData> {

        // Returned page: shielded users removed, sorted by sourceCode and capped at 50.
        val recycledUsers = mutableListOf<UserDtoData>()

        //刷新一下-选中的
        for (checkedPeople in checkedBeans) {
            // Ticks the passed-in user objects themselves, so the adapter shows earlier selections
            // as checked.
            for (user in fullList) {
                if (checkedPeople.id == user.id) {
                    user.isCheck = true
                }
            }
        }

        // Users left after shielding; if shieldList is null or empty, every user is kept.
        val shieldFilterUsers = mutableListOf<UserDtoData>()

        //如果 要屏蔽的人员 集合为Null 或者为空 则选择到的全部选择
        if (shieldList == null || shieldList!!.isEmpty()) {
            shieldFilterUsers.addAll(fullList)
        } else {
            val userList = mutableListOf<UserDtoData>()
            for (user in fullList) {
                //如果 选中的列表里包含外部选择人员列表 则不进行添加。 即选中排除列表中的人员
                if (!shieldList!!.contains(user.id)) {
                    userList.add(user)
                }
            }

            shieldFilterUsers.addAll(userList)
        }

        // Sorting is skipped for zero or one element, which could not change order anyway.
        if (shieldFilterUsers.size > 1) {
            shieldFilterUsers.sortWith(SourceCodeComparator())
        }


        // For example, 120 users with 5 shielded leave 115, and only the first 50 by sourceCode
        // are returned.
        if (shieldFilterUsers.size > 50) {
            recycledUsers.addAll(shieldFilterUsers.subList(0, 50))
        } else {
            recycledUsers.addAll(shieldFilterUsers)
        }
        return recycledUsers
    }

    /**
     * The keyword is used as the department id for the user query and as the parent for the org
     * query. Both queries run on Dispatchers.IO, and the views are updated back on Main, people
     * first and then orgs.
     */
    private fun getPeopleListDb(keyword: String) {
        launch(Dispatchers.Main) {
            val userList = withContext(Dispatchers.IO) {
                return@withContext UserDatabaseHolder.getInstance(this@SearchActivity).userDao()
                    .getUsersByDeptId(keyword)
            }
            val recycledUsers = filterUsers(userList)

            val groupList = withContext(Dispatchers.IO) {
                return@withContext UserDatabaseHolder.getInstance(this@SearchActivity).orgInfoDao()
                    .getOrgInfosByParent(keyword)
            }.toMutableList()
            initAdapter(recycledUsers)

            // Orgs are ordered by their sort field before display; with one or none the sort is
            // skipped.
            if (groupList.size > 1) {
                groupList.sortWith(SortComparator())
            }

            initGroup(groupList)
        }
    }

    /**
     * Pairs ids and names by index: "10,20" with "Root>Sales" gives [(Root,10),(Sales,20)]. names
     * needs at least as many ">" parts as ids has "," parts; extra names are ignored.
     */
    private fun parseDepartments(
        groupId: String, groupName: String
    ): List<UserDepartmentsData> {
        val ids = groupId.split(",")
        val names = groupName.split(">")
        val data = arrayListOf<UserDepartmentsData>()
        for (i in ids.indices) {
            val dd = UserDepartmentsData(names[i], ids[i])
            data.add(dd)
        }
        return data
    }

    private fun initDepartments() {
        departmentsAdapter = DepartmentAdapter2(
            this,
            departments,
            object :
                DepartmentAdapter2.DepartmentClickListener {
                // Clicking a crumb makes it the current groupId and removes the crumbs after it.
                override fun onItemClick(data: UserDepartmentsData, position: Int) {
                    groupId = data.id
                    departmentsAdapter?.removeAfter(position)
                    departmentsAdapter?.notifyDataSetChanged()
                }
            }
        )
        val linearLayoutManager = LinearLayoutManager(this)
        // Horizontal layout, so the breadcrumb path scrolls sideways.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(ViewIds.userDepartmentRw).apply {
            layoutManager = linearLayoutManager
            adapter = departmentsAdapter
        }
    }

    /**
     * The field is made focusable and focused first, because showSoftInput acts on the view that
     * holds focus.
     */
    private fun showKeyboard(editText: EditText) {
        //设置可获得焦点
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        //请求获得焦点
        editText.requestFocus()
        //调用系统输入法
        val inputManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(editText, 0)
    }

    /**
     * Every touch-down anywhere hides the soft keyboard while a view has focus.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (currentFocus != null) {
                AppUtils.hideSoftInputFromWindow(this)
            }
        }

        // The event is still dispatched, so the touched view reacts normally.
        return super.dispatchTouchEvent(ev)
    }


    override fun getLayoutID(): Int = LayoutRes.activitySearch

    /**
     * Reads every extra and builds the UI; it runs before any debounced search can start, so
     * shieldList, checkedBeans and the flags are ready when filterUsers and initGroup use them.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun init() {

        try {
            val activityState = intent.getSerializableExtra("activityState") as ActivityState
            // ORG hides the people list, and PEOPLE hides the org list; in MIXTURE both stay
            // visible.
            if (activityState == ActivityState.ORG) {
                findViewById<RecyclerView>(ViewIds.searchPeople).visibility = View.GONE
            } else if (activityState == ActivityState.PEOPLE) {
                findViewById<RecyclerView>(ViewIds.userGroup).visibility = View.GONE
                hideGroup = true
            }

            // OrgTreeAdapter gets isOrg, which is true for ORG or MIXTURE.
            isOrg = activityState == ActivityState.ORG || activityState == ActivityState.MIXTURE
        } catch (e: Exception) {
            L.i(e.toString())
        }

        val groupIdStr = intent.getStringExtra("groupId")
        val groupName = intent.getStringExtra("groupName")
        //把组织list进行拆分

        departments.addAll(parseDepartments(groupIdStr, groupName))
        // groupId starts as the whole comma-separated extra, e.g. "10,20", until a click narrows
        // it to one id.
        groupId = intent.getStringExtra("groupId")

        isMultiple = intent.getBooleanExtra("isMultiple", false)

        typeFlag = intent.getBooleanExtra("type", typeFlag)

        val shieldListStr = intent.getStringExtra("shieldList")
        if (shieldListStr != null) {
            // JSON array of id strings, decoded with ShieldListType to keep its List<String> type.
            shieldList = Gson().fromJson(shieldListStr, ShieldListType().type)
        }

        // Preselected beans load only when typeFlag is set; an empty or missing extra keeps
        // checkedBeans empty.
        if (typeFlag) {
            val checkBeanList = intent.getStringExtra("beans")
            if (null != checkBeanList && checkBeanList.isNotEmpty()) {
                checkedBeans.clear()
                checkedBeans.addAll(Gson().fromJson(checkBeanList, CheckBeanListType().type))
            }
        }

        initDepartments()

        val titleBar = findViewById<TitleBar>(ViewIds.titleBar)
        titleBar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }

            // Returns the current checkedBeans as JSON with the TOSEARCH result code.
            override fun onRightBtnClicked() {

                val data = Intent()
                data.putExtra("beans", Gson().toJson(checkedBeans))

                setResult(PageRequestCode.TOSEARCH.resultCode, data)
                finish()
            }
        })

        // In multi-select with typeFlag, checkedBeans is reloaded from the same extra and the
        // title bar gets a subtitle.
        if (typeFlag && isMultiple) {
            //多选
            val checkBeanList = intent.getStringExtra("beans")
            if (null != checkBeanList && checkBeanList.isNotEmpty()) {
                checkedBeans.clear()
                checkedBeans.addAll(Gson().fromJson(checkBeanList, CheckBeanListType2().type))
            }

            titleBar.setSubTitle("确定")
        }

        val editText = findViewById<ClearEditText>(ViewIds.userEdit)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each change cancels the pending search; non-blank text schedules a new one 800 ms
            // later. Typing "ab" quickly therefore runs one search for "ab". Blank text only
            // cancels, so the last results stay on screen.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (handler.hasMessages(0x01)) {
                        handler.removeMessages(0x01)
                    }
                    if (s.trim().isNotEmpty()) {
                        val msg = Message()
                        msg.obj = s.toString()
                        msg.what = 0x01
                        handler.sendMessageDelayed(msg, 800)
                    }
                }
            }
        })


        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The search key only hides the keyboard and consumes the action; the search
                // itself comes from the text watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (currentFocus != null) {
                        AppUtils.hideSoftInputFromWindow(this@SearchActivity)
                    }
                    return true
                }
                return false
            }
        })


        // Runs last, after the text listeners are attached.
        showKeyboard(editText)
    }

    /**
     * The first result creates the adapter and attaches it; later results swap its data in place.
     */
    @SuppressLint("WrongConstant")
    fun initAdapter(list: MutableList<UserDtoData>) {
        if (adapter == null) {
            // The activity serves as both listener arguments, so row taps reach onclick and checks
            // reach multi or singular.
            adapter = UserContactAdapter(this, list, this, typeFlag, this, isMultiple)
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            findViewById<RecyclerView>(ViewIds.searchPeople).apply {
                this.layoutManager = layoutManager
                this.adapter = this@SearchActivity.adapter
            }
        } else {
            adapter?.replaceUsers(list)
            adapter?.notifyDataSetChanged()
        }
    }

    @SuppressLint("WrongConstant")
    fun initGroup(data: MutableList<OrgInfoDtoData>) {

        // Iterates a copy while removing from data, so removal during the loop does not disturb
        // the iteration.
        if (null != shieldList) {
            val filterData = mutableListOf<OrgInfoDtoData>()
            filterData.addAll(data)
            for (item in filterData) {
                for (shield in shieldList!!) {
                    if (item.id == shield) {
                        data.remove(item)
                    }
                }
            }
        }

        //刷新一下-选中的
        for (checkedGroupData in checkedBeans) {
            // Ticks orgs already in checkedBeans, mutating the list that is handed to the adapter.
            for (group in data) {
                if (checkedGroupData.id == group.id) {
                    group.isCheck = true
                }
            }
        }

        // An empty result hides the org list. A non-empty result makes it visible, except in
        // people-only mode, and the first one creates the adapter.
        if (data.isNotEmpty()) {
            if (!hideGroup) {
                findViewById<RecyclerView>(ViewIds.userGroup).visibility = View.VISIBLE
            }
            if (groupAdapter == null) {
                groupAdapter =
                    OrgTreeAdapter(
                        this,
                        data,
                        object :
                            OrgTreeAdapter.OnOrgItemClickListener {
                            override fun onOrgItemClick(
                                data: OrgInfoDtoData
                            ) {

                                // Opening an org adds it to the breadcrumb and returns it with the
                                // current beans as a parcelable list, under TODEPARTMENT.
                                val departmentData = UserDepartmentsData(data.name, data.id)
                                departmentsAdapter?.addItem(departmentData)
                                departmentsAdapter?.notifyDataSetChanged()
                                groupId = data.id

                                val activityResult = Intent()
                                activityResult.putExtra("orgData", data)
                                activityResult.putParcelableArrayListExtra("beans", checkedBeans)
                                setResult(
                                    PageRequestCode.TODEPARTMENT.resultCode,
                                    activityResult
                                )
                                finish()

                            }
                        },
                        this,
                        isOrg
                    )


                val layoutManager = LinearLayoutManager(this)
                layoutManager.orientation = LinearLayoutManager.VERTICAL
                findViewById<RecyclerView>(ViewIds.userGroup).apply {
                    this.layoutManager = layoutManager
                    this.adapter = this@SearchActivity.groupAdapter
                }
            } else {
                groupAdapter?.replaceData(data)
                groupAdapter?.notifyDataSetChanged()
            }
        } else {
            findViewById<RecyclerView>(ViewIds.userGroup).visibility = View.GONE
        }


    }

    /**
     * Multi-select toggle for the person at visible position p; it updates checkedBeans and
     * redraws from a copied list.
     */
    @SuppressLint("SetTextI18n")
    override fun multi(p: Int, isChecked: Boolean) {
        //多选

        val adapterList = mutableListOf<UserDtoData>()
        // Copies the visible list so the toggled flag can be pushed back through replaceUsers.
        val userList = adapter!!.getVisibleList()
        adapterList.addAll(userList)
        adapterList[p].isCheck = isChecked
        if (isChecked) {

            // A checked person is appended, with position.job as the fourth field.
            val checkedData = CheckBean(
                adapterList[p].id,
                false,
                adapterList[p].name ?: "",
                adapterList[p].position?.job ?: "",
                adapterList[p].avatar ?: "",
                username = adapterList[p].username ?: ""
            )

            checkedBeans.add(checkedData)


        } else {
            // The uncheck branch builds the fourth field from pathName, unlike the checked branch.
            val checkedData = CheckBean(
                adapterList[p].id,
                false,
                adapterList[p].name ?: "",
                adapterList[p].pathName ?: "",
                adapterList[p].avatar ?: "",
                username = adapterList[p].username ?: ""
            )

            // Any entry equal under CheckBean equality is removed, and the bean is appended again
            // with isCheck false, so the result can carry unchecked entries.
            checkedBeans.remove(checkedData)
            checkedData.isCheck = false
            checkedBeans.add(checkedData)
        }
        adapter!!.replaceUsers(adapterList)
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Org checkbox callback; p indexes groupAdapter.orgs.
     */
    override fun onCheck(bean: CheckBean, isChecked: Boolean, p: Int) {
        if (isChecked) {
            checkedBeans.add(bean)
        } else {
            checkedBeans.remove(bean)
            bean.isCheck = false
            checkedBeans.add(bean)
        }

        // Multi-select redraws the org list with position p toggled; groupAdapter must already
        // exist.
        if (isMultiple) {
            val adapterList = mutableListOf<OrgInfoDtoData>()
            val groupList = groupAdapter!!.orgs
            adapterList.addAll(groupList)
            adapterList[p].isCheck = isChecked
            groupAdapter!!.replaceData(adapterList)
            groupAdapter!!.notifyDataSetChanged()
        } else {
            // Single select sets the result but does not finish, so the caller only gets it when
            // the user leaves.
            val data = Intent()
            data.putExtra("beans", Gson().toJson(checkedBeans))
            setResult(PageRequestCode.TOCHECKPEOPLE.resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.hideSoftInputFromWindow(this)
        // Cancels the MainScope, stopping unfinished database coroutines before they touch views.
        cancel()
    }

    /**
     * Single select appends the tapped person, returns all of checkedBeans as JSON and closes.
     */
    override fun singular(p: Int, isChecked: Boolean) {
        //单选
        val userList = adapter!!.getVisibleList()
        val checkedData =
            CheckBean(
                userList[p].id,
                false,
                userList[p].name ?: "",
                userList[p].position?.job ?: "",
                userList[p].avatar ?: "",
                username = userList[p].username ?: ""
            )


        // Preloaded beans stay in the list, so the result can hold more than the one tapped
        // person.
        checkedBeans.add(checkedData)

        val data = Intent()
        data.putExtra("beans", Gson().toJson(checkedBeans))

        setResult(PageRequestCode.TOCHECKPEOPLE.resultCode, data)
        finish()
    }

    /**
     * Row actions: open the person's detail page by id, or place a call.
     */
    override fun onclick(data: UserDtoData, action: Int) {
        if (action == ContactRequestCode.GOPEOPLEDETIAL.code) {
            val intent =
                Intent(this, UserPeopleDetailActivity::class.java)
            intent.putExtra("id",data.id)
            startActivity(intent)

        } else if (action == ContactRequestCode.GOPHONE.code) {
            // Needs a non-null phone; the !! throws otherwise.
            ContactUtils.callPhone(data.phone!!, this)
        }
    }
}

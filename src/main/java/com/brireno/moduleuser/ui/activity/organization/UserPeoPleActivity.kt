/*
 * Drives an organization browser that lists the people and sub-departments of one department and,
 * depending on launch extras, lets the user pick people or departments. Launch extras become a
 * breadcrumb list in departments, and loadPeople fetches one department. It feeds the users
 * through initList into the letter-grouped people list (initAdapter) and the sub-departments into
 * initGroup. Opening a sub-department pushes a crumb, while back and crumb clicks reload an
 * earlier level. Every selection lives in checkedBeans, which the adapter callbacks, the search
 * result and CheckedPeopleHelper share, and which is returned as JSON under "beans" when picking
 * ends.
 */
package com.brireno.moduleuser.ui.activity.organization

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.bean.CheckBean
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.R
import com.brireno.moduleuser.constant.ActivityResultCode
import com.brireno.moduleuser.constant.ClickAction
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.AddressBookIntentBean
import com.brireno.moduleuser.data.bean.UserDepartmentsData
import com.brireno.moduleuser.data.bean.UserOrgsData
import com.brireno.moduleuser.data.bean.UserPeopleData
import com.brireno.moduleuser.data.bean.UserPeopleListData
import com.brireno.moduleuser.listener.OnCheckChangeListener
import com.brireno.moduleuser.listener.OnPeopleCheckListener
import com.brireno.moduleuser.ui.adapter.AddressBookAdapter
import com.brireno.moduleuser.ui.adapter.DepartmentsAdapter
import com.brireno.moduleuser.ui.adapter.PeopleAdapter
import com.brireno.moduleuser.until.CheckedPeopleHelper
import com.brireno.moduleuser.until.PhoneCaller
import com.brireno.moduleuser.until.PinyinHelper
import kotlinx.android.synthetic.main.user_activity_add_people.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.ArrayList

class UserPeoPleActivity : BaseActivity(), OnPeopleCheckListener<UserPeopleData>, OnCheckChangeListener, AddressBookAdapter.CheckListener, CoroutineScope by MainScope() {

    /**
     * When true, the "beans" extra preloads checkedBeans, and together with isMultiple it shows
     * the selection bar; it is also passed to PeopleAdapter.
     */
    var type: Boolean = false
    var adapter: PeopleAdapter? = null
    var groupAdapter: AddressBookAdapter? = null
    var isMultiple: Boolean = false//多选
    var departmentsAdapter: DepartmentsAdapter? = null
    var activity: ArrayList<BaseActivity>? = null
    private var checkedHelper: CheckedPeopleHelper? = null
    private var shieldList: List<String>? = null//过滤的id
    /**
     * Last list loaded by loadPeople after filtering and sorting; onActivityResult rebuilds the
     * people rows from it.
     */
    private var people: MutableList<UserPeopleData>? = null
    /**
     * FirstLetterProvider is built on this same object, so header names always come from its
     * current contents.
     */
    private val letterList = mutableListOf<UserPeopleData>()
    /**
     * Passed to AddressBookAdapter when that adapter is first created; defaults to true when the
     * extra is missing.
     */
    private var isOrg = true


    /**
     * Breadcrumb path from the launch department downward; the last entry is the department on
     * screen. The same list object is handed to DepartmentsAdapter.
     */
    var departments = mutableListOf<UserDepartmentsData>()//记录当前层级
    var groupId = ""
    /**
     * Being a val handed to CheckedPeopleHelper and serialized as the result, it is only ever
     * cleared and refilled in place.
     */
    private val checkedBeans = mutableListOf<CheckBean>()//记录选择的人员

    override fun getLayoutID(): Int = R.layout.user_activity_add_people

    override fun init() {
        // groupId and groupName carry parallel comma- and '>'-separated paths; see
        // buildDepartments.
        departments.addAll(buildDepartments(intent.getStringExtra("groupId"), intent.getStringExtra("groupName")))
        // The deepest crumb is the department loaded first; for ids "1,7" that is 7.
        groupId = departments[departments.size - 1].id
        loadPeople(groupId, "", departments[departments.size - 1].name)

        type = intent.getBooleanExtra("type", false)
        intent.getStringExtra("shieldList")?.let {
            // Ids in shieldList are removed from both the people and the department lists; without
            // the extra nothing is filtered.
            shieldList = Gson().fromJson(it, object : TypeToken<List<String>>() {}.type)
        }
        isMultiple = intent.getBooleanExtra("isMultiple", false)
        isOrg = intent.getBooleanExtra("isOrg", true)
        if (type) {
            val beans = intent.getStringExtra("beans")
            // Only a non-empty string replaces the selection, and with type false the extra is
            // ignored.
            if (beans != null && beans.isNotEmpty()) {
                checkedBeans.clear()
                checkedBeans.addAll(Gson().fromJson(beans, object : TypeToken<List<CheckBean>>() {}.type))
            }
        }

        // Tapping a crumb reloads that department and highlights it, leaving the departments list
        // itself unchanged.
        departmentsAdapter = DepartmentsAdapter(this, departments, object : DepartmentsAdapter.DepartmentsItemClickListener {
            override fun onItemClick(data: UserDepartmentsData, i: Int) {
                loadPeople(data.id, "", data.name)
                groupId = data.id
                departmentsAdapter?.setSelectPosition(i)
                departmentsAdapter?.notifyDataSetChanged()
            }
        })
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.user_department_rw).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.user_department_rw).adapter = departmentsAdapter

        // The selection bar appears only for multi-select picking. CheckedPeopleHelper is created
        // here only when there is a preloaded selection; otherwise multi, onCheck or
        // onActivityResult create it on first use.
        if (type && isMultiple) {
            peopleLl.visibility = View.VISIBLE
            if (!checkedBeans.isEmpty()) {
                checkedHelper = CheckedPeopleHelper(checkedBeans, peopleRv, this)
                checkedHelper?.init()
            }

            title_bar.setSubTitle("确定")
        }

        user_search_ll.setOnClickListener {
            launch {
                // 数据库未加载完成时不能搜索
                try {
                    // The search screen opens only when this call returns true for "isFinish"; if
                    // the call throws, the same waiting toast is shown.
                    if (d.d.a.a.a.d_4.a().a("isFinish", false)) {
                        search()
                    } else {
                        toast(this@UserPeoPleActivity, "请等待  目前数据库数据加载中")
                    }
                } catch (e: Exception) {
                    toast(this@UserPeoPleActivity, "请等待  目前数据库数据加载中")
                }
            }
        }

        title_bar.setOnTitleBarClickListener(object : TitleBar.OnTitleBarClickListener {
            override fun onLeftImageClicked() {
                // Both the back arrow and system back go through goBack, which climbs one level
                // before leaving.
                goBack()
            }

            override fun onRightImageClicked() {

            }

            override fun onRightBtnClicked() {
                // Returns the whole selection as JSON under "beans" with the TOCHECKPEOPLE result
                // code.
                val intent = Intent()
                intent.putExtra("beans", Gson().toJson(checkedBeans))
                setResult(ActivityResultCode.TOCHECKPEOPLE.resultCode, intent)
                finish()
            }

            override fun onRightImageClicked2() {

            }

            override fun onLeftSubImageClicked() {

            }

            override fun onLeftBtnClicked() {

            }
        })
    }

    @SuppressLint("WrongConstant")
    fun initAdapter(list: List<UserPeopleData>) {
        // Only the first call builds the sticky letter header. Its provider reads letterList,
        // which every call refills with the list passed in.
        letterList.clear()
        letterList.addAll(list)
        // Later calls reuse the existing adapter and decoration and only swap the rows.
        if (adapter == null) {
            val builder = com.gavin.com.library.StickyDecoration.Builder.init(FirstLetterProvider(letterList))
            builder.setGroupBackground(Color.parseColor("#F5F5F5"))//悬浮栏背景颜色
            builder.setGroupHeight(resources.getDimensionPixelSize(R.dimen.user_people_hight))  //悬浮栏高度
            builder.setDivideColor(Color.parseColor("#F5F5F5"))//悬浮栏分割线颜色
            builder.setDivideHeight(resources.getDimensionPixelSize(R.dimen.user_people_div_hight)) //悬浮栏分割线高度
            builder.setGroupTextColor(Color.parseColor("#8F8F8F"))//悬浮栏字体颜色
            builder.setGroupTextSize(resources.getDimensionPixelSize(R.dimen.user_people_div_text_size))//悬浮栏字体大小
            builder.setTextSideMargin(resources.getDimensionPixelSize(R.dimen.user_people_div_margin))//悬浮栏字体居左间距
            val decoration = builder.build()
            adapter = PeopleAdapter(this, list, this, type, this, isMultiple)
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            findViewById<RecyclerView>(R.id.user_people).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.user_people).addItemDecoration(decoration)
            findViewById<RecyclerView>(R.id.user_people).adapter = adapter
        } else {
            adapter?.refreshData(list)
            adapter?.notifyDataSetChanged()
        }
    }

    @SuppressLint("WrongConstant")
    fun initGroup(list: MutableList<UserOrgsData>, title: String) {
        // Removals happen on list while the loop walks the separate copy removeList, so the loop
        // is not disturbed.
        shieldList?.let {
            val removeList = ArrayList<UserOrgsData>()
            removeList.addAll(list)
            removeList.forEach { user ->
                it.forEach { id ->
                    if (user.id == id) {
                        list.remove(user)
                    }
                }
            }
        }//去掉过滤的部门
        // Sets check on departments whose id is already selected; departments not in checkedBeans
        // keep whatever check value the response carried.
        checkedBeans.forEach { check ->
            list.forEach { user ->
                if (check.id == user.id) {
                    user.check = true
                }
            }
        }//已选的设置选好的

        list.forEach {
            it.showImag = true
        }

        L.i("---groupAdapter ${Gson().toJson(list)}")
        if (groupAdapter == null) {
            L.i("---groupAdapter $isOrg")
            groupAdapter = AddressBookAdapter(this, list, object : AddressBookAdapter.OrgSelectListener {
                // Opening a sub-department pushes it as a new crumb, makes it current and loads
                // it; goBack pops it again.
                override fun onOrgSelected(data: UserOrgsData) {
                    val department = UserDepartmentsData(data.name, data.id)
                    departmentsAdapter?.addDepartment(department)
                    departmentsAdapter?.notifyDataSetChanged()
                    groupId = data.id
                    loadPeople(data.id, "", data.name)
                }
            }, this, isOrg)
            // On first build an empty title is skipped, while the refresh branch sets the title
            // even when it is empty.
            if (title.length > 0) {
                groupAdapter?.setTitle(title)
            }
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            findViewById<RecyclerView>(R.id.user_group).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.user_group).adapter = groupAdapter
        } else {
            groupAdapter?.setTitle(title)
            groupAdapter?.refreshData(list)
            groupAdapter?.notifyDataSetChanged()
        }
    }

    @SuppressLint("DefaultLocale")
    fun initList(list: List<UserPeopleData>?): MutableList<UserPeopleData> {
        // Null and empty input both give a new empty list.
        if (list == null || list.isEmpty()) {
            return mutableListOf()
        }
        // The copy is a new list but holds the same objects, so ischeck and firstletter are
        // written onto the caller's items too.
        val listCopy = ArrayList<UserPeopleData>()
        listCopy.addAll(list)
        listCopy.forEach {
            it.ischeck = 0
            // First character of the upper-cased pinyin of nick, so a pinyin of "li si" gives "L";
            // an empty pinyin makes substring throw.
            it.firstletter = PinyinHelper.getInstance().getPinyin(it.nick)
                    .toUpperCase()
                    .substring(0, 1)
        }
        shieldList?.let {
            // Shielded people are dropped from listCopy while the loop walks removeList, so
            // listCopy can shrink during it.
            val removeList = ArrayList<UserPeopleData>()
            removeList.addAll(listCopy)
            removeList.forEach { user ->
                it.forEach { id ->
                    if (user.id == id) {
                        listCopy.remove(user)
                    }
                }
            }
        }
        // ischeck was reset to 0 above; only selected items are set to 1.
        checkedBeans.forEach { check ->
            listCopy.forEach { user ->
                if (check.id == user.id) {
                    user.ischeck = 1
                }
            }
        }

        return listCopy
    }

    override fun onBackPressed() {
        goBack()
    }

    /**
     * In single-select mode the tapped person is appended to checkedBeans and the whole selection
     * is returned at once; the checked flag is not used.
     */
    override fun singular(position: Int, checked: Boolean) {
        val list = adapter?.getDataList()
        // Needs the adapter to exist; position indexes its current rows, and a null dept or
        // faceUrl is stored as an empty string.
        checkedBeans.add(CheckBean(list!![position].id, false, list[position].nick, list[position].dept
                ?: "", list[position].faceUrl ?: ""))
        val intent = Intent()
        intent.putExtra("beans", Gson().toJson(checkedBeans))
        setResult(ActivityResultCode.TOCHECKPEOPLE.resultCode, intent)
        finish()
    }

    @SuppressLint("SetTextI18n")
    override fun multi(position: Int, checked: Boolean) {
        // The helper is created lazily on the first toggle so the bar can show people picked on
        // this screen.
        if (checkedHelper == null) {
            checkedHelper = CheckedPeopleHelper(checkedBeans, peopleRv, this)
            checkedHelper?.init()
        }//init
        val listCopy: MutableList<UserPeopleData> = mutableListOf()
        // Works on a copy of the adapter's rows, then hands the copy back through refreshData.
        listCopy.addAll(adapter!!.getDataList())
        if (checked) {
            listCopy[position].ischeck = 1
            checkedBeans.add(CheckBean(listCopy[position].id, false, listCopy[position].nick,
                    listCopy[position].dept ?: "", listCopy[position].faceUrl ?: ""))
        } else {
            listCopy[position].ischeck = 0
            // Unchecking keeps every bean whose id differs, so all entries with that id are
            // dropped, and checkedBeans is refilled in place.
            val checkBeans = ArrayList<CheckBean>()
            checkBeans.addAll(checkedBeans)
            checkedBeans.clear()
            val removeList = ArrayList<CheckBean>()
            for (check in checkBeans) {
                if (check.id != listCopy[position].id) {
                    removeList.add(check)
                }
            }
            removeList.forEach {
                checkedBeans.add(it)
            }
        }
        adapter!!.refreshData(listCopy)
        adapter!!.notifyDataSetChanged()
        // Lets the selection bar redraw from the updated checkedBeans.
        checkedHelper?.refresh()
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles results from a nested picker or from SearchActivity started in search; both
        // carry "beans" JSON.
        if (resultCode == ActivityResultCode.TOCHECKPEOPLE.resultCode || resultCode == ActivityResultCode.TOSEARCH.resultCode) {
            val bean = Gson().fromJson<List<CheckBean>>(data?.getStringExtra("beans"), object : TypeToken<List<CheckBean>>() {}.type)
            // Single-select forwards the result straight to this screen's caller, using RESULT_OK
            // rather than the TOCHECKPEOPLE code.
            if (!isMultiple) {
                val intent = Intent()
                intent.putExtra("beans", Gson().toJson(bean))
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                // Multi-select adopts the returned list as the entire selection.
                checkedBeans.clear()
                checkedBeans.addAll(bean)
                if (checkedHelper == null) {
                    checkedHelper = CheckedPeopleHelper(checkedBeans, peopleRv, this)
                    checkedHelper?.init()
                } else {
                    checkedHelper?.refresh()
                }//重置  checkHelper 以及recyclerView
                // Rebuilding from people through initList resets every ischeck and then sets it
                // again from the new selection.
                initAdapter(this.initList(people))
            }
            L.i("--- bean --- ${bean.size}")
        }
    }

    override fun onCheck(bean: CheckBean, isChecked: Boolean, position: Int) {//部门的选择
        if (checkedHelper == null) {
            checkedHelper = CheckedPeopleHelper(checkedBeans, peopleRv, this)
            checkedHelper?.init()
        }
        groupAdapter?.notifyDataSetChanged()
        if (isChecked) {
            checkedBeans.add(bean)
        } else {
            // remove drops only the first element equal to bean, so the match depends on
            // CheckBean's equals.
            checkedBeans.remove(bean)
        }

        checkedHelper?.refresh()
    }


    override fun onclick(data: UserPeopleData, action: Int) {//相应点击事件
        // GOMSG is ignored here. GOPEOPLEDETIAL opens UserPeopleDetailActivity with the person's
        // id, GOPHONE dials, and any other code does nothing.
        if (ClickAction.GOMSG.code != action) {
            if (ClickAction.GOPEOPLEDETIAL.code == action) {
                val intent = Intent(this, UserPeopleDetailActivity::class.java)
                intent.putExtra("id", data.id)
                startActivity(intent)
            } else if (ClickAction.GOPHONE.code == action) {
                // Requires phone to be set; a null phone throws NullPointerException.
                val phone = data.phone!!
                PhoneCaller.call(phone, this)
            }
        }
    }

    private fun search() {
        // Sends the current path as comma-joined ids and '>'-joined names, plus the shield list,
        // the mode flags and the current selection as JSON. The picked result comes back through
        // onActivityResult.
        val intentBean = AddressBookIntentBean(departmentIds(departments), departmentPath(departments), Gson().toJson(shieldList), isMultiple, type, false, Gson().toJson(checkedBeans))
        SearchActivity.start(this, intentBean, ActivityResultCode.TOSEARCH.requestCode)
    }

    /**
     * Pairs the i-th comma-separated id with the i-th '>'-separated name, so ids "1,7" and names
     * "Head>Sales" give Head/1 and Sales/7. There must be at least as many names as ids or
     * indexing throws, and an empty id string still yields one crumb.
     */
    private fun buildDepartments(id: String, group: String): List<UserDepartmentsData> {
        val groupStrs = id.split(",")
        val departmentStrs = group.split(">")
        val departments = mutableListOf<UserDepartmentsData>()
        for (index in groupStrs.indices) {
            departments.add(UserDepartmentsData(departmentStrs[index], groupStrs[index]))
        }
        return departments
    }

    /**
     * Joins crumb ids with commas, reversing the id half of buildDepartments: ids 1 and 7 give
     * "1,7", and an empty list gives "".
     */
    private fun departmentIds(list: List<UserDepartmentsData>): String {
        var ids = ""
        for (index in list.indices) {
            if (index > 0) {
                ids += "," + list[index].id
            } else {
                ids = list[index].id
            }
        }
        return ids
    }

    /**
     * Joins crumb names with '>' in the same way, so Head and Sales give "Head>Sales".
     */
    private fun departmentPath(list: List<UserDepartmentsData>): String {
        var string = ""
        for (index in list.indices) {
            if (index > 0) {
                string += ">" + list[index].name
            } else {
                string = list[index].name
            }
        }
        return string
    }

    /**
     * With one crumb or none left the screen closes; otherwise the last crumb is dropped and its
     * parent is reloaded and highlighted.
     */
    private fun goBack() {
        if (departments.size <= 1) {
            finish()
        } else {
            departments.removeAt(departments.size - 1)
            loadPeople(departments[departments.size - 1].id, "", departments[departments.size - 1].name)
            groupId = departments[departments.size - 1].id
            departmentsAdapter?.setSelectPosition(departments.size - 1)
            departmentsAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Fetches the users and sub-departments of id, and every call here passes an empty transId.
     * The loading dialog is dismissed on both outcomes, and only code "0000" with a body updates
     * the lists.
     */
    private fun loadPeople(id: String, transId: String, title: String) {
        showLoadingDialog()
        val observable = UserDataManager.getInstance(this).getUserPeople(id, transId).compose(RxSchedulers.compose())
        val callBack = object : ResponseCallBack<ResponseModel<UserPeopleListData>>() {
            override fun failure(errorCode: Int, message: String) {
                dismissLoadingDialog()
            }

            override fun success(data: ResponseModel<UserPeopleListData>) {
                dismissLoadingDialog()
                if (TextUtils.equals(data.code, "0000")) {
                    val body = data.body
                    body?.let {
                        people = this@UserPeoPleActivity.initList(body.users)
                        people?.let {
                            // Sorting with FirstLetterComparator keeps rows of one letter together
                            // under their sticky header.
                            if (people!!.size > 1) {
                                people!!.sortWith(FirstLetterComparator())
                            }
                        }
                        initAdapter(this@UserPeoPleActivity.people
                                ?: mutableListOf())
                        L.i("---group ${body.orgs}")
                        // People and departments come from the same response, with the people list
                        // updated first.
                        this@UserPeoPleActivity.initGroup(body.orgs, title)
                    }
                } else {
                    toast(this@UserPeoPleActivity, "message ${data.message}")
                }
            }
        }
        observable.subscribeWith(callBack)
        addDisposable(callBack)
    }

    companion object {
        /**
         * Launches in browse mode: only groupId, groupName and isOrg are passed, so type,
         * isMultiple, the shield list and the preselection take their defaults.
         */
        fun start(context: Context, intentBean: AddressBookIntentBean) {
            val intent = Intent(context, UserPeoPleActivity::class.java)
            intent.putExtra("groupId", intentBean.groupId)
            intent.putExtra("groupName", intentBean.groupName)
            intent.putExtra("isOrg", intentBean.isOrg)
            context.startActivity(intent)
        }
    }
}

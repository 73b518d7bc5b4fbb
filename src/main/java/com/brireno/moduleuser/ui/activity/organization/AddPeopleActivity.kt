/*
 * Shows the user's organization path as a selectable list, lets the user pick people or
 * organizations, and returns the picks to the caller as JSON in the "beans" extra. Setup reads the
 * selection mode, shield ids and preselected beans from the intent, then loads organization info;
 * the response builds the list's entries and its adapter. The shared beans list is the working
 * selection: check callbacks add to or remove from it, and the chips view shows it. Drilling into
 * an organization, searching, or the picker opened at startup all return through onActivityResult,
 * which finishes this screen with the selection.
 */
package com.brireno.moduleuser.ui.activity.organization

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.bean.CheckBean
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.R
import com.brireno.moduleuser.constant.ActivityResultCode
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.AddressBookIntentBean
import com.brireno.moduleuser.data.bean.OrgInfoData
import com.brireno.moduleuser.data.bean.UserAddressData
import com.brireno.moduleuser.data.bean.UserOrgsData
import com.brireno.moduleuser.data.bean.UserPeopleData
import com.brireno.moduleuser.listener.OnCheckChangeListener
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2
import com.brireno.moduleuser.ui.adapter.AddressBookAdapter
import com.brireno.moduleuser.ui.adapter.PeopleAdapter
import com.brireno.moduleuser.until.CheckedPeopleHelper
import d.d.a.a.a
import kotlinx.android.synthetic.main.user_activity_add2.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class AddPeopleActivity : BaseActivity(), OnCheckChangeListener, AddressBookAdapter.CheckListener ,CoroutineScope by MainScope(){
    var adapter: AddressBookAdapter? = null
    var position: Int = 0
    var isMultiple: Boolean = false
    var ftadapter: PeopleAdapter? = null
    /**
     * Created lazily, only once beans has content. It is given the same beans list, so refresh
     * shows the current selection without any copying.
     */
    private var selectionManager: CheckedPeopleHelper? = null
    private var shieldEnabled = false
    /**
     * Ids of organizations to hide from the list; also passed on to child screens. Stays null
     * unless the "shield" extra was present.
     */
    private var shieldList: MutableList<String>? = null

    private var select: Boolean = false

    var list: List<UserAddressData> = ArrayList()

    /**
     * Working selection shared with the chips helper and the adapters. Serialized into every child
     * screen's intent and into the result.
     */
    private var beans: MutableList<CheckBean> = ArrayList()
    private var isOrg = true
    override fun getLayoutID(): Int {
        return R.layout.user_activity_add2
    }

    @SuppressLint("WrongConstant")
    override fun init() {
        // Opens the people picker before the extras below are read; its result reaches
        // onActivityResult under the TOCHECKPEOPLE request code.
        AddressBookActivity2.start(this, AddressBookActivity2.Type.PEOPLE, ActivityResultCode.TOCHECKPEOPLE.code, mode = 2)
        select = intent.getBooleanExtra("isSelect", false)
        isMultiple = intent.getBooleanExtra("isMultiple", false)
        isOrg = intent.getBooleanExtra("isOrg", true)
        shieldEnabled = intent.getBooleanExtra("isShield", false)
        val shieldStr = intent.getStringExtra("shield")
        if (shieldStr != null) {
            try {
                // The list is created before parsing, so malformed JSON leaves an empty list
                // rather than null.
                shieldList = ArrayList()
                shieldList?.let {
                    val tempList = Gson().fromJson<List<String>>(shieldStr, object : TypeToken<List<String>>(){}.type)
                    it.addAll(tempList)
                }
            } catch (ignore: Exception) {
            }
        }
        // Global shield ids are merged only when shieldList exists, that is only when the "shield"
        // extra was present.
        if (shieldEnabled) {
            AppUtils.shieldList?.let { list ->
                shieldList?.let {
                    it.addAll(list)
                }
            }
        }
        loadOrgInfo()

        if (isMultiple) {
            title_bar.setSubTitle("确定")
            peopleLl.visibility = View.VISIBLE
            val tempList = intent.getStringExtra("beans")
            if (tempList != null) {
                val list = Gson().fromJson<List<CheckBean>>(tempList, object : TypeToken<List<CheckBean>>(){}.type)
                beans.addAll(list)
                // If nothing was preselected, the helper is instead created by the first onCheck
                // call.
                if (selectionManager == null && beans.isNotEmpty()) {
                    selectionManager = CheckedPeopleHelper(beans, peopleRv, this)
                    selectionManager?.show()
                }
            }
        } else {
            peopleLl.visibility = View.GONE
        }
        user_search_ll.setOnClickListener {
            launch {
                // searching needs the local address book database to be fully loaded
                try {
                    // Search opens only when this call returns true; a false result and any
                    // exception both show the same wait toast.
                    if (a.d.a().a("isFinish", false)) {
                        startSearch()
                    } else {
                        toast("请等待  目前数据库数据加载中")
                    }
                } catch (ex: Exception) {
                    toast("请等待  目前数据库数据加载中")
                }
            }
        }
        title_bar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener(){
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }
            override fun onRightBtnClicked() {
                // Confirm returns people before organizations. An empty selection keeps the screen
                // open.
                if (beans.size > 0) {
                    val intent = Intent()
                    intent.putExtra("beans", Gson().toJson(sortBeans(beans)))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    toast("请先选择人员")
                }
            }
        })
    }

    private fun loadOrgInfo() {
        showLoadingDialog()
        // Non-"0000" codes and a null body only dismiss the dialog, leaving the list without an
        // adapter.
        val callBack = object : ResponseCallBack<ResponseModel<OrgInfoData>>() {
            override fun failure(code: Int, message: String) {
                dismissLoadingDialog()
                L.i("--- 获取组织架构失败 $code $message")
                toast("获取组织架构失败")
            }
            override fun success(data: ResponseModel<OrgInfoData>) {
                dismissLoadingDialog()
                if (data.code == "0000") {
                    data.body?.let {info ->
                        adapter = AddressBookAdapter(this@AddPeopleActivity, buildOrgList(info), object : AddressBookAdapter.OrgSelectListener {
                            override fun onOrgSelected(bean: UserOrgsData) {
                                launch {
                                    try {
                                        if (a.d.a().a("isFinish", false)) {
                                            goIntent(info.pathMap?.pathName, bean)
                                        } else {
                                            toast("请等待  目前数据库数据加载中")
                                        }
                                    } catch (ex: Exception) {
                                        toast("请等待  目前数据库数据加载中")
                                    }
                                }
                            }
                        }, this@AddPeopleActivity, select)
                        val manager = LinearLayoutManager(this@AddPeopleActivity)
                        manager.orientation = LinearLayoutManager.VERTICAL
                        user_treerecycle.layoutManager = manager
                        user_treerecycle.adapter = adapter
                    }
                }
            }
        }
        UserDataManager.getInstance(this).getOrgInfo()
            .compose(RxSchedulers.compose())
            .subscribe(callBack)
        // Registering the callback lets the base class dispose of the request together with the
        // screen.
        addDisposable(callBack)
    }

    @SuppressLint("SetTextI18n")
    override fun multi(position: Int, isChecked: Boolean) {
        val currentSet = mutableListOf<UserPeopleData>()
        // Works on a copy of the adapter data, then swaps it back into the adapter and redraws.
        currentSet.addAll(ftadapter!!.getData())
        if (isChecked) {
            currentSet[position].ischeck = 1
            beans.add(CheckBean(currentSet[position].id,false,currentSet[position].nick,currentSet[position].dept ?: "",currentSet[position].faceUrl ?: ""))
        } else {
            currentSet[position].ischeck = 0
            // Removal matches the freshly built CheckBean through its equals, so its fields must
            // equal those of the bean that was added.
            beans.remove(CheckBean(currentSet[position].id,false,currentSet[position].nick,currentSet[position].dept ?: "",currentSet[position].faceUrl ?: ""))
        }
        ftadapter!!.setData(currentSet)
        ftadapter!!.notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles both request paths and a plain RESULT_OK the same way; other result codes are
        // ignored.
        if (resultCode == ActivityResultCode.TOCHECKPEOPLE.code || resultCode == ActivityResultCode.TOSEARCH.code || resultCode == Activity.RESULT_OK) {
            val tempList = Gson().fromJson<MutableList<CheckBean>>(data?.getStringExtra("beans") ,object : TypeToken<MutableList<CheckBean>>(){}.type)
            // Single mode forwards the child's list unchanged and unsorted.
            if (!isMultiple) {
                val intent = Intent()
                intent.putExtra("beans", Gson().toJson(tempList))
                setResult(Activity.RESULT_OK, intent)
                finish()
                return
            }
            beans.clear()
            beans.addAll(tempList)
            // Sorts tempList in place; beans already holds a copy of its elements. The extra is
            // written onto this screen's own launch intent, which is then returned as the result.
            intent.putExtra("beans", Gson().toJson(sortBeans(tempList)))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onCheck(bean: CheckBean, checked: Boolean, index: Int) {
        if (selectionManager == null) {
            peopleLl.visibility = View.VISIBLE
            selectionManager = CheckedPeopleHelper(beans, peopleRv, this)
            selectionManager?.show()
        }
        // Redraws the list before the selection changes.
        adapter?.notifyDataSetChanged()
        if (checked) {
            beans.add(bean)
        } else {
            beans.remove(bean)
        }
        selectionManager?.refresh()

    }

    override fun singular(position: Int, isChecked: Boolean) {
        val currentSet = mutableListOf<UserPeopleData>()
        currentSet.addAll(ftadapter!!.getData())
        if (isChecked) {
            // Single choice: every row is unchecked before the chosen row is checked.
            currentSet.forEach { item ->
                item.ischeck = 0
            }
            currentSet[position].ischeck = 1
            beans.add(CheckBean(currentSet[position].id,false,currentSet[position].nick,currentSet[position].dept ?: "",currentSet[position].faceUrl ?: ""))
        } else {
            currentSet[position].ischeck = 0
            beans.remove(CheckBean(currentSet[position].id,false,currentSet[position].nick,currentSet[position].dept ?: "",currentSet[position].faceUrl ?: ""))
        }
        ftadapter!!.setData(currentSet)
        ftadapter!!.notifyDataSetChanged()
    }

    private fun buildOrgList(data: OrgInfoData): List<UserOrgsData> {
        val list = ArrayList<UserOrgsData>()
        // Root entry: buId joined with the second pathId segment. For buId "X" and pathId "A>B>C"
        // its id is "X,B". It has an empty departmentId and is never an organization pick.
        val defaultOrg = UserOrgsData(appendPath(data.pathMap?.pathId, data.buId).replace(">", ","),"组织架构",true,isOrg = false)
        if (data.pathMap?.pathName?.isNotEmpty() == true) {
            list.add(defaultOrg)
        }
        data.pathMap?.run {
            // For pathId "A>B>C" and pathName "P>Q>R": departId becomes "A,B," and the leaf entry
            // is id "C", name "R".
            val names = pathName.split(">")
            val ids = this.pathId.replace(">", ",").split(",")
            var departId = ""
            for ((index, value) in ids.withIndex()) {
                if (index < ids.size - 1) {
                    departId += "$value,"
                }
            }
            val org = UserOrgsData(ids[ids.size - 1],names[names.size - 1],true,departmentId = departId,isOrg = isOrg)
            // Skips the leaf when its id is empty or the literal "null", which an absent id can
            // produce once it is formatted into the path.
            if (org.id.isNotEmpty() && org.id != "null") {
                list.add(org)
            }
        }
        // drop the organizations that are on the shield list
        shieldList?.let {
            // Iterates a copy so that removing shielded entries from list does not disturb the
            // loop.
            ArrayList<UserOrgsData>().run {
                addAll(list)
                forEach { item ->
                    it.forEach { shield: String ->
                        if (item.id == shield) {
                            list.remove(item)
                        }
                    }
                }
            }
        }
        // Marks entries that are already selected so the adapter shows them checked.
        for (bean in beans) {
            list.forEach { t ->
                if (bean.id == t.id) {
                    t.check = true
                }
            }
        }
        Log.e("====",list.toString())
        return list
    }

    /**
     * Appends only the second ">" segment of pathId: ("A>B>C", "X") gives "X>B". A null pathId or
     * one with a single segment returns oriPath unchanged.
     */
    private fun appendPath(pathId: String?, oriPath: String) : String {
        var path = oriPath
        pathId?.let {
            val split = it.split(">")
            if (split.size >= 2) {
                path = "$path>${split[1]}"
            }
        }
        return path
    }

    /**
     * Stable partition: people keep their order ahead of organizations. The argument itself is
     * reordered, and the same list is returned.
     */
    private fun sortBeans(beans: MutableList<CheckBean>): List<CheckBean> {
        val users = ArrayList<CheckBean>()
        val orgs = ArrayList<CheckBean>()
        beans.forEach { bean ->
            if (!bean.isOrg) {
                users.add(bean)
            } else {
                orgs.add(bean)
            }
        }
        beans.clear()
        beans.addAll(users)
        beans.addAll(orgs)
        return beans
    }


    private fun goIntent(pathName: String?, bean: UserOrgsData) {
        // The root entry's path is the fixed root label plus pathName's second segment. Other
        // entries use pathName as is, and a null path falls back to the root label.
        val path = if (bean.name == "组织架构") {
            pathName?.let {
                return@let appendPath(it, "新希望集团")
            }
        } else {
            pathName
        }
        // Department id plus own id: "A,B," and "C" give "A,B,C". The root entry's empty
        // departmentId leaves its id "X,B" as is.
        val departId = if (bean.departmentId.isNotEmpty()) {
            "${bean.departmentId}${bean.id}"
        } else {
            bean.id
        }
        // An empty or missing shield list is sent as null rather than as "[]".
        val shield = shieldList?.let {
            if (it.isEmpty()) {
                return@let null
            } else {
                return@let Gson().toJson(it)

            }
        }
        val beansStr = if (beans.isNotEmpty()) Gson().toJson(beans) else null
        AddressBookActivity.start(this@AddPeopleActivity, AddressBookIntentBean(departId, path ?: "新希望集团",shield,isMultiple,select,isOrg, beansStr), ActivityResultCode.TOCHECKPEOPLE.code)
    }

    private fun startSearch() {
        // Search starts from a fixed id under the root title and carries the current shield list
        // and selection.
        val activityBean = AddressBookIntentBean("140dd49216866ff0cef2a8f44b49c789", "组织架构", Gson().toJson(shieldList), isMultiple, select, beans = Gson().toJson(beans))
        SearchActivity.start(this, activityBean, ActivityResultCode.TOSEARCH.code)
    }

    companion object
}

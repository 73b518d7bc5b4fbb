/*
 * Shows the organization tree of the address book. On start it requests organization info, and
 * when the response code is "0000" with a body it builds a two-entry list and binds it to the tree
 * RecyclerView through an AddressBookAdapter. Selecting an entry opens the people screen with that
 * entry's id and a path title built by appendSecondLevel. The search row opens SearchActivity only
 * after the "isFinish" check passes. People callbacks open detail pages or place calls.
 */
package com.brireno.moduleuser.ui.activity.organization

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.AddressBookIntentBean
import com.brireno.moduleuser.data.bean.OrgInfoData
import com.brireno.moduleuser.data.bean.UserOrgsData
import com.brireno.moduleuser.data.bean.UserPeopleData
import com.brireno.moduleuser.enums.ClickAction
import com.brireno.moduleuser.listener.OnPeopleCheckListener
import com.brireno.moduleuser.ui.adapter.AddressBookAdapter
import com.brireno.moduleuser.until.PhoneCaller
import d.d.a.a.a.d_4
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class UserAddressBookActivity : BaseActivity(),OnPeopleCheckListener<UserPeopleData>, CoroutineScope by MainScope() {

    /**
     * Receives the organization request, and both outcomes dismiss the loading dialog that
     * loadOrganizations showed.
     */
    internal inner class OrgInfoCallback : ResponseCallBack<ResponseModel<OrgInfoData>>() {

        override fun success(data: ResponseModel<OrgInfoData>) {
            dismissLoadingDialog()

            // Any other code, or a null body, leaves the tree empty and shows no message.
            if (data.code == "0000") {
                data.body?.let { orgInfo ->//组织架构信息

                    val treeAdapter = AddressBookAdapter(this@UserAddressBookActivity,
                            buildOrgList(orgInfo),
                            OrgSelectHandler(orgInfo),
                            null, false)
                    val orgLayoutManager = LinearLayoutManager(this@UserAddressBookActivity)
                    orgLayoutManager.orientation=LinearLayoutManager.VERTICAL
                    findViewById<RecyclerView>(R.id.user_treerecycle).layoutManager = orgLayoutManager
                    findViewById<RecyclerView>(R.id.user_treerecycle).adapter = treeAdapter

                }
            }

        }

        override fun failure(code: Int, message: String) {
            dismissLoadingDialog()
            toast(this@UserAddressBookActivity, "获取组织架构失败")
        }

        inner class OrgSelectHandler(private val data: OrgInfoData): AddressBookAdapter.OrgSelectListener {
            override fun onSelected(bean: UserOrgsData) {
                // The root entry gets "示例公司" joined to the second path segment, so pathName
                // "A>B>C" gives "示例公司>B". Other entries use the full path name, and a null path
                // becomes an empty title.
                val title = if (bean.name == "组织架构") {
                    appendSecondLevel(data.pathMap?.pathName, "示例公司")
                } else {
                    data.pathMap?.pathName
                }
                val orgBean = AddressBookIntentBean(bean.id, title ?: "", null, false, false, false)
               UserPeoPleActivity.start(this@UserAddressBookActivity,orgBean)
            }

        }
    }
    var adapter: AddressBookAdapter?=null

    override fun getLayoutID(): Int {
        return R.layout.user_activity_addressbook
    }

    /**
     * Builds the root entry and, when pathMap exists, the current-unit entry, with commas in place
     * of ">" in the ids. For example, pathId "1>2>3" and buId "9" give root id "9,2" and unit id
     * "1,2,3".
     */
    private fun buildOrgList(data: OrgInfoData): List<UserOrgsData> {
        val list = mutableListOf<UserOrgsData>()

        list.add(
            UserOrgsData(
                appendSecondLevel(data.pathMap?.pathId, data.buId?:"").replace(">", ","),
                "组织架构",
                true

            )
        )

        data.pathMap?.let { pathMap ->
            val nameList = pathMap.pathName.split(">")

            list.add(
                    UserOrgsData(
                            pathMap.pathId.replace(">", ","),
                            nameList[nameList.size - 1],
                            true
                    )
            )

        }
        return list
    }





    @SuppressLint("WrongConstant")
    override fun init() {
        loadOrganizations()
        // Tapping the left title image closes the screen.
        findViewById<TitleBar>(R.id.title_bar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }
        })
        findViewById<LinearLayout>(R.id.user_search_ll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {


                launch {

                    // search is only available once the local database has finished loading
                    try {    if(d_4.a().a("isFinish",false)){
                        openSearch()

                    }  else
                        toast(    this@UserAddressBookActivity, "请等待  目前数据库数据加载中")}catch (e:Exception){
                        toast(    this@UserAddressBookActivity, "请等待  目前数据库数据加载中")
                            }

                }




            }
        })
    }

    private fun openSearch() {
        SearchActivity.start(this@UserAddressBookActivity,"1105441814657167361","组织架构")
    }

    /**
     * The request runs through the project's Rx schedulers, and its disposable is handed to
     * addDisposable.
     */
    private fun loadOrganizations() {
        showLoadingDialog()
        UserDataManager.getInstance(this@UserAddressBookActivity)
                .getOrgInfo()
                .compose(RxSchedulers.compose())
                .subscribeWith(OrgInfoCallback())
                .also {
                    addDisposable(it)
                }
    }

    /**
     * Returns current, then ">" and the second segment of pathName when there are at least two
     * segments, and otherwise current alone. A null pathName also gives current. For example,
     * ("A>B>C", "X") gives "X>B" and ("A", "X") gives "X".
     */
    internal fun appendSecondLevel(pathName: String?, current: String): String {
        return pathName?.let {
            val list=it.split(">")
            if(list.size>=2){
                return "$current>${list[1]}"
            }
            return current
        }?:current
    }

    /**
     * type is matched against ClickAction ids. The detail screen receives the person's id under
     * the "id" extra, and the phone action passes the person's phone to PhoneCaller.
     */
    override fun onclick(data: UserPeopleData, type: Int) {
        when(type){

            ClickAction.GOMSG.id->{
            }
            ClickAction.GOPEOPLEDETIAL.id->{
                var intent=Intent(this,UserPeopleDetailActivity::class.java).putExtra("id", data.id)
                startActivity(intent)
            }
            ClickAction.GOPHONE.id->{  PhoneCaller.PhoneCallHelper.callPhone(data.phone!!,this) }

        }

    }
    open  fun onGroupClick(id:String){
    }
}

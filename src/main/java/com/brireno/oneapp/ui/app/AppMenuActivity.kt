/*
 * Shows the user's app menu as a five-column grid with a "常用应用" (common apps) section, then every
 * category with its apps, and lets the user drag common apps into a new order. Data is read from
 * the local database first and fetched from the network only when no cached app info exists. Both
 * paths feed buildMenuItems, which flattens the data into one list of header and app rows for
 * HomeMenuAdapter. Leaving edit mode posts the new order to the server and, on success, writes it
 * back into the cached app info. Coroutines run on a MainScope that is cancelled in onDestroy.
 */
package com.brireno.oneapp.ui.app

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.drag.ItemDragHelperCallback
import com.brireno.oneapp.R
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.AppCheckInfo
import com.brireno.oneapp.net.data.AppInfo
import com.brireno.oneapp.net.data.AppItem
import kotlinx.android.synthetic.main.activity_app_menu.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import kotlin.coroutines.CoroutineContext

class AppMenuActivity : BaseActivity(), CoroutineScope {
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Created in init, so any call that touches it must come after init.
     */
    private lateinit var menuAdapter: HomeMenuAdapter
    private var editMode = false
    private var hasEdit = false
    /**
     * Set by getAppsFromDB before either data path starts, and read by buildMenuItems to mark
     * checked apps.
     */
    private lateinit var checkList: List<AppCheckInfo>

    /**
     * 提交排序
     */
    private fun submitSort() {
        // The order of this list is the order the user dragged the items into, and it becomes the
        // new cached common list on success.
        val list = menuAdapter.getCommonItems()

        val jsonArray = JsonArray()
        list.forEach {
            val item = JsonObject()
            item.addProperty("appInfoId", it.id)
            // The sort value is the item's position, so for items A, B, C the payload is A→0, B→1,
            // C→2.
            item.addProperty("sort", list.indexOf(it))
            jsonArray.add(item)
        }

        showLoadingDialog()

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonArray.toString())
        val callback = SubmitCallback(list)
        DataManager.getInstance(this)
            .sortApps(body)
            .compose(RxSchedulers.compose())
            .subscribe(callback)
        addDisposable(callback)
    }

    override fun init() {
        val layoutManager = GridLayoutManager(this, 5)
        my_app_rv.layoutManager = layoutManager
        val callback = ItemDragHelperCallback()
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(my_app_rv)
        menuAdapter = HomeMenuAdapter(this, itemTouchHelper, ItemClickHandler())
        // Header rows span all 5 columns, so each section starts on its own line and app rows take
        // one cell each.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (menuAdapter.isHeaderPosition(position)) {
                    layoutManager.spanCount
                } else {
                    1
                }
            }
        }
        my_app_rv.adapter = menuAdapter

        title_bar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onRightBtnClicked() {
                super.onRightBtnClicked()
                // Tapping the right button toggles edit mode, and the sort is submitted only when
                // leaving it.
                editMode = !editMode
                menuAdapter.editMode = editMode
                if (editMode) {
                    title_bar.setSubTitle("完成")
                    title_bar.setLeftBtnText("取消")
                } else {
                    title_bar.setSubTitle("编辑")
                    title_bar.setLeftImageVisible()
                    submitSort()
                }
            }


            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                onBackPressed()
            }

            override fun onLeftBtnClicked() {
                super.onLeftBtnClicked()
                editMode = false
                menuAdapter.editMode = editMode
                title_bar.setLeftImageVisible()
                title_bar.setSubTitle("编辑")
                //还原列表
                getAppsFromDB()
            }
        })

        getAppsFromDB()
    }

    private fun getAppsFromDB() {
        launch {

            val list = withContext(Dispatchers.IO) {
                AppDatabaseHolder.getInstance(this@AppMenuActivity).appDao().getAll()
            }
            // Both queries finish before confirmData or fetchAppInfo runs, so checkList is always
            // set before buildMenuItems reads it.
            checkList = withContext(Dispatchers.IO) {
                AppDatabaseHolder.getInstance(this@AppMenuActivity).appCheckDao().getAll()
            }
            // Only the first cached row is used.
            if (!list.isNullOrEmpty()) {
                confirmData(list[0])
            } else {
                fetchAppInfo()
            }
        }
    }

    /**
     * 从网络拉取app
     */
    private fun fetchAppInfo() {
        val observer = object : ResponseCallBack<ResponseModel<AppInfo>>() {
            override fun success(data: ResponseModel<AppInfo>) {
                // Any other response code, and every failure, leaves the menu as it is.
                if (TextUtils.equals(data.code, "0000")) {
                    confirmData(data.body)
                }
            }

            override fun failure(code: Int, message: String) {

            }
        }
        DataManager.getInstance(this).getAppInfo()
            .compose(RxSchedulers.compose())
            .subscribe(observer)
        addDisposable(observer)
    }

    private fun confirmData(appInfo: AppInfo?) {
        launch {
            // Building the rows runs on the IO dispatcher, and only setData runs back on the main
            // thread.
            val items = withContext(Dispatchers.IO) {
                buildMenuItems(appInfo)
            }
            menuAdapter.setData(items)
        }
    }

    /**
     * Changes the AppItem objects it receives by setting showTag, type, categoryName and check.
     * Header rows carry -1, -2 and -3 as their last constructor argument. Common apps get type 0
     * and category apps get type 1. Apps whose ifDisplay is 0 are skipped.
     */
    fun buildMenuItems(appInfo: AppInfo?): List<AppItem> {
        val items = ArrayList<AppItem>()
        val header = AppItem("", "常用应用", "", 0, 0, null, "", "", "", 0, -1)
        items.add(header)
        appInfo?.own?.forEach {
            if (it.ifDisplay != 0) {
                it.showTag = TimeFomateUtils.isTimes(it.createDate, 15)
                it.type = 0
                items.add(it)
            }
        }
        items.add(AppItem("", "全部应用", "", 0, 0, null, "", "", "", 0, -2))
        appInfo?.all?.forEach {
            // Each category adds a header row whose name is the category name.
            items.add(AppItem(it.id, it.name, "", 0, 0, null, "", "", it.id, 0, -3))
            it.list?.forEach { item ->
                if (item.ifDisplay != 0) {
                    item.showTag =
                        TimeFomateUtils.isTimes(item.createDate, 15)
                    item.type = 1
                    item.categoryName = it.name
                    items.add(item)
                }
            }

            //去除常用应用
            var temp = ArrayList<AppItem>()
            // This pass runs after each category and drops type-1 rows whose id is also in own.
            // Type-0 rows are kept. For example, if own holds "a" and the category holds "a" and
            // "b", only "b" stays under that category header.
            items.forEach { item ->
                appInfo.own?.forEach { own ->
                    if (item.id == own.id && item.type == 1) {
                        temp.add(item)
                    }
                }
            }
            items.removeAll(temp)

        }

        // An item is marked checked when any check record for its id lists the current user.
        items.forEach{
            checkList.forEach { check ->
                if(check.appId == it.id && check.peopleIds.contains(UserHelper.getInstance().userId)){
                    it.check = true
                }
            }
        }

        return items
    }

    override fun onBackPressed() {
        // RESULT_OK is returned on every back press, whether or not anything was edited.
        setResult(Activity.RESULT_OK, Intent())
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels running database coroutines so they do not touch the activity after it is
        // destroyed.
        cancel()
    }

    override fun getLayoutID() = R.layout.activity_app_menu

    /**
     * Holds the submitted list so that, once the server accepts it, the list replaces own in the
     * cached app info.
     */
    inner class SubmitCallback(private var list: ArrayList<AppItem>) : ResponseCallBack<ResponseModelUnit>() {
        override fun success(data: ResponseModelUnit) {
            if (TextUtils.equals(data.code, "0000")) {
                launch {
                    withContext(Dispatchers.IO) {
                        val app =
                            AppDatabaseHolder.getInstance(this@AppMenuActivity).appDao().getAll()
                        // All rows are deleted and only the first row is inserted again, with its
                        // own list replaced. If the table was empty, nothing is inserted.
                        AppDatabaseHolder.getInstance(this@AppMenuActivity).appDao().deleteAll()
                        app?.takeIf { it.isNotEmpty() }?.let {
                            val info = it[0]
                            info.own = list
                            AppDatabaseHolder.getInstance(this@AppMenuActivity).appDao().insert(info)
                        }
                    }

                    toast("数据提交成功")
                    hasEdit = true

                }

            } else {
                toast("数据提交失败")
            }

            // This runs right after launch returns, without waiting for the database write or the
            // success toast.
            dismissLoadingDialog()
        }

        override fun failure(code: Int, message: String) {
            toast("数据提交失败")
            dismissLoadingDialog()
        }
    }

    /**
     * Records that the current user picked an app by adding their user id to that app's check
     * record, and creates the record when none exists.
     */
    inner class ItemClickHandler : HomeMenuAdapter.OnAppItemSelectListener {
        override fun onItemSelected(appItem: AppItem) {
            launch{
                try{
                    withContext(Dispatchers.IO) {
                        val dao = AppDatabaseHolder.getInstance(this@AppMenuActivity).appCheckDao()
                        val check = dao.findByKey(appItem.id)
                        if(check != null){
                            check.peopleIds.add(UserHelper.getInstance().userId)
                            dao.update(check)
                        }else{
                            val temp = AppCheckInfo(appItem.id)
                            temp.peopleIds.add(UserHelper.getInstance().userId)
                            dao.insert(temp)
                        }
                    }
                }catch (ignore : Exception){

                }
            }

            // Runs at once, without waiting for the launched write to finish.
            menuAdapter.notifyDataSetChanged()
        }

    }
}

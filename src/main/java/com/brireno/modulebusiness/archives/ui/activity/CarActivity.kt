/*
 * Shows a paged list of car archive records and lets the user pick items either to borrow or, in
 * edit mode, to delete. Adapter check events and the select-all icon fill borrowList or
 * deleteList, and updateSubmitButton then redraws the button count and the select-all icon from
 * those lists. The submit button either posts the delete ids to the server or turns borrowList
 * into a borrowing request and opens BorrowingActivity. Pull-to-refresh and load-more share pageNo
 * and loadCarList, and a detail screen can remove a row through its result.
 */
package com.brireno.modulebusiness.archives.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonArray
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.adapter.BaseRecycleAdapter
import com.brireno.modulebusiness.R
import com.brireno.modulebusiness.archives.BorrowingHelper
import com.brireno.modulebusiness.archives.net.BusinessDataManager
import com.brireno.modulebusiness.archives.net.data.CarDetailData
import com.brireno.modulebusiness.archives.ui.adapter.CarArchiveAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.archive_activity_list.*
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody

class CarActivity:BaseActivity() {
    /**
     * Zero-based page index sent to getBorrowCarList; refresh resets it to 0 and each load-more
     * adds one.
     */
    private var pageNo = 0

    private var adapter: CarArchiveAdapter? = null
    /**
     * False means borrow selection and true means delete selection; it chooses which list checks
     * go into and what the submit button does.
     */
    private var editMode = false
    private var borrowingHelper: BorrowingHelper? = null

    private var allSelected = false
    /**
     * The two selections are kept apart and are not cleared when the mode toggles, so switching
     * back shows the earlier count.
     */
    private var deleteList = arrayListOf<CarDetailData>()
    private var borrowList = arrayListOf<CarDetailData>()
    // Registered with the screen, before it starts; each openDetail sets the callback it wants.
    private var detailCallback: ActivityResultCallback<ActivityResult>? = null
    /**
     * Results go to whichever callback openDetail set last; while it is null, results are dropped.
     */
    private val detailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { detailCallback?.onActivityResult(it) }

    override fun getLayoutID(): Int = R.layout.archive_activity_list

    override fun init() {
        titleBar.setOnTitleBarClickListener(object :TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }

            override fun onRightBtnClicked() {

                // The branch returns the new mode, so leaving edit mode restores the borrow
                // styling and entering it shows the delete styling and count.
                editMode = if(editMode){
                    titleBar.setSubTitle("编辑")
                    submitBt.text = "发起借阅(${borrowList.size})"
                    submitBt.setBackgroundResource(R.drawable.bg_btn)
                    submitBt.setTextColor(ContextCompat.getColor(this@CarActivity, R.color.text_color_red))
                    false
                }else{
                    titleBar.setSubTitle("取消")
                    submitBt.setBackgroundResource(R.drawable.bg_red_btn)
                    submitBt.setTextColor(Color.parseColor("#D85E5E"))
                    submitBt.text = "删除(${deleteList.size})"
                    true
                }

                adapter?.setDeleteMode(editMode)
                updateSubmitButton(editMode)
            }
        })

        ivChecked.setOnClickListenerWithTrigger {
            allSelected = !allSelected

            // Select-all only acts on the list of the current mode and rebuilds it from scratch.
            val list = if(editMode) deleteList else borrowList

            list.clear()
            // selectAvailable is called even when deselecting, but its result is only kept when
            // selecting all; updateSubmitButton may then turn allSelected back off.
            val temp = adapter?.selectAvailable(allSelected)?: arrayListOf()

            if(allSelected){
                list.addAll(temp)
            }

            updateSubmitButton(editMode)
        }

        submitBt.setOnClickListenerWithTrigger {
            if(editMode){
                deleteCar()
            }else{
                // The helper is created on the first borrow submit and reused after that.
                if(null == borrowingHelper){
                    borrowingHelper = BorrowingHelper(this)
                }
                borrowingHelper?.prepare {
                    val list = borrowingHelper?.toBorrowingList(borrowList)
                    // A null or empty converted list shows a toast, and the screen stays open.
                    if(list.isNullOrEmpty()){
                        toast("请选择档案")
                    }else{
                        BorrowingActivity.launch(this,list)
                        finish()
                    }
                }
            }
        }

        smartLayout.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNo++
                loadCarList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo = 0
                refreshLayout.setEnableLoadMore(true)
                loadCarList()
            }

        })

        adapter = CarArchiveAdapter(this,arrayListOf())
        adapter?.setCheckListener(object :CarArchiveAdapter.OnItemCheckListener{
            override fun onCheckChanged(editMode:Boolean, data: CarDetailData, position: Int, isChecked: Boolean) {
                // The editMode passed in by the adapter picks the list, not this activity's field.
                val list = if(editMode) deleteList else borrowList
                if(isChecked){
                    list.add(data)
                }else{
                    list.remove(data)
                }
                updateSubmitButton(editMode)
            }

        })
        adapter?.setListener1(object :BaseRecycleAdapter.ItemListener<CarDetailData>() {
            override fun onItemClick(position: Int, data: CarDetailData) {
                openDetail(position, data)
            }
        })

        carRv.layoutManager = LinearLayoutManager(this)
        carRv.adapter = adapter

        loadCarList()
    }

    private fun updateSubmitButton(isDelete:Boolean){
        submitBt.text = if(isDelete) "删除(${deleteList.size})" else "发起借阅(${borrowList.size})"

        // Select-all counts as on only when the mode's list is non-empty and its size equals the
        // adapter's selected item count. For example, 3 checked of 3 selected gives true, and 0 of
        // 0 gives false.
        allSelected = if(isDelete){
            deleteList.size == adapter?.getSelectedItems()?.size && deleteList.isNotEmpty()
        }else{
            borrowList.size == adapter?.getSelectedItems()?.size && borrowList.isNotEmpty()
        }

        if(allSelected){
            ivChecked.setImageResource(R.mipmap.icon_checked)
        }else{
            ivChecked.setImageResource(R.mipmap.icon_uncheck)
        }

    }

    /**
     * 删除档案
     */
    private fun deleteCar() {
        launch{
            try{
                // An empty selection returns before the loading dialog is shown, so nothing is
                // left to dismiss.
                if(deleteList.isEmpty()) return@launch
                showLoadingDialog();
                val idsJson = JsonArray()
                deleteList.forEach {
                    idsJson.add(it.id)
                }
                // The ids are sent as a bare JSON array body, one entry per selected item.
                val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), idsJson.toString())
                val result = BusinessDataManager.getManager(this@CarActivity).deleteBorrowCar(BusinessDataManager.getCommonParams(), body)
                dismissLoadingDialog()
                // Only on success are the rows removed locally and the delete selection reset.
                if(result.resBool){
                    adapter?.removeDatas(deleteList)
                    deleteList.clear()
                    updateSubmitButton(true)
                }else{
                    toast("删除失败")
                }
            }catch (e:Exception){
                dismissLoadingDialog()
                toast("删除失败")
            }
        }
    }

    /**
     * 获取车辆档案列表
     */
    private fun loadCarList() {
        launch{
             try {
                val result = BusinessDataManager.getManager(this@CarActivity).getBorrowCarList(BusinessDataManager.getCommonParams(),pageNo)
                 // Page count assumes 15 items per page and rounds up. For example, totalCount 31
                 // gives 31 / 15 + 1 = 3 pages.
                 val totalPage = if(result.totalCount % 15 > 0) result.totalCount / 15 + 1 else result.totalCount / 15
                 // The flag is true only while pages remain after this one. With 3 pages it is
                 // true at pageNo 1 (3 > 2) and false at pageNo 2.
                 smartLayout.finishLoadMoreOrRefresh(pageNo + 1, totalPage > pageNo + 1)
                 adapter?.upDateList(result.items)
                 updateSubmitButton(editMode)
            }catch (e:Exception){
                 // A failed load still ends the refresh or load-more, with the more-pages flag
                 // false.
                 smartLayout.finishLoadMoreOrRefresh(pageNo + 1, false)
            }
        }
    }

    private fun openDetail(position:Int,data: CarDetailData){
        val intent = Intent(this,ArchivesDetailActivity::class.java)
        // Missing table name or archive id are sent as empty strings.
        intent.putExtra("table",data.archTableName?:"")
        intent.putExtra("id",data.archiveId?:"")

        // Each open replaces the callback, so a result only affects the row whose detail was
        // opened last.
        detailCallback = object : ActivityResultCallback<ActivityResult>{
                override fun onActivityResult(result: ActivityResult) {
                    if(result.resultCode == Activity.RESULT_OK){
                        val intent = result.data
                        // The row is removed on RESULT_OK when the returned intent has "isCar"
                        // false or absent; a null intent makes the comparison false, so nothing is
                        // removed.
                        if(intent?.getBooleanExtra("isCar",false) == false){

                            adapter?.removeData(position,data)
                        }
                    }
                }

            }
        detailLauncher.launch(intent)
    }
}

/*
 * Shows one archive record, fetched by table name and id, and lets the user add it to or remove it
 * from the borrow car or start a borrow. getDetail runs on every onResume and stores the response;
 * its item1 map is converted to SourceData, which drives the car button label, the borrow checks
 * and the detail rows built by fillDetails. item2 feeds the borrow-history list, whose renewal
 * buttons are decided by initBorrowList. sourceData.isBorrowCar is the state shared by addCar and
 * removeCar. finishWithResult hands that state back to the caller as "isCar". Network calls run in
 * coroutines started with launch from the activity.
 */
package com.brireno.modulebusiness.archives.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.business.res.LayoutIds
import app.business.res.StringIds
import app.business.res.ViewIds
import app.archive.ArchiveField
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebusiness.archives.BorrowingHelper
import com.brireno.modulebusiness.archives.net.BusinessDataManager
import com.brireno.modulebusiness.archives.net.data.BorrowData
import com.brireno.modulebusiness.archives.net.data.BorrowingData
import com.brireno.modulebusiness.archives.net.data.DetailData
import com.brireno.modulebusiness.archives.net.data.FileData
import com.brireno.modulebusiness.archives.net.data.search.SourceData
import com.brireno.modulebusiness.archives.ui.adapter.BorrowListAdapter
import com.brireno.modulebusiness.archives.ui.adapter.FileAdapter
import com.brireno.modulerouter.provider.WebProvider
import kotlinx.android.synthetic.main.activity_archives_detail.*
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody

class ArchivesDetailActivity : BaseActivity() {

    /**
     * Latest server response. It is null until the first getDetail succeeds and is replaced on
     * every resume.
     */
    private var detailData: DetailData? = null
    private var borrowingHelper: BorrowingHelper? = null
    /**
     * item1 converted to SourceData. Every car and borrow action reads it, and it stays null when
     * the response has no item1.
     */
    private var sourceData: SourceData? = null
    /**
     * Set by fillDetails from the raw map. borrowFromList falls back to it when a history row has
     * no table name of its own. A missing key gives the text "null", because Kotlin's toString on
     * null returns that.
     */
    private var archTableName = ""
    private var tableName: String = ""
    private var archiveId: String = ""

    override fun getLayoutID(): Int = LayoutIds.activity_archives_detail

    override fun init() {

        titleBar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finishWithResult()
            }
        })

        // The extras must be stored here, before onResume passes them to getDetail; a missing
        // extra becomes an empty string.
        tableName = intent.getStringExtra("table") ?: ""
        archiveId = intent.getStringExtra("id") ?: ""

        carBt.setOnClickListenerWithTrigger {
            // Only an explicit false adds. A null sourceData (detail not loaded yet) goes to
            // removeCar, which stops at its empty-id check.
            if (sourceData?.isBorrowCar == false) {
                //未加入借阅车
                addCar()
            } else {
                //已加入查阅车
                removeCar()
            }
        }

        borrowButton.setOnClickListenerWithTrigger {
            if (detailData != null && sourceData != null) {
                // Physical ("实体") records must be shelved (ifInbound "1") and have a positive
                // entitynum, where null counts as 0. borrow() repeats these checks after
                // checkBorrow.
                if (sourceData?.carrier == "实体" && sourceData?.ifInbound != "1") {
                    toast(this, "该档案未上架")
                    return@setOnClickListenerWithTrigger
                }
                if (sourceData?.carrier == "实体" && (sourceData?.entitynum ?: 0) <= 0) {
                    toast(this, "该档案可借阅数量为0")
                    return@setOnClickListenerWithTrigger
                }
                // Created lazily on first use and shared with the borrow-history listener.
                if (borrowingHelper == null) {
                    borrowingHelper = BorrowingHelper(this)
                }
                // borrow() runs only if checkBorrow calls back.
                borrowingHelper?.checkBorrow {
                    borrow()
                }
            } else {
                toast(this, "未获取到该档案信息")
            }

        }

    }

    /**
     * Posts a one-item borrowCarDtos array. On success it flips isBorrowCar and the button text
     * locally without reloading, and the next onResume refreshes both from the server.
     */
    private fun addCar() {
        launch {

            val data = sourceData ?: return@launch

            // The number is required. sectName and archTypeName are left out when empty, while the
            // other fields are added as they are.
            if (data.number.isNullOrEmpty()) {
                toast(this@ArchivesDetailActivity, "该档案数据有误，无法加入借阅车，请联系系统管理员")
                return@launch
            }

            try {
                val jsonObject = JsonObject()

                val borrowData = JsonArray()

                val item = JsonObject()

                item.addProperty("archiveId", data.id)
                item.addProperty("number", data.number)
                item.addProperty("sectId", data.sectid)
                if (!data.sectname.isNullOrEmpty()) {
                    item.addProperty("sectName", data.sectname)
                }
                if (!data.archtypename.isNullOrEmpty()) {
                    item.addProperty("archTypeName", data.archtypename)
                }
                item.addProperty("archTypeId", data.archtypeid)
                item.addProperty("archTableName", data.archTableName)
                item.addProperty("name", data.name)

                borrowData.add(item)

                jsonObject.add("borrowCarDtos", borrowData)

                val requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())

                val result = BusinessDataManager.getManager(this@ArchivesDetailActivity)
                    .createBorrowCar(BusinessDataManager.getCommonParams(), requestBody)

                if (result.resBool) {
                    toast(this@ArchivesDetailActivity, "加入借阅车成功")
                    sourceData?.isBorrowCar = true
                    carBt.text = resources.getText(StringIds.car_remove)
                } else {
                    toast(this@ArchivesDetailActivity, "加入借阅车失败")
                }


            } catch (e: Exception) {
                toast(this@ArchivesDetailActivity, "加入借阅车失败")
            }
        }
    }

    /**
     * Deletes the car entry by the archive id behind a loading dialog. A rejected delete shows the
     * server's resStr.
     */
    private fun removeCar() {
        launch {
            if (sourceData?.id.isNullOrEmpty()) {
                toast(this@ArchivesDetailActivity, "档案数据错误")
                return@launch
            }
            try {
                showLoadingDialog()
                val delete = BusinessDataManager.getManager(this@ArchivesDetailActivity)
                    .deleteDetailBorrowCar(BusinessDataManager.getCommonParams(), sourceData?.id!!)
                // The dialog is dismissed on both the success path and the catch path, so it never
                // stays open.
                dismissLoadingDialog()
                if (delete.resBool) {
                    toast(this@ArchivesDetailActivity, "删除成功")
                    carBt.text = resources.getText(StringIds.car_add)
                    sourceData?.isBorrowCar = false
                } else {
                    toast(this@ArchivesDetailActivity, "删除失败,${delete.resStr}")
                }
            } catch (e: Exception) {
                dismissLoadingDialog()
                toast(this@ArchivesDetailActivity, "删除失败")
            }
        }
    }

    /**
     * The back key goes through finishWithResult so the caller receives the car state. Returning
     * true stops the default finish.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reloading on every resume refreshes the car state and the borrow list after returning from
     * BorrowingActivity or the file viewer.
     */
    override fun onResume() {
        super.onResume()
        getDetail(tableName, archiveId)
    }

    private fun getDetail(tableName: String, id: String) {
        launch {
            try {
                detailData = BusinessDataManager.getManager(this@ArchivesDetailActivity)
                    .getSearchDataDetail(BusinessDataManager.getCommonParams(), tableName, id)

                if (detailData?.item1 != null) {
                    // Round-tripping through JSON turns the generic map into SourceData.
                    // SourceDataTypeToken supplies the target type.
                    val json = Gson().toJson(detailData?.item1)
                    sourceData = Gson().fromJson(json, SourceDataTypeToken().type)

                    if (sourceData?.isBorrowCar == true) {
                        carBt.text = resources.getText(StringIds.car_remove)
                    } else {
                        carBt.text = resources.getText(StringIds.car_add)
                    }
                    // fillDetails gets the raw map, so fields that SourceData lacks can still be
                    // shown.
                    fillDetails(detailData?.item1!!)
                } else {
                    // Without item1, only the file section is hidden; the header and the car
                    // button keep their earlier values.
                    fileLl.visibility = View.GONE
                }

                // A missing or empty item2 hides the whole borrow section.
                if (detailData?.item2 != null && detailData!!.item2!!.isNotEmpty()) {
                    borrowRv.visibility = View.VISIBLE
                    val adapter =
                        BorrowListAdapter(this@ArchivesDetailActivity, initBorrowList(detailData!!.item2!!))
                    adapter.setListener(object : BorrowListAdapter.OnBorrowClickListener {
                        override fun onBorrowClick(data: BorrowData) {
                            if (borrowingHelper == null) {
                                borrowingHelper = BorrowingHelper(this@ArchivesDetailActivity)
                            }
                            // Borrowing from a history row is gated by checkBorrow, just like the
                            // main button.
                            borrowingHelper?.checkBorrow {
                                borrowFromList(data)
                            }
                        }

                    })
                    borrowRv.layoutManager = LinearLayoutManager(this@ArchivesDetailActivity)
                    borrowRv.adapter = adapter
                } else {
                    borrowLl.visibility = View.GONE
                }
            } catch (e: Exception) {
                L.e("--- $e")
            }
        }

    }

    /**
     * Builds one BorrowingData from a history row, taking carrier from sourceData and the table
     * name from archTableName when the row lacks them. It opens BorrowingActivity with flag true
     * and then finishes directly, so no "isCar" result is set.
     */
    private fun borrowFromList(item: BorrowData) {
        if (item.number.isNullOrEmpty()) {
            toast(this, "该档案数据有误，无法发起借阅，请联系系统管理员")
            return
        }

        val numStr: String? = item.brrowNum

        var num = 0

        if (!numStr.isNullOrEmpty()) {
            // Null or empty brrowNum gives 0. toInt throws NumberFormatException on non-numeric
            // text.
            num = numStr.toInt()
        }

        var carrier: String? = null

        carrier = if (item.carrier.isNullOrEmpty()) sourceData?.carrier else item.carrier

        var name: String? = null

        name = if (item.archTableName.isNullOrEmpty()) archTableName else item.archTableName

        // The parsed count num is passed in two positions. The shelve flag comes from the loaded
        // record's ifInbound, not from the row.
        val borrowingData = BorrowingData(
            item.id,
            item.sectId,
            item.sectName,
            name,
            item.archTypeId,
            item.archTypeName,
            item.archiveId,
            item.name,
            item.number,
            num,
            carrier,
            null,
            item.brrowe,
            item.brrows,
            0,
            num,
            null,
            null,
            null,
            sourceData?.ifInbound == "1",
            true
        )

        val list = arrayListOf(borrowingData)

        BorrowingActivity.launch(this, list, true)
        this.finish()
    }

    /**
     * For each top-level row (no parentBorrowId), it collects the renewals that point to it by id,
     * skipping failed ones ("借阅失败"). With no renewal, an active parent (借阅中 or 已超期) gets the
     * button. With one renewal, the button moves to the renewal if that renewal is active. With
     * two or more, neither parent nor the first two renewals get it. Example: parent A 借阅中 with
     * renewal B 已超期 gives A false and B true. The same list is returned, mutated, in its original
     * order.
     */
    private fun initBorrowList(data: ArrayList<BorrowData>): List<BorrowData> {
        data.forEach {
            if (it.parentBorrowId.isNullOrEmpty()) {
                val borrows = ArrayList<BorrowData>()
                data.forEach { borrow ->
                    if (borrow.parentBorrowId == it.id && borrow.borrowStatus != "借阅失败") {
                        borrows.add(borrow)
                    }
                }

                if (borrows.isEmpty() && (it.borrowStatus == "借阅中" || it.borrowStatus == "已超期")) {
                    //从来没有发起过续借
                    it.showButton = true
                } else if (borrows.size == 1) {
                    //已经发起过一次续借
                    it.showButton = false
                    if (borrows[0].borrowStatus == "借阅中" || borrows[0].borrowStatus == "已超期") {
                        borrows[0].showButton = true
                    }
                } else if (borrows.size >= 2) {
                    //已经发起过两次或两次续借
                    it.showButton = false
                    borrows[0].showButton = false
                    borrows[1].showButton = false
                }
            }
        }
        return data
    }

    /**
     * Checks sourceData again, because it may have been reloaded or be incomplete by the time
     * checkBorrow calls back. Builds a BorrowingData with a null id and entitynum as the count,
     * then opens BorrowingActivity with flag false. Unlike borrowFromList, this screen stays open.
     */
    private fun borrow() {

            try {
                if (sourceData == null || sourceData!!.number.isNullOrEmpty()) {
                    toast(this, "该档案数据有误，无法发起借阅，请联系系统管理员")
                    return
                }
                if (sourceData!!.carrier == "实体") {
                    if (sourceData!!.ifInbound != "1" || (sourceData!!.entitynum ?: 0) <= 0) {
                        // When both checks fail, the unshelved message wins over the zero-count
                        // one.
                        if (sourceData!!.ifInbound != "1") {
                            toast(this, "该档案未上架")
                        } else if ((sourceData!!.entitynum ?: 0) <= 0) {
                            toast(this, "该档案可借数量暂时为0")
                        }
                        return
                    }
                }

                val borrowingData = BorrowingData(
                    null,
                    sourceData!!.sectid,
                    sourceData!!.sectname,
                    sourceData!!.archTableName,
                    sourceData!!.archtypeid,
                    sourceData!!.archtypename,
                    sourceData!!.id,
                    sourceData!!.name,
                    sourceData!!.number,
                    sourceData!!.entitynum ?: 0,
                    sourceData!!.carrier,
                    isShelve = sourceData!!.ifInbound == "1"
                )
                val list = arrayListOf(borrowingData)
                BorrowingActivity.launch(this, list, false)
            } catch (e: Exception) {
                toast(this, "数据错误")
            }
    }

    /**
     * The header takes its title from the raw map, and its number, year and formatted createTime
     * from sourceData. Rows are then built in ArchiveField declaration order, only for keys whose
     * values are not null or empty.
     */
    @SuppressLint("SetTextI18n")
    private fun fillDetails(map: HashMap<String, Any?>) {
        // Cleared first because fillDetails runs on every resume; otherwise rows would pile up.
        detail_layout.removeAllViews()

        archTableName = map["archTableName"].toString()

        val createTime = TimeFomateUtils.stringToString(sourceData?.createTime)

        titleTv.text = map["name"] as CharSequence? ?: "--"
        numberTv.text = "档号：${sourceData?.number ?: "--"}"
        dateTv.text = "形成日期： $createTime"
        yearTv.text = "年度：${sourceData?.year ?: "--"}"

        val map1 = LinkedHashMap<String, Any?>()

        // map1 keeps the map's iteration order but drops null and empty-string values, so those
        // fields get no row.
        for (key in map) {
            if (key.value != "" && key.value != null) {
                map1[key.key] = key.value
            }
        }

        ArchiveField.values().forEach {
            if (map1.containsKey(it.key)) {
                var value = "归档中"
                // For these flags "0" becomes 否 and any other value becomes 是, so ifInbound "1"
                // shows 是.
                if (it.key == "ifDossiered" || it.key == "ifInbound") {
                    value = if (map1[it.key].toString() == "0") "否" else "是"
                } else if (it.key == "writtendate" || it.key == "reorganizedate" || it.key == "launchTime" || it.key == "archivedate") {
                    value = TimeFomateUtils.stringToString(map1[it.key].toString())
                } else if (it.key == "entrystate") {
                    // Status codes map to labels, for example "1" to 已归档 and "9" to 归档中. Unlisted
                    // codes show "--".
                    value = when (map1[it.key].toString()) {
                        "0" -> "待归档"
                        "1" -> "已归档"
                        "2" -> "待销毁"
                        "3" -> "已销毁"
                        "4" -> "已删除"
                        "5" -> "鉴定中"
                        "9" -> "归档中"
                        "10" -> "待延期"
                        "7" -> "销毁中"
                        else -> "--"
                    }
                } else if (it.key == "littleStatus") {
                    value = when (map1[it.key].toString()) {
                        "0" -> "正常"
                        "1" -> "归档中"
                        "2" -> "鉴定中"
                        "3" -> "销毁中"
                        "4" -> "转移中"
                        else -> "--"
                    }
                } else {
                    value = map1[it.key].toString()
                }
                addDetailRow(it.label, value)
            }
        }
        // The file list appears only when filenames and files are both non-empty and the same
        // size, because entries are paired by index.
        if (sourceData?.filenames.isNullOrEmpty() || sourceData?.files.isNullOrEmpty() || sourceData?.filenames?.size != sourceData?.files?.size) {
            fileLl.visibility = View.GONE
        } else {
            val list = ArrayList<FileData>()
            sourceData?.filenames?.forEachIndexed { index, item ->
                list.add(FileData(item.filename ?: "--", sourceData?.files!![index].fileid.toString()))
            }
            val adapter = FileAdapter(this, list)
            adapter.setItemClickListener(object : RcyclerViewAdapter.OnItemClickListener<FileData> {
                override fun onItemClicked(position: Int, t: FileData) {
                    checkFile(t)
                }
            })
            fileRv.layoutManager = LinearLayoutManager(this)
            fileRv.adapter = adapter
        }
    }

    private fun addDetailRow(labelText: String, value: String) {
        val inflater = LayoutInflater.from(this)

        // Inflated without attaching, so it picks up detail_layout's layout params, then added
        // explicitly below.
        val from = inflater.inflate(LayoutIds.item_detail_info, detail_layout, false)
        val label = from.findViewById<TextView>(ViewIds.titleTv)
        val tvValue = from.findViewById<TextView>(ViewIds.contentTv)

        label.text = labelText
        tvValue.text = value

        detail_layout.addView(from)
    }

    /**
     * Fetches a token for the current user's code. Only on success does it build a preview URL
     * carrying that token and the file's fileContent, then opens it through the WebProvider
     * obtained from ARouter. A null provider or any exception does nothing.
     */
    private fun checkFile(data: FileData) {
        launch {
            try {
                val result = BusinessDataManager.getManager(this@ArchivesDetailActivity)
                    .getTokenByUserAccount(UserHelper.getInstance().userCode)
                if (result.resBool) {
                    val url =
                        "http://docs.example:8000/jump.html?token=${result.resStr}&returnUrl=http://docs.example:8000/preview.html?fileid=${data.fileContent}"

                    val web = ARouter.getInstance().navigation(WebProvider::class.java)
                    web?.jumpToWeb(this@ArchivesDetailActivity,"文件",url)

                }
            } catch (e: Exception) {
            }
        }
    }

    companion object {

        /**
         * Plain start with no result. launchForResult is for callers that read "isCar".
         */
        @JvmStatic
        fun launch(context: Context, tabName: String, id: String) {
            val toList = Intent(context, ArchivesDetailActivity::class.java)
            toList.putExtra("table", tabName)
            toList.putExtra("id", id)
            context.startActivity(toList)
        }

        fun launchForResult(activity: Activity, tabName: String, id: String, requestCode: Int) {
            val toList = Intent(activity, ArchivesDetailActivity::class.java)
            toList.putExtra("table", tabName)
            toList.putExtra("id", id)
            activity.startActivityForResult(toList, requestCode)
        }
    }

    private fun finishWithResult() {
        val intent = Intent()
        // With no detail loaded, the extra carries null rather than false.
        intent.putExtra("isCar", sourceData?.isBorrowCar)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}

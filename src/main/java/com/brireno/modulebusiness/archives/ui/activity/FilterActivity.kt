/*
 * Collects archive search criteria from text fields, option pickers, date pickers and a sect tree
 * dialog, then either opens the search result screen with them or stores them as the one saved
 * filter. On start, init calls loadHistory, which reads the saved filter from the database and
 * fills the fields; that record stays in lastFilter so buildFilter can reuse its code. The sect
 * tree is fetched on demand into sectList and reused by showSectDialog, whose choice lands in
 * selectedSect. buildFilter reads the fields at the moment it is called, so search and save both
 * use what is on screen.
 */
package com.brireno.modulebusiness.archives.ui.activity

import android.app.DatePickerDialog
import android.widget.TextView
import app.res.ids.LayoutIds
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.PickUtils
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.db.DBUtil
import com.brireno.modulebase.utils.db.data.ArchivesFilterData
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebusiness.archives.constant.ArchivesOptions
import com.brireno.modulebusiness.archives.net.BusinessDataManager
import com.brireno.modulebusiness.archives.net.data.SectListData
import com.brireno.modulebusiness.archives.ui.SearchResultActivity
import com.brireno.modulebusiness.dialog.SectDialog
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_filter.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FilterActivity : BaseActivity() {

    /**
     * loadSectList fills this with one root node wrapping the fetched sects; until a fetch
     * succeeds it stays empty, and each tap on the type field fetches again.
     */
    private var sectList: MutableList<SectListData> = mutableListOf<SectListData>()
    /**
     * Saved filter read at start; buildFilter falls back to its code while the type field still
     * shows text and no sect has been chosen.
     */
    private var lastFilter: ArchivesFilterData? = null
    /**
     * Sect chosen in the dialog; a reset or an empty choice sets it back to null.
     */
    private var selectedSect: SectListData? = null

    override fun getLayoutID(): Int = LayoutIds.activityFilter

    override fun init() {
        // The read finishes asynchronously, so the fields are filled after the listeners below are
        // already set.
        loadHistory()

        titleBar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }
        })
        saveTv.setOnClickListenerWithTrigger {
            saveHistory(buildFilter())
        }

        archivesCarrierTv.setOnClickListenerWithTrigger {
            showOptionPicker(ArchivesOptions.carriers(), archivesCarrierTv, "载体形式")
        }

        archivesPeriodTv.setOnClickListenerWithTrigger {
            showOptionPicker(ArchivesOptions.periods(), archivesPeriodTv, "保管期限")
        }

        archivesTypeTv.setOnClickListenerWithTrigger {
            // An empty cache means no fetch has succeeded yet; loadSectList opens the dialog
            // itself once data arrives.
            if (sectList.isEmpty()) {
                loadSectList()
            } else {
                showSectDialog()
            }
        }

        searchButton.setOnClickListenerWithTrigger {
            val filter = buildFilter()
            SearchResultActivity.startByFilter(this, filter)
        }
        resetButton.setOnClickListenerWithTrigger {
            resetFields()
        }

        // The end date text is parsed in the same yyyy-MM-dd form the picker produces; a result of
        // 0 is taken as no end date, so the pick is kept unchecked. Otherwise a start later than
        // the end is refused with a toast and the field keeps its old text, while equal dates
        // pass.
        startDateTv.setOnClickListener {
            showDatePicker {
                val oldDate = endDateTv.text.toString()
                val oldMillis = TimeFomateUtils.stringToLong(oldDate, "yyyy-MM-dd")
                if (oldMillis == 0L) {
                    startDateTv.text = it
                } else {
                    val newMillis = TimeFomateUtils.stringToLong(it, "yyyy-MM-dd")
                    if (newMillis > oldMillis) {
                        toast(this, "开始时间不能大于结束时间")
                    } else {
                        startDateTv.text = it
                    }
                }
            }
        }

        // Mirror of the start date check: an end earlier than a set start is refused, and equal
        // dates pass.
        endDateTv.setOnClickListenerWithTrigger {
            showDatePicker {
                val oldDate = startDateTv.text.toString()
                val oldMillis = TimeFomateUtils.stringToLong(oldDate, "yyyy-MM-dd")
                if (oldMillis == 0L) {
                    endDateTv.text = it
                } else {
                    val newMillis = TimeFomateUtils.stringToLong(it, "yyyy-MM-dd")
                    if (newMillis < oldMillis) {
                        toast(this, "结束时间不能小于开始时间")
                    } else {
                        endDateTv.text = it
                    }
                }
            }
        }
    }

    /**
     * Date fields return to the year-month-day placeholder, not to empty text. Clearing the type
     * text and selectedSect together makes buildFilter send an empty code, although lastFilter
     * itself is kept.
     */
    private fun resetFields() {
        archivesTypeTv.text = ""
        selectedSect = null
        archivesNameTv.setText("")
        archivesNumTv.setText("")
        startDateTv.text = "年-月-日"
        endDateTv.text = "年-月-日"

        archivesCarrierTv.text = ""
        archivesPeriodTv.text = ""
    }

    private fun loadHistory() {
        // The database read runs on the IO dispatcher; fields are written only when a saved filter
        // exists, otherwise the layout text stays.
        launch {
            lastFilter = withContext(Dispatchers.IO) {
                DBUtil.getInstance(this@FilterActivity).filterDao().getArchivesFilterData()
            }
            lastFilter?.let {
                archivesTypeTv.text = it.typeName
                archivesNameTv.setText(it.name)
                archivesNumTv.setText(it.number)
                startDateTv.text = it.startTime
                endDateTv.text = it.endTime

                archivesCarrierTv.text = it.carrierName
                archivesPeriodTv.text = it.time
            }
        }
    }

    private fun loadSectList() {
        launch {
            try {
                showLoadingDialog()
                // The loading dialog is dismissed on success, on an empty result and on an
                // exception alike.
                val data = BusinessDataManager.getManager(this@FilterActivity).getSectList(mapOf("account" to "demo_user"))
                dismissLoadingDialog()
                // A null or empty list leaves sectList empty, so the next tap fetches again.
                if (data != null && data.isNotEmpty()) {
                    // The fetched list is shown under a single root node
                    val root =
                        SectListData("-1", "", 1.0, "", "", "", null, "0", "", ArrayList<SectListData>())
                    root.childrenSect?.addAll(data)
                    // The dialog is opened only after the cache is filled, so it shows the new
                    // root.
                    this@FilterActivity.sectList.add(root)
                    showSectDialog()
                } else {
                    toast(this@FilterActivity, "获取全宗列表失败,请重试")
                }
            } catch (e: Exception) {
                dismissLoadingDialog()
                toast(this@FilterActivity, "获取全宗列表失败,请重试")
            }
        }
    }

    private fun buildFilter(): ArchivesFilterData {
        val typeName = (archivesTypeTv.text ?: "").toString()
        val name = archivesNameTv.text.toString().trim()
        val number = archivesNumTv.text.toString().trim()
        val startTime = startDateTv.text.toString().trim()
        val endTime = endDateTv.text.toString().trim()
        val carrierName = archivesCarrierTv.text.toString().trim()
        val time = archivesPeriodTv.text.toString().trim()

        // The filter code comes from the selected sect, not from the field text. When no sect has
        // been chosen, the saved code is used while its type name is still shown, else it is empty.
        val code = selectedSect?.code ?: (if (typeName.isNotEmpty()) lastFilter?.code else null) ?: ""
        // carrierType is always sent empty; only the carrier's display name is kept.
        val filterData = ArchivesFilterData(
            typeName = typeName, code = code, name = name, number = number,
            startTime = startTime, endTime = endTime,
            carrierName = carrierName, carrierType = "", time = time
        )
        return filterData
    }

    private fun saveHistory(filter: ArchivesFilterData) {
        launch {
            try {
                // Only the latest filter is kept
                withContext(Dispatchers.IO) {
                    // Delete runs before insert in the same IO block, so a stored filter is
                    // replaced rather than added to; the success toast comes after both finish,
                    // and an exception from either gives the failure toast.
                    DBUtil.getInstance(this@FilterActivity).filterDao().deleteAll()
                    DBUtil.getInstance(this@FilterActivity).filterDao().insertData(filter)
                }
                toast(this@FilterActivity, "保存成功")
            } catch (e: Exception) {
                toast(this@FilterActivity, "保存失败")
            }
        }
    }

    private fun showDatePicker(block: (String) -> Unit) {
        // Opens on today's date; Calendar.MONTH is zero-based, the same as DatePickerDialog
        // expects, and DateSetListener adds one when formatting.
        val calendar: Calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog(this, DateSetListener(block), year, month, day)
        dialog.show()
    }

    private fun showOptionPicker(list: ArrayList<String>, view: TextView, title: String) {
        // The same list is given to OptionSelectListener, which indexes it to copy the chosen
        // entry into the target field.
        val pick = PickUtils.Builder(this)
            .setResourceId(LayoutIds.pickerLayout)
            .setTitle(title)
            .setOptionsItems(list)
            .setListener(OptionSelectListener(view, list))
            .create()
        pick.showPick()
    }

    private fun showSectDialog() {
        val builder = SectDialog.SectBuilder(this)
        builder.setListener(object : SectDialog.SelectListener {
            override fun onSelect(data: SectListData?) {
                // A null choice clears both the shown name and selectedSect.
                if (data == null) {
                    archivesTypeTv.text = ""
                    selectedSect = null
                    return
                }
                selectedSect = data
                // The chosen node's isCheck flag is cleared after the node is stored.
                selectedSect?.isCheck = false
                archivesTypeTv.text = data.name
            }
        })
        // The cached tree is passed each time, so reopening the dialog never fetches again.
        builder.setSectList(sectList)
        val dialog = builder.build()
        dialog.setFullScreenWidth()
        dialog.setAtBottom()
        dialog.show()
    }
}

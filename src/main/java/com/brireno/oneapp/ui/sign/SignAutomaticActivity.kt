/*
 * Shows the user's automatic sign-in time settings as a list and lets the user add, edit, delete
 * and switch each one on or off. The list lives in the SignInUntilV2 cache. loadData fetches it
 * from the server only when that cache is empty, then updateEmptyState picks between the empty
 * layout and the adapter. Adding and editing go through AddSignTimeActivity, and every returning
 * result runs loadData again. Toggles and deletes call DataManager through Rx, patch the cache on
 * success, and toggles also ask App's autoSign to refresh.
 */
package com.brireno.oneapp.ui.sign

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.dialog.ConfirmDialog
import com.brireno.moduleuser.data.bean.AutomaticData
import com.brireno.moduleuser.ui.views.RuleDialog
import com.brireno.moduleuser.until.SignInUntilV2
import com.brireno.oneapp.App
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.ui.adapter.AutomaticAdapter
import com.brireno.oneapp.ui.sign.listener.RemindActionListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody
import kotlin.coroutines.CoroutineContext

/**
 * Also a CoroutineScope whose context is scope's, so a bare launch inside this class runs on the
 * main dispatcher that MainScope uses.
 */
class SignAutomaticActivity : BaseActivity(), CoroutineScope {

    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun getLayoutID(): Int = R.layout.activity_sign


    /**
     * Stays null until initAdapter first gets a non-empty list; after that the same instance is
     * reused and only its data is replaced.
     */
    var adapter: AutomaticAdapter? = null

    /**
     * Built on the first showRuleDialog call and reused after that.
     */
    var ruleDialog: RuleDialog? = null

    private fun initAdapter(data: List<AutomaticData>) {
        // Later calls keep the existing adapter and refresh all of its data, so the RecyclerView
        // is wired only once.
        if (adapter != null) {
            adapter?.setData(data)
            adapter?.notifyDataSetChanged()
        } else {
            adapter = AutomaticAdapter(this, data, object : RemindActionListener<AutomaticData> {
                override fun onEditClicked(data: AutomaticData) {
                    val intent = Intent(this@SignAutomaticActivity, AddSignTimeActivity::class.java)
                    // The edited item is passed as a JSON string under "data". Request code 19
                    // marks an edit, while adding uses 17.
                    intent.putExtra("data", Gson().toJson(data))
                    this@SignAutomaticActivity.startActivityForResult(intent, 19)
                }

                override fun onDeleteClicked(data: AutomaticData) {
                    showDialog(data)
                }

                override fun onStateChanged(data: AutomaticData, state: Boolean, position: Int) {
                    updateEnable(data, state, position)
                }
            })

            val manager = LinearLayoutManager(this)
            manager.orientation = LinearLayoutManager.VERTICAL

            findViewById<RecyclerView>(ViewIds.recycle).apply {
                layoutManager = manager
                // Inside apply, the bare name adapter means the RecyclerView's property, so the
                // activity's field has to be qualified.
                adapter = this@SignAutomaticActivity.adapter
            }
        }
    }

    /**
     * Sends one item's enabled flag to the server and puts the switch at position back to !state
     * when the request fails or is rejected.
     */
    private fun updateEnable(bean: AutomaticData, state: Boolean, position: Int) {
        showLoadingDialog()
        val jsonObject = JsonObject()
        jsonObject.addProperty("id", bean.id)
        jsonObject.addProperty("beginTime", bean.beginTime)
        jsonObject.addProperty("endTime", bean.endTime)
        // The body uses the item's own enable field; the state argument is only used for the
        // rollback below.
        jsonObject.addProperty("enable", bean.enable)

        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            jsonObject.toString()
        )

        val request = DataManager.getInstance(this)
            .updateAutoSetting(body)
            .compose(RxSchedulers.compose())

        val callback = object : ResponseCallBack<ResponseModelUnit>() {
            override fun success(data: ResponseModelUnit) {
                dismissLoadingDialog()
                // "0000" is the only code treated as success; any other code goes to the rollback
                // branch.
                if (data.code == "0000") {
                    toast("修改成功")

                    // Copies the flag into every cached entry with the same id, so the next
                    // loadData shows it from the cache without fetching.
                    SignInUntilV2.getInstance(this@SignAutomaticActivity).automatics?.forEach {
                        if (it.id == bean.id) {
                            it.enable = bean.enable
                        }
                    }
                    App.getInstance().autoSign?.refresh()

                } else {
                    toast("修改失败")
                    // revert the switch to its previous state
                    adapter?.setItemEnable(position, !state)
                    adapter?.notifyItemChanged(position)
                }
            }

            override fun failure(code: Int, message: String) {
                dismissLoadingDialog()
                toast("修改失败")
                // A transport failure undoes the switch the same way as a rejected response.
                adapter?.setItemEnable(position, !state)
                adapter?.notifyItemChanged(position)
            }
        }

        request.subscribe(callback)
        addDisposable(callback)
    }

    private fun deleteItem(bean: AutomaticData) {

        val request = DataManager.getInstance(this)
            .deleteAutoSetting(bean.id)
            .compose(RxSchedulers.compose())

        val callback = object : ResponseCallBack<ResponseModelUnit>() {
            override fun failure(code: Int, message: String) {

            }

            override fun success(data: ResponseModelUnit) {
                if (data.code == "0000") {
                    toast("删除成功")
                    val collection =
                        SignInUntilV2.getInstance(this@SignAutomaticActivity).automatics
                    // If this removes the last cached item, loadData finds the cache empty and
                    // fetches from the server again, so the empty layout appears only if the
                    // server also returns nothing.
                    collection?.remove(bean)
                    loadData()
                } else {
                    toast("删除失败 ${data.message}")
                }
            }
        }

        request.subscribe(callback)
        addDisposable(callback)

    }

    /**
     * An empty or null list shows the empty layout and wires its add button. In that case the
     * adapter, if any, is emptied.
     */
    private fun updateEmptyState(autoSetData: List<AutomaticData>?) {

        if (autoSetData.isNullOrEmpty()) {
            findViewById<RelativeLayout>(ViewIds.emptyRl).visibility = View.VISIBLE
            adapter?.setData(emptyList())
            adapter?.notifyDataSetChanged()

            // This listener is set again each time the empty state is shown. Like the add text in
            // init, it opens AddSignTimeActivity with request code 17.
            findViewById<Button>(ViewIds.addBtn).setOnClickListenerWithTrigger {
                val intent = Intent(this, AddSignTimeActivity::class.java)
                startActivityForResult(intent, 17)
            }
        } else {
            findViewById<RelativeLayout>(ViewIds.emptyRl).visibility = View.GONE
            initAdapter(autoSetData)
        }
    }

    // Requests the settings from the server only when nothing is cached yet.
    private fun loadData() {
        // Runs on the main dispatcher, so the dialog and view calls after the suspending fetch
        // stay on the UI thread.
        launch {

            val status =
                SignInUntilV2.getInstance(this@SignAutomaticActivity).automatics

            if (status.isNullOrEmpty()) {

                showLoadingDialog()

                try {
                    val response =
                        DataManager.getInstance(this@SignAutomaticActivity).getAutoSettings()
                    // A response code other than "0000", or a thrown exception, leaves the cache
                    // null or empty, so updateEmptyState then shows the empty layout.
                    if (response.code == "0000") {
                        SignInUntilV2.getInstance(this@SignAutomaticActivity).automatics =
                            response.body
                    }
                } catch (e: Exception) {
                }

                // Reached on both paths because the try block catches every Exception.
                dismissLoadingDialog()
                updateEmptyState(SignInUntilV2.getInstance(this@SignAutomaticActivity).automatics)
            } else {
                updateEmptyState(SignInUntilV2.getInstance(this@SignAutomaticActivity).automatics)
            }
        }
    }

    override fun init() {
        findViewById<TitleBar>(ViewIds.titleBar).setOnTitleBarClickListener(object :
            TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }

            override fun onRightBtnClicked() {
                showRuleDialog()
            }
        })

        findViewById<TextView>(ViewIds.addTv).setOnClickListenerWithTrigger {
            val intent = Intent(this, AddSignTimeActivity::class.java)
            startActivityForResult(intent, 17)
        }

        findViewById<RecyclerView>(ViewIds.recycle).setNestedScrollingEnabled(false)
        // The first render comes after the title bar and add listeners are set.
        loadData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Branches on resultCode, not requestCode. Any other result, including a cancel, skips the
        // toast and refresh but still reaches loadData.
        if (resultCode == 18) {
            toast("保存成功")
            App.getInstance().autoSign?.refresh()
        } else if (resultCode == 19) {
            toast("修改成功")
            App.getInstance().autoSign?.refresh()
        }
        // Renders again from the cache and fetches only if the cache is empty.
        loadData()
    }


    fun showDialog(data: AutomaticData) {
        val builder = ConfirmDialog.ConfirmDialogBuilder(this)
        builder.setTitle("提示")
        builder.setSubTitle("是否要删除该条设置")

        // Only the confirm side starts the delete; no action is set for the cancel side here.
        builder.setOnRightAction(View.OnClickListener {
            deleteItem(data)
        })

        builder.setConfirmLabel("是")
        builder.setCancelLabel("否")

        builder.create().show()
    }

    fun showRuleDialog() {
        if (ruleDialog == null) {
            val build = RuleDialog.RuleDialogBuild(this)
            build.setContentText("设置自动签到以后，当您在您所设置的时间段内进入考勤范围，且在该时间段内没有签到记录时，星海将会自动帮您签到")
            build.setSubTitleText("自动签到规则说明")
            build.setTitleText("关于自动签到")
            ruleDialog = build.build()
        }
        ruleDialog?.show()
    }
}

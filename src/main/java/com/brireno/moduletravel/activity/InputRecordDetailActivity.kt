/*
 * Lists the maintenance log entries of one resource and lets the user append a new entry. start
 * puts the resource id into the "id" extra. init reads it, loads the existing entries and
 * restricts the input box. loadRecordDetail shows the entries in recordListView and remembers the
 * progress and progressCode of the last one. submit sends those two values with the trimmed text
 * as JSON, and on success clears the input and reloads, which refreshes both the list and the
 * remembered values.
 */
package com.brireno.moduletravel.activity

import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.moduletravel.R
import app.travel.adapter.InputRecordAdapter
import com.brireno.moduletravel.net.TravelDataManager
import com.brireno.moduletravel.net.data.resource.RecordData
import com.brireno.moduletravel.net.data.resource.RecordProgressData
import kotlinx.android.synthetic.main.travel_activity_input_detail_record.*
import okhttp3.MediaType
import okhttp3.RequestBody

class InputRecordDetailActivity : BaseActivity() {

    private var id: String? = null
    /**
     * progress and progressCode stay null until a load returns a non-empty list; submit then sends
     * empty strings for them.
     */
    private var progress: String? = null
    private var progressCode: String? = null

    companion object {
        fun start(context: Context, id: String) {
            val intent = Intent(context, InputRecordDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun getLayoutID(): Int = R.layout.travel_activity_input_detail_record

    override fun init() {
        id = intent.getStringExtra("id")
        findViewById<TitleBar>(R.id.title_bar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }
        })

        // Without an id nothing is loaded, though submit can still run with an empty resourceId.
        id?.let { loadRecordDetail(it) }

        findViewById<TextView>(R.id.tv_commit).setOnClickListenerWithTrigger {
            submit()
        }

        val editText = findViewById<EditText>(R.id.contentEv)
        // Assigning filters replaces any filters declared in the layout rather than adding to
        // them; the length filter caps input at 500 characters.
        editText.filters = arrayOf(EmojiExcludeFilter(), InputFilter.LengthFilter(500))
    }


    fun submit() {
        // Trimming makes whitespace-only input count as empty, so it is rejected with a toast
        // before any request.
        val content = findViewById<EditText>(R.id.contentEv).text.toString().trim()
        if (content.isEmpty()) {
            toast(this, "请填写资源维系日志")
            return
        }
        // Example body: {"resourceId":"r1","progress":"p","progressCode":"c","content":"text"}. A
        // null id or progress value becomes "".
        val body = JsonObject()
        body.addProperty("resourceId", id ?: "")
        body.addProperty("progress", progress ?: "")
        body.addProperty("progressCode", progressCode ?: "")
        body.addProperty("content", content)

        showLoadingDialog()

        // The charset in the media type makes the JSON string encode as UTF-8.
        val requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body.toString())
        val disposable = TravelDataManager.getInstance(this).saveRecord(requestBody)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<Any>>() {
                    override fun success(data: ResponseModel<Any>) {
                        dismissLoadingDialog()
                        // Acceptance needs both code "0000" and a true status; otherwise the
                        // server message is appended to the toast.
                        if (data.code == "0000" && data.status) {
                            toast(this@InputRecordDetailActivity, "提交成功")
                            this@InputRecordDetailActivity.findViewById<EditText>(R.id.contentEv).setText("")
                            // Reloading refreshes the list and the last progress values used by
                            // the next submit.
                            this@InputRecordDetailActivity.loadRecordDetail(this@InputRecordDetailActivity.id!!)
                        } else {
                            toast(this@InputRecordDetailActivity, "提交失败: ${data.message}")
                        }
                    }

                    // On failure only the dialog is closed; the typed text stays in the box.
                    override fun failure(errorCode: Int, message: String) {
                        dismissLoadingDialog()
                    }
                })
        addDisposable(disposable)
    }

    private fun loadRecordDetail(id: String) {
        showLoadingDialog()
        val disposable = TravelDataManager.getInstance(this).getRecordList(id)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<RecordData>>() {
                    override fun failure(errorCode: Int, message: String) {
                        dismissLoadingDialog()
                    }

                    override fun success(data: ResponseModel<RecordData>) {
                        dismissLoadingDialog()
                        if (data.code == "0000") {
                            data.body?.let {
                                // showProgress returns early on a null or empty list, so an
                                // earlier adapter stays in place.
                                showProgress(it.progressList)
                                if (!it.progressList.isNullOrEmpty()) {
                                    // Takes the last entry: with three entries the index is 2.
                                    progressCode = it.progressList!![it.progressList.size - 1].progressCode
                                    progress = it.progressList!![it.progressList.size - 1].progress
                                }
                            }
                        }
                    }
                })
        addDisposable(disposable)
    }

    private fun showProgress(list: List<RecordProgressData>?) {
        if (list.isNullOrEmpty())
            return
        val adapter = InputRecordAdapter(this, list)
        // Each load installs a fresh adapter on the list view.
        recordListView.setAdapter(adapter)
    }
}

/*
 * Shows the signed-in user's followed people and lets them add or remove follows. init wires the
 * controls and calls getData. A successful load refills attentions, and refreshList sorts it and
 * binds it to AttentionAdapter. The adapter reports row actions back through cancel and into.
 * Adding opens AddressBookActivity2 with the ids to leave out; the picked beans come back in
 * onActivityResult and pass to addAttentions, which posts them and reloads the list in one chain.
 * attentions is never reassigned: it is cleared and refilled in place, and the adapter is created
 * once and afterwards only notified.
 */
package com.brireno.moduleuser.ui.activity.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.AttentionData
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2
import com.brireno.moduleuser.ui.activity.schedule.UserScheduleActivity
import com.brireno.moduleuser.ui.adapter.AttentionAdapter
import com.brireno.moduleuser.until.PinyinHelper
import kotlinx.android.synthetic.main.activity_attention.*
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.ArrayList

class AttentionListActivity : BaseActivity(), AttentionAdapter.OnAttentionClickListener{

    /**
     * Stays null until the first non-empty list reaches refreshList, which creates it on demand;
     * notifyDataSetChanged calls go through ?. because of this.
     */
    private var adapter: AttentionAdapter? = null

    private val attentions: MutableList<AttentionData> =
        ArrayList()

    /**
     * Builds a JSON string array of every followed id plus the user's own id, e.g. follows a and b
     * give ["a","b",<own id>]. This is handed to the picker along with the other fixed arguments.
     */
    private val addPeopleClickListener = View.OnClickListener {
        val list: MutableList<String> =
            ArrayList()
        for (data in attentions) {
            list.add(data.id)
        }
        list.add(UserHelper.getInstance().userId)
        val json = Gson().toJson(list)

        AddressBookActivity2.start(
            this,
            AddressBookActivity2.ActivityState.PEOPLE,
            17,
            null,
            json,
            Int.MAX_VALUE,
            0
        )
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_attention
    }

    /**
     * Both left-side title bar callbacks close the screen, and both add controls share one
     * listener.
     */
    override fun init() {
        title_bar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }

            override fun onLeftBtnClicked() {
                finish()
            }
        })
        attention_add_btn.setOnClickListener(addPeopleClickListener)
        attention_list_add.setOnClickListener(addPeopleClickListener)
        getData()
    }

    /**
     * The loading dialog is dismissed on both success and failure. A code other than "0000" or a
     * null body leaves the list and views as they were.
     */
    private fun getData() {
        showLoadingDialog()
        val observable =
            UserDataManager.getInstance(this).getAttentionUsers().compose(RxSchedulers.compose())
        val subscriber = object :
            ResponseCallBack<ResponseModel<List<AttentionData>>>() {
            public override fun success(data: ResponseModel<List<AttentionData>>) {
                dismissLoadingDialog()
                if (data.code == "0000") {
                    val value = data.body
                    if (value != null) {
                        // Clearing before the empty check means an empty response also empties the
                        // local list. The adapter is not notified on that branch because its view
                        // is hidden.
                        attentions.clear()
                        if (value.isEmpty()) {
                            emptyRl.visibility = View.VISIBLE
                            contentRl.visibility = View.GONE
                        } else {
                            emptyRl.visibility = View.GONE
                            contentRl.visibility = View.VISIBLE
                            attentions.addAll(value)
                            refreshList()
                        }
                    }
                }
            }

            public override fun failure(
                errorCode: Int,
                errorMsg: String
            ) {
                dismissLoadingDialog()
                emptyRl.visibility = View.VISIBLE
                contentRl.visibility = View.GONE
            }
        }
        observable.subscribe(subscriber)
        addDisposable(subscriber)
    }

    /**
     * ids is changed in place while the loop walks the copy addIds, which avoids modifying the
     * list being iterated. For example, followed [a] and picked [a, c] post only
     * [{"collectId":"c","type":0}]. If every pick is already followed, an empty array is still
     * sent.
     */
    private fun addAttentions(ids: MutableList<String>) {
        var addIds = ArrayList<String>()
        addIds.addAll(ids)
        val array = JsonArray()
        // drop ids that are already followed
        for (data in attentions) {
            for (id in addIds) {
                if (data.id == id) {
                    ids.remove(id)
                }
            }
        }
        for (id in ids) {
            val data = JsonObject()
            data.addProperty("collectId", id)
            data.addProperty("type", 0)//0是人
            array.add(data)
        }
        L.i("--- $array")
        val requestBody: RequestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), array.toString())

        // Because of flatMap, the follow list is fetched only after the send emits, so the
        // subscriber receives the refreshed list rather than the send response. An error from
        // either request reaches failure, which only logs it.
        val afterSend =
            UserDataManager.getInstance(this).sendCollectMessage(requestBody).flatMap {
                UserDataManager.getInstance(this).getAttentionUsers()
            }.compose(RxSchedulers.compose())

        val subscriber = object : ResponseCallBack<ResponseModel<List<AttentionData>>>() {
            public override fun success(data: ResponseModel<List<AttentionData>>) {
                if (data.code == "0000") {
                    L.i("--- ${data.body}")
                    val value = data.body
                    if (value != null) {
                        attentions.clear()
                        if (value.isEmpty()) {
                            emptyRl.visibility = View.VISIBLE
                            contentRl.visibility = View.GONE
                        } else {
                            emptyRl.visibility = View.GONE
                            contentRl.visibility = View.VISIBLE
                            attentions.clear()
                            attentions.addAll(value)
                            refreshList()
                        }
                    }
                }
            }

            public override fun failure(
                errorCode: Int,
                errorMsg: String
            ) {
                L.i("--- addPeople $errorCode $errorMsg")
            }
        }

        afterSend.subscribe(subscriber)
        addDisposable(subscriber)
    }


    /**
     * The server call uses collectorId, while the local list drops the same bean object. Rows
     * change only after a "0000" reply.
     */
    private fun cancelAttention(bean: AttentionData) {
        showLoadingDialog()
        val observable =
            UserDataManager.getInstance(this).cancelCollection(bean.collectorId)
                .compose(RxSchedulers.compose())
        val subscriber = object : ResponseCallBack<ResponseModelUnit>() {
            public override fun success(data: ResponseModelUnit) {
                dismissLoadingDialog()
                if (data.code == "0000") {
                    toast(this@AttentionListActivity, "取消关注成功")
                    attentions.remove(bean)
                    // Removing the last entry switches to the empty layout instead of refreshing
                    // the hidden list.
                    if (attentions.isEmpty()) {
                        emptyRl.visibility = View.VISIBLE
                        contentRl.visibility = View.GONE
                    } else {
                        adapter?.notifyDataSetChanged()
                    }
                }
            }

            public override fun failure(
                errorCode: Int,
                errorMsg: String
            ) {
                dismissLoadingDialog()
            }
        }
        observable.subscribe(subscriber)
        addDisposable(subscriber)
    }

    /**
     * Missing first keys are filled from nick through PinyinHelper before sorting, so every entry
     * has a key before the adapter sees the list.
     */
    private fun refreshList() {
        for (data in attentions) {
            if (data.first.isNullOrEmpty()) {
                data.first = PinyinHelper.getInstance().toFirstLetter(data.nick)
            }
        }
        // Lists of zero or one entry are already in order, so the sort is skipped for them.
        if (attentions.size > 1) {
            attentions.sortWith(
                AttentionDataComparator()
            )
        }
        if (adapter == null) {
            adapter =
                AttentionAdapter(
                    this,
                    attentions,
                    this
                )
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = RecyclerView.VERTICAL
            attentionRv.layoutManager = layoutManager
            attentionRv.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * compareValues orders a null first before any non-null value and compares the others by
     * String natural order, which is case-sensitive. sortWith keeps equal keys in their received
     * order.
     */
    class AttentionDataComparator :Comparator<AttentionData> {
        override fun compare(o1: AttentionData, o2: AttentionData): Int {
            return compareValues(o1.first, o2.first)
        }

    }

    override fun cancel(bean: AttentionData) {
        cancelAttention(bean)
    }

    /**
     * Opens the schedule screen for the tapped person, passing the nick as "name" and the id as
     * "id".
     */
    override fun into(bean: AttentionData) {
        val intent = Intent(this, UserScheduleActivity::class.java)
        intent.putExtra(
            "name",
            bean.nick
        )
        intent.putExtra("id", bean.id)
        startActivity(intent)
    }

    /**
     * Any request code is accepted as long as the result is RESULT_OK. A missing "beans" extra
     * makes Gson return null, and a null or empty selection skips the add.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val json = data?.getStringExtra("beans")
            val beans: List<CheckBean>? =
                Gson().fromJson(json, object : TypeToken<List<CheckBean>>() {}.type)
            if (beans?.isNotEmpty() == true) {
                addAttentions(getIds(beans))
            }
        }
    }

    /**
     * Maps beans to ids in the same order and keeps duplicates; addAttentions filters out
     * already-followed ids later.
     */
    fun getIds(beans: List<CheckBean>): ArrayList<String> {
        val list: ArrayList<String> =
            ArrayList()
        for (bean in beans) {
            list.add(bean.id)
        }
        return list
    }

    /**
     * Only delegates to the superclass, so returning to this screen does not reload the list.
     */
    override fun onResume() {
        super.onResume()
    }
}

/*
 * Lets the user review and change a list of people passed in as JSON, then hands the edited list
 * back to the caller as JSON. start packs the title, the current people and a shield list into
 * extras and launches the screen for a result. init decodes these into fields and wires the title
 * bar and the list adapter; the title bar's right button and a row click both open a member picker
 * through UserProvider. onActivityResult applies what the picker returns, and back navigation
 * finishes with the current list.
 */
package com.brireno.modulecommand.ui.task

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulecommand.R
import com.brireno.modulerouter.provider.UserProvider

/**
 * 编辑执行人或抄送人的列表
 */

class TaskPersonEditActivity : BaseActivity() {

    /**
     * Backs the adapter and is changed in place, so each edit must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    private val beans = ArrayList<CheckBean>()
    private lateinit var adapter: SelectedUserAdapter
    /**
     * Passed unchanged to every picker call and never edited on this screen.
     */
    private val shield = ArrayList<String>()
    // 要替换的执行人或抄送人的位置
    private var replacePosition = 0

    companion object {
        /**
         * Both lists travel as Gson JSON strings, and the edited list arrives in the caller's
         * onActivityResult under requestCode.
         */
        fun start(
            context: Activity,
            title: String,
            beans: List<CheckBean>,
            shield: List<String>,
            requestCode: Int
        ) {
            val intent = Intent(context, TaskPersonEditActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("beans", Gson().toJson(beans))
            intent.putExtra("shield", Gson().toJson(shield))
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun getLayoutID(): Int = R.layout.m_command_activity_task_person_edit

    override fun init() {
        // The title extra is required; launching without it throws here.
        val title = intent.getStringExtra("title")!!
        findViewById<TitleBar>(R.id.title_bar).also {
            it.setTitle(title)
            it.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {

                override fun onLeftImageClicked() {
                    super.onLeftImageClicked()
                    this@TaskPersonEditActivity.onBackPressed()
                }

                override fun onRightBtnClicked() {
                    super.onRightBtnClicked()
                    // Every current id is sent as preselected, and the picker answers under
                    // request code 100, whose result replaces the whole list.
                    val checkedIds = ArrayList<String>()
                    beans.forEach { checkedIds.add(it.id)}
                    val provider = ARouter.getInstance().navigation(UserProvider::class.java)
                    provider?.chooseMembers(this@TaskPersonEditActivity, 999, 100, shield, checkedIds)
                }
            })
        }

        // Any parse failure is swallowed, leaving beans empty rather than crashing the screen.
        try {
            if (intent.hasExtra("beans")) {
                val beansJson = intent.getStringExtra("beans")
                beans.addAll(Gson().fromJson(beansJson, object : TypeToken<List<CheckBean>>() {}.type))
            }
        } catch (e: Exception) {
        }
        try {
            if (intent.hasExtra("shield")) {
                val beansJson = intent.getStringExtra("shield")
                shield.addAll(Gson().fromJson(beansJson, object : TypeToken<List<String>>() {}.type))
            }
        } catch (e: Exception) {
        }

        adapter = SelectedUserAdapter(this, beans, object : SelectedUserAdapter.OnItemClickListener {
            override fun onItemClick(bean: CheckBean, position: Int) {
                // Saved so the request 200 result knows which row to overwrite.
                this@TaskPersonEditActivity.replacePosition = position
                // 点击替换某个执行人或抄送人
                // 这里传入的是选中的 UserId, 需要把已经选中的人员传给选人界面
                val checkedIds = ArrayList<String>()
                beans.forEach { checkedIds.add(it.id) }
                // 当前用户自己也加入到 checkedIds 里面
                checkedIds.add(UserHelper.getInstance().userId)
                val provider = ARouter.getInstance().navigation(UserProvider::class.java)
                // The answer comes back under request code 200 and replaces only this row.
                provider?.chooseMembers(this@TaskPersonEditActivity, 1, 200, shield, checkedIds)
            }
        })
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycleView).adapter = adapter

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // 编辑列表
                val beansJson = data?.getStringExtra("beans") ?: ""
                // A missing or empty "beans" extra, for example after the picker is cancelled,
                // gives an empty list.
                val list: List<CheckBean> = if (beansJson.isNotEmpty()) {
                    Gson().fromJson(beansJson, object : TypeToken<List<CheckBean>>() {}.type)
                } else {
                    ArrayList()
                }
                // An empty result is ignored, so a picker closed without a choice does not wipe
                // the current people.
                if (list.isNotEmpty()) {
                    beans.clear()
                    beans.addAll(list)
                    adapter.notifyDataSetChanged()
                }
            } else if (requestCode == 200) {
                // 替换执行人或抄送人
                val beansJson = data?.getStringExtra("beans") ?: ""
                val list: List<CheckBean> = if (beansJson.isNotEmpty()) {
                    Gson().fromJson(beansJson, object : TypeToken<List<CheckBean>>() {}.type)
                } else {
                    ArrayList()
                }
                if (list.isNotEmpty()) {
                    // Only the first returned person is used; if three come back, the row at
                    // replacePosition becomes the first and the other two are dropped.
                    beans[replacePosition] = list[0]
                    adapter.notifyDataSetChanged()
                }
            }
        }

    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("beans", Gson().toJson(beans))
        // The result is RESULT_OK even when nothing changed, so the caller always receives the
        // list.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}

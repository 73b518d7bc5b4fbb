/*
 * Hosts five OaFragment2 lists behind a TabLayout and keeps the tab titles showing item counts.
 * Selecting a tab calls showTab, which hides every fragment in one transaction and then adds or
 * shows the chosen one, creating it lazily under a fixed tag so init can find it again after the
 * activity is recreated. getSummaryCount fills the titles from two network calls inside a
 * main-thread coroutine. It runs at start, on onChange and after each approval push message.
 * Changes in the pending, work and read lists make the finished list reload.
 */
package com.brireno.moduleuser.ui.activity.oa

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import com.brireno.moduleuser.R
import app.user.listener.change.PositionChangeListener
import oa.fragment.OaFragment2
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.push.PushPlatform
import com.brireno.modulebase.utils.AppSettingUtil
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.TransitionPx
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulerouter.provider.HomeProvider
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.oa.OaHandleNum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Delegating to MainScope() makes every launch here run on the main thread, so the coroutine can
 * touch views directly; the push callback is registered at the end of init and unregistered in
 * onDestroy.
 */
class OaActivityV2 : BaseActivity(), PushPlatform.IPushCallback, PositionChangeListener,
    CoroutineScope by MainScope() {

    /**
     * Holds the last counts body received; it stays null until a fetch succeeds and is overwritten
     * with null if a response has no body.
     */
    var mOaHandleNum: OaHandleNum? = null

    /**
     * One field per tab, each null until showTab creates it or init recovers it by tag from the
     * fragment manager.
     */
    private var pendingFragment: OaFragment2? = null
    private var workFragment: OaFragment2? = null
    private var readFragment: OaFragment2? = null
    private var finishFragment: OaFragment2? = null
    private var initiatedFragment: OaFragment2? = null

    /**
     * Order matters: positions 0 to 4 are the tab indexes used by showTab's when branches and by
     * the getTabAt calls in getSummaryCount.
     */
    private val tabTitles = listOf("待审", "工作沟通", "待阅", "已处理", "我发起")

    override fun getLayoutID(): Int = R.layout.activity_oa_v2

    companion object {

        @JvmStatic
        fun start(context: Context, type: String) {
            // Only the "type" extra is set here, and showTab passes it to the pending fragment
            // alone; no "index" extra is set, so init opens tab 0.
            context.startActivity(
                Intent(
                    context,
                    OaActivityV2::class.java
                ).putExtra("type", type)
            )
        }
    }

    override fun init() {
        val index = intent.getIntExtra("index", 0)

        findViewById<TitleBar>(R.id.title_bar).setOnTitleBarClickListener(object :
            TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }

            override fun onRightImageClicked() {
                super.onRightImageClicked()
                ARouter.getInstance().navigation(HomeProvider::class.java)?.openHome(this@OaActivityV2)
            }
        })

        // The tag stores the tab's position so the selection listener can turn a Tab back into the
        // index showTab expects.
        tabTitles.forEachIndexed { index, s ->
            findViewById<TabLayout>(R.id.tab).addTab(findViewById<TabLayout>(R.id.tab).newTab().apply {
                text = s
                tag = index
            })
        }

        // 获取 TabLayout 的子视图 (LinearLayout)
        val tabStrip = findViewById<TabLayout>(R.id.tab).getChildAt(0) as LinearLayout
        // The tabs live in the strip's LinearLayout, so SHOW_DIVIDER_MIDDLE draws a line only
        // between neighbouring tabs, not at either end.
        tabStrip.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        tabStrip.dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider_line)
        tabStrip.dividerPadding = TransitionPx.dip2px(this, 15f) // 分割线上下两端的内边距

        findViewById<TabLayout>(R.id.tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val id = tab?.tag as Int
                showTab(id)
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }
        })

        // These tags must match the ones passed to transaction.add in showTab; after recreation
        // the restored fragments are picked up here instead of showTab adding duplicates.
        pendingFragment = supportFragmentManager.findFragmentByTag("pending") as? OaFragment2
        workFragment = supportFragmentManager.findFragmentByTag("work") as? OaFragment2
        readFragment = supportFragmentManager.findFragmentByTag("read") as? OaFragment2
        finishFragment = supportFragmentManager.findFragmentByTag("finish") as? OaFragment2
        initiatedFragment = supportFragmentManager.findFragmentByTag("initiated") as? OaFragment2
        // Restored pending, work and read fragments get the same finished-list reload listener
        // that showTab attaches when it creates them; finish and initiated get none.
        listOf(pendingFragment, workFragment, readFragment).forEach {
            it?.setStateChangeListener(object :
                OaFragment2.StateChangeListener {
                override fun onStateChanged() {
                    finishFragment?.reload()
                }
            })
        }

        showTab(index)

        // The add button only appears when the feature permission is granted.
        if (!FeaturesUtils.hasPermission(FeaturesEnum.AddSignInLocation)) {
            findViewById<ImageView>(R.id.addIv).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.addIv).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.addIv).setOnClickListenerWithTrigger {
            // Opens the apply-location URL from app settings, passing an empty string as the
            // second argument.
            ARouter.getInstance().navigation(WebProvider::class.java)
                ?.jumpToWeb(
                    this@OaActivityV2,
                    "",
                    AppSettingUtil.getInstance().applyLocationUrl
                )
        }

        getSummaryCount()

        PushPlatform.registerPushCallback(this)
    }

    /**
     * Hides rather than removes, so each fragment keeps its view and loaded data while another tab
     * is shown.
     */
    private fun detachFragments(transaction: FragmentTransaction) {
        pendingFragment?.let { transaction.hide(it) }
        workFragment?.let { transaction.hide(it) }
        readFragment?.let { transaction.hide(it) }
        finishFragment?.let { transaction.hide(it) }
        initiatedFragment?.let { transaction.hide(it) }
    }

    private fun showTab(index: Int) {
        // If this tab is not already selected, select() fires onTabSelected, which calls showTab
        // again with the same index; that inner call creates and commits the fragment, so this
        // outer call finds it non-null and just shows it.
        findViewById<TabLayout>(R.id.tab)!!.getTabAt(index)?.select()

        val transaction = supportFragmentManager.beginTransaction()

        detachFragments(transaction)

        when (index) {
            0 -> {
                if (pendingFragment == null) {
                    // Only the pending list receives the "type" extra from the starting intent.
                    pendingFragment = OaFragment2.newInstance(
                        0, intent.getStringExtra("type"))
                    pendingFragment?.setStateChangeListener(object :
                        OaFragment2.StateChangeListener {
                        override fun onStateChanged() {
                            finishFragment?.reload()
                        }
                    })
                    transaction.add(R.id.fragment_container, pendingFragment!!, "pending")
                } else {
                    transaction.show(pendingFragment!!)
                }
            }
            1 -> {
                if (workFragment == null) {
                    workFragment = OaFragment2.newInstance(1)
                    workFragment?.setStateChangeListener(object :
                        OaFragment2.StateChangeListener {
                        override fun onStateChanged() {
                            finishFragment?.reload()
                        }
                    })
                    transaction.add(R.id.fragment_container, workFragment!!, "work")
                } else {
                    transaction.show(workFragment!!)
                }
            }
            2 -> {
                if (readFragment == null) {
                    readFragment = OaFragment2.newInstance(2)
                    readFragment?.setStateChangeListener(object :
                        OaFragment2.StateChangeListener {
                        override fun onStateChanged() {
                            finishFragment?.reload()
                        }
                    })
                    transaction.add(R.id.fragment_container, readFragment!!, "read")
                } else {
                    transaction.show(readFragment!!)
                }
            }
            3 -> {
                if (finishFragment == null) {
                    // The finished list gets no state listener because it is itself the list the
                    // others reload.
                    finishFragment = OaFragment2.newInstance(3)
                    transaction.add(R.id.fragment_container, finishFragment!!, "finish")
                } else {
                    transaction.show(finishFragment!!)
                }
            }
            4 -> {
                if (initiatedFragment == null) {
                    initiatedFragment = OaFragment2.newInstance(4)
                    transaction.add(R.id.fragment_container, initiatedFragment!!, "initiated")
                } else {
                    transaction.show(initiatedFragment!!)
                }
            }
        }

        // commit() is asynchronous, so the hide and show take effect on a later main-thread pass.
        transaction.commit()
    }

    fun getSummaryCount() {
        launch {
            try {
                // When offline, the counts fetch is skipped and the first three titles keep their
                // current text, but the initiated count below is still attempted.
                if (!AppUtils.isNetworkConnected(this@OaActivityV2)) {
                    return@launch
                }
                val oaHandleNum =
                    UserDataManager.getInstance(this@OaActivityV2)
                        .getOaHandleNum()
                this@OaActivityV2.mOaHandleNum = oaHandleNum.body
                oaHandleNum.body?.apply {
                    findViewById<TabLayout>(R.id.tab)?.getTabAt(0)
                        ?.setText(tabTitles[0] + "(${if (todoCount > 99) "99+" else todoCount})")
                    findViewById<TabLayout>(R.id.tab)?.getTabAt(1)?.setText(
                        tabTitles[1] + "(${if (communicateTodoCount > 99) "99+" else communicateTodoCount})"
                    )
                    findViewById<TabLayout>(R.id.tab)?.getTabAt(2)?.setText(
                        tabTitles[2] + "(${if (unreadCount > 99) "99+" else unreadCount})"
                    )

                    // The finished tab sums three counts, e.g. done 40 + read 50 + communicate
                    // done 20 = 110, which shows as "(99+)".
                    val totalDoneCount = doneCount + readCount + communicateDoneCount
                    findViewById<TabLayout>(R.id.tab)?.getTabAt(3)?.setText(
                        tabTitles[3] + "(${if (totalDoneCount > 99) "99+" else totalDoneCount})"
                    )

                    // Only the pending and work fragments receive the counts object.
                    pendingFragment?.updateHandleNum(this)
                    workFragment?.updateHandleNum(this)
                }
            } catch (e: Exception) {
            }

            // A separate try means a failure in the counts request above does not stop the
            // initiated count from loading.
            try {
                val api = UserDataManager.getInstance(this@OaActivityV2)
                    .getSelfOaPage(HashMap<String, Any>().apply {
                        // A page of one item is requested only to read the total field from the
                        // response.
                        put("current", 1)
                        put("size", 1)
                    })
                // A missing body shows as "(0)"; the cap here is written as total <= 99, which
                // gives the same result as the > 99 checks above.
                val total = api.body?.total ?: 0
                findViewById<TabLayout>(R.id.tab)?.getTabAt(4)
                    ?.setText(tabTitles[4] + "(${if (total <= 99) total else "99+"})")
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Both arguments are ignored; any position change refreshes all counts and the finished list.
     */
    override fun onChange(position: Int, index: Int) {
        getSummaryCount()
        finishFragment?.reload()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration at the end of init so pushes stop reaching this activity
        // once it is destroyed.
        PushPlatform.unRegisterPushCallback(this)
    }

    override fun onReceive(msg: String?) {
        // All parsing and fragment updates are posted to the UI thread, and any exception is
        // caught and logged rather than thrown there.
        runOnUiThread {
            try {
                L.i("onReceive:$msg")
                if (msg.isNullOrEmpty()) {
                    return@runOnUiThread
                }
                val jsonObj = JSONObject(msg)
                // Only messages whose msgType is "APPROVAL_MSG" are acted on; anything else is
                // logged and ignored.
                if (jsonObj.has("msgType") && jsonObj.getString("msgType") == "APPROVAL_MSG") {
                    val id = if (jsonObj.has("id")) {
                        jsonObj.getString("id")
                    } else {
                        null
                    }
                    // handleType "1", "2" and "3" target the pending, work and read lists; other
                    // values change no list but still refresh the counts, and a missing handleType
                    // throws JSONException, which the catch below logs.
                    when (jsonObj.getString("handleType")) {
                        "1" -> {
                            // Without an id the whole list reloads; with an id that single entry
                            // is dropped locally and the finished list reloads.
                            if (id.isNullOrEmpty()) {
                                pendingFragment?.reload()
                            } else {
                                pendingFragment?.removeById(id)
                                finishFragment?.reload()
                            }
                        }
                        "2" -> {
                            if (id.isNullOrEmpty()) {
                                workFragment?.reload()
                            } else {
                                workFragment?.removeById(id)
                                finishFragment?.reload()
                            }
                        }
                        "3" -> {
                            if (id.isNullOrEmpty()) {
                                readFragment?.reload()
                            } else {
                                readFragment?.removeById(id)
                                finishFragment?.reload()
                            }
                        }
                    }
                    // Runs for every approval message that got this far, so tab titles follow each
                    // change.
                    getSummaryCount()
                }
            } catch (e: Exception) {
                L.i("Exception:$e")
            }
        }
    }
}

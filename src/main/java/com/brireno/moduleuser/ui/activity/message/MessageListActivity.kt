/*
 * Shows the messages of one module in a list that starts at the bottom, with refresh and load-more
 * gestures. `init` first overwrites the static texts of `ClassicsHeader` and `ClassicsFooter`.
 * These fields are shared by every refresh layout in the process. `init` then attaches custom
 * header and footer views, sets the title from `moduleName` and gives the adapter the list.
 * Because the list is reversed, pulling from the top calls `loadMore` and pulling from the bottom
 * calls `refresh`. `onDestroy` writes the shared texts back from string resources.
 */
package com.brireno.moduleuser.ui.activity.message

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.smart.CustomFootView
import com.brireno.modulebase.view.smart.CustomHeaderView
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.moduleuser.R
import app.user.enums.MessageType
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

class MessageListActivity : BaseActivity() {

    /**
     * These fields are set in `init`; reading them earlier throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var mAdapter: MessageListAdapter
    private lateinit var appName: String
    private lateinit var moduleName: String

    override fun getLayoutID(): Int = R.layout.module_user_activity_app_message_list

    /**
     * Writes process-wide static fields, so any other screen using these classes sees these texts
     * until `applyStringResources` runs. The header texts talk about loading and the footer texts
     * about refreshing, which matches the swapped gesture roles set in `init`.
     */
    private fun applyChineseRefreshTexts() {
        ClassicsHeader.REFRESH_HEADER_PULLING = "下拉加载更多"
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在加载..."
        ClassicsHeader.REFRESH_HEADER_LOADING = "正在加载..."
        ClassicsHeader.REFRESH_HEADER_RELEASE = "释放立即加载"
        ClassicsHeader.REFRESH_HEADER_FINISH = "加载完成"
        ClassicsHeader.REFRESH_HEADER_FAILED = "加载失败"
        ClassicsHeader.REFRESH_HEADER_UPDATE = "上次加载 M-d HH:mm"

        ClassicsFooter.REFRESH_FOOTER_PULLING = "上拉刷新"
        ClassicsFooter.REFRESH_FOOTER_RELEASE = "释放立即刷新"
        ClassicsFooter.REFRESH_FOOTER_LOADING = "正在刷新..."
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = "正在刷新..."
        ClassicsFooter.REFRESH_FOOTER_FINISH = "刷新完成"
        ClassicsFooter.REFRESH_FOOTER_FAILED = "刷新失败"
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "刷新完成"
    }

    /**
     * Rewrites the same static fields from string resources, undoing `applyChineseRefreshTexts`
     * for screens created after this one closes.
     */
    private fun applyStringResources() {
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.up_load)
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refreshing)
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.loading)
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.release)
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.complete)
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.load_failed)
        ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.load_last_time)

        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.down_refresh)
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.up_refresh)
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.up_refreshing)
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.up_loading)
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.up_refresh_complete)
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.up_refresh_failed)
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.up_refresh_all_loaded)
    }

    override fun init() {
        // Runs first in `init`, so the shared texts are in place before the refresh layout is set
        // up.
        applyChineseRefreshTexts()
        val customHeaderView = CustomHeaderView(this)
        customHeaderView.initView(R.layout.custom_refresh_cowboy_header_view_layout)
        val customFootView = CustomFootView(this)
        customFootView.initView(R.layout.custom_refresh_cowboy_footer_view_layout)
        findViewById<CustomSmartRefreshLayout>(R.id.refreshLayout).setHeaderAndFoot(customHeaderView, customFootView)
        findViewById<TitleBar>(R.id.title_bar).also(this::setTitleBarBackEnable)
        // A missing extra becomes empty text; the title then falls through to the default branch.
        appName = intent.getStringExtra("appName") ?: ""
        moduleName = intent.getStringExtra("moduleName") ?: ""
        // Matches against each `MessageType`'s `module` value. An empty or unknown `moduleName`
        // gives the generic list title.
        when (moduleName) {
            MessageType.SYSTEM.module -> findViewById<TitleBar>(R.id.title_bar).setTitle("系统消息")
            MessageType.Task.module -> findViewById<TitleBar>(R.id.title_bar).setTitle("任务消息")
            MessageType.Alert.module -> findViewById<TitleBar>(R.id.title_bar).setTitle("预警消息")
            MessageType.BPM.module -> findViewById<TitleBar>(R.id.title_bar).setTitle("流程消息")
            MessageType.INVEST.module -> findViewById<TitleBar>(R.id.title_bar).setTitle("跟投消息")
            MessageType.FEEDBACK.module -> findViewById<TitleBar>(R.id.title_bar).setTitle("意见反馈消息")
            MessageType.TRAVEL.module -> findViewById<TitleBar>(R.id.title_bar).setTitle("文旅消息")
            MessageType.WARNING.module -> findViewById<TitleBar>(R.id.title_bar).setTitle("客诉预警消息")
            else -> findViewById<TitleBar>(R.id.title_bar).setTitle("消息列表")
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recycleView)
        // Passes `appName` and `moduleName` on as given, so the adapter works with the same values
        // as the title.
        mAdapter = MessageListAdapter(this, recyclerView, appName, moduleName)
        val layoutManager = LinearLayoutManager(this)
        // With both flags set, adapter item 0 is drawn at the bottom and the list fills upward
        // from the bottom edge.
        layoutManager.reverseLayout = true
        layoutManager.stackFromEnd = true
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter

        // The list is reversed, so the footer refreshes and the header loads more
        findViewById<CustomSmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(false)
        // Automatic load-more is switched off just above, so scrolling to the bottom edge never
        // starts a refresh by itself. The lambda ignores its `refreshLayout` argument and looks
        // the view up again.
        findViewById<CustomSmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener { refreshLayout ->
            mAdapter.refresh(findViewById<CustomSmartRefreshLayout>(R.id.refreshLayout))
        }
        // The pull-down gesture at the top fetches further items through the adapter's `loadMore`.
        findViewById<CustomSmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshLayout ->
            mAdapter.loadMore(findViewById<CustomSmartRefreshLayout>(R.id.refreshLayout))
        }
    }

    /**
     * After `super.onDestroy()`, the shared header and footer texts are reset from resources for
     * the rest of the app.
     */
    override fun onDestroy() {
        super.onDestroy()
        applyStringResources()
    }

    companion object {
        /**
         * The extra keys have to match those `init` reads, or both values arrive as empty text.
         */
        fun start(context: Context, appName: String, moduleName: String) {
            val intent = Intent(context, MessageListActivity::class.java)
            intent.putExtra("appName", appName)
            intent.putExtra("moduleName", moduleName)
            context.startActivity(intent)
        }
    }
}

/*
 * Shows the locally saved web apps as a list and lets the user open, edit, add or delete them.
 * Database reads and deletes run on Dispatchers.IO inside the activity's own MainScope, and the
 * list and adapter are updated back on the main thread afterwards. Adding and editing both go to
 * WebAppEditActivity with request code 100, and any RESULT_OK return reloads the whole list from
 * the database.
 */
package com.brireno.oneapp.ui.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.dialog.ConfirmDialog
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.oneapp.R
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.data.LocalWebApp
import com.brireno.oneapp.ui.adapter.GenericAdapter
import kotlinx.android.synthetic.main.activity_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delegating CoroutineScope to MainScope lets launch be called directly on the activity; onDestroy
 * cancels it.
 */
class WebAppListActivity : BaseActivity(), CoroutineScope by MainScope() {
    override fun getLayoutID(): Int = R.layout.activity_list

    /**
     * Shared by reference with the adapter, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val webApps: MutableList<LocalWebApp> = mutableListOf()
    private var mAdapter: GenericAdapter<LocalWebApp>? = null

    override fun init() {
        // Pull-to-refresh and load-more are off; the list is filled only by loadData.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)
        title_bar.setTitle("历史记录")
        title_bar.setSubTitle("新增")
        title_bar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }

            override fun onRightBtnClicked() {
                super.onRightBtnClicked()
                startActivityForResult(WebAppEditActivity::class.java, null, 100)
            }
        })

        mAdapter = GenericAdapter(this, webApps, R.layout.rv_local_web_item_layout, object : GenericAdapter.ItemBinder<LocalWebApp>() {
            override fun bind(view: View, bean: LocalWebApp, position: Int) {
                val nameTv = view.findViewById<TextView>(R.id.nameTv)
                val urlTv = view.findViewById<TextView>(R.id.urlTv)
                nameTv.text = bean.name
                urlTv.text = bean.path

                view.setOnClickListenerWithTrigger {
                    // Opening delegates to the WebProvider found through ARouter; if none is found
                    // the safe call does nothing.
                    ARouter.getInstance().navigation(WebProvider::class.java)?.jumpToWeb(this@WebAppListActivity, bean.name, bean.path)
                }

                val deleteIv = view.findViewById<ImageView>(R.id.deleteIv)
                deleteIv.setOnClickListenerWithTrigger {
                    delete(bean)
                }
                val editIv = view.findViewById<ImageView>(R.id.editIv)
                editIv.setOnClickListenerWithTrigger {
                    val bundle = Bundle()
                    // The edit screen receives the existing entry as a Parcelable under "bean",
                    // while the add button passes no bundle.
                    bundle.putParcelable("bean", bean)
                    startActivityForResult(WebAppEditActivity::class.java, bundle, 100)
                }
            }
        })
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = mAdapter

        loadData()
    }

    private fun delete(app: LocalWebApp) {
        val builder = ConfirmDialog.ConfirmDialogBuilder(this)
        builder.setTitle("是否确认删除？")
        builder.setOnRightAction(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The row is removed from the database first and only then from the list, so the
                // screen shows a completed delete.
                launch {
                    withContext(Dispatchers.IO) {
                        AppDatabaseHolder.getDatabase(this@WebAppListActivity).localWebAppDao().delete(app)
                    }
                    webApps.remove(app)
                    mAdapter?.notifyDataSetChanged()
                }
            }
        })

        builder.setConfirmLabel("确认")
        builder.setCancelLabel("取消")
        builder.create().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any OK result triggers a full reload.
        if (resultCode == Activity.RESULT_OK) {
            loadData()
        }
    }

    private fun loadData() {
        launch {
            try {
                // If the read throws, control skips the clear, so the list on screen stays as it
                // was.
                val apps = withContext(Dispatchers.IO) {
                    AppDatabaseHolder.getDatabase(this@WebAppListActivity).localWebAppDao().getAll()
                }
                webApps.clear()
                // A null result leaves the list empty.
                if (apps != null) {
                    webApps.addAll(apps)
                }
                mAdapter?.notifyDataSetChanged()
            } catch (e: Exception) {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops pending loads or deletes from touching the list and adapter
        // after the activity is gone.
        this.cancel()
    }
}

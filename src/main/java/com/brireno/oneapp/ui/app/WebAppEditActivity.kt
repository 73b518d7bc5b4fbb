/*
 * Lets the user add a web app, or edit an existing one, by entering a name and a URL, and stores
 * it through the local web app DAO. init picks the mode from the optional bean extra, fills the
 * fields and wires the title bar: the left icon closes the page and the right button calls save.
 * save checks both fields on the main thread and writes on the IO dispatcher. Only after that
 * write returns does it set RESULT_OK and finish.
 */
package com.brireno.oneapp.ui.app

import android.app.Activity
import android.widget.EditText
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.view.TitleBar
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.data.LocalWebApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * web 应用添加/编辑
 */
class WebAppEditActivity : BaseActivity(), CoroutineScope by MainScope() {

    /**
     * Set only from the intent in init. When a bean is present, save changes this same object
     * instead of building a new one.
     */
    private var bean: LocalWebApp? = null
    /**
     * Becomes true only in the branch where a bean arrived, so the edit branch in save always has
     * a bean set by init.
     */
    private var isEdit = false

    private fun save() {
        val name = findViewById<EditText>(ViewIds.nameEt).text.toString()
        // Only empty text is rejected; text made only of whitespace passes.
        if (name.isEmpty()) {
            toast("请输入应用名称")
            return
        }
        val url = findViewById<EditText>(ViewIds.urlEt).text.toString()
        if (url.isEmpty()) {
            toast("请输入应用url地址")
            return
        }
        this.launch {
            withContext(Dispatchers.IO) {
                if (isEdit) {
                    bean?.let {
                        it.name = name
                        it.path = url
                        // The bean's other properties stay as they were received, so the DAO gets
                        // it with only name and path replaced.
                        AppDatabaseHolder.getInstance(this@WebAppEditActivity).localWebAppDao().insert(it)
                    }
                } else {
                    AppDatabaseHolder.getInstance(this@WebAppEditActivity)
                        .localWebAppDao().insert(LocalWebApp(name, url))
                }
            }
            // Reached only after the IO block has finished, so the result is sent after the insert
            // call returns.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun getLayoutID() = R.layout.activity_web_app_edit

    override fun init() {
        // The presence of this extra alone decides between edit and add mode.
        bean = intent.getParcelableExtra("bean")
        bean?.let {
            findViewById<TitleBar>(ViewIds.titleBar).setTitle("编辑")
            isEdit = true
            findViewById<EditText>(ViewIds.nameEt).setText(it.name)
            findViewById<EditText>(ViewIds.urlEt).setText(it.path)
        } ?: let {
            findViewById<TitleBar>(ViewIds.titleBar).setTitle("新增")
        }
        findViewById<TitleBar>(ViewIds.titleBar).apply {
            setSubTitle("确定")
            setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
                override fun onLeftImageClicked() {
                    super.onLeftImageClicked()
                    finish()
                }

                override fun onRightBtnClicked() {
                    super.onRightBtnClicked()
                    save()
                }
            })
        }
    }

}

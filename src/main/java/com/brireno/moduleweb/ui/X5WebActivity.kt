/*
 * Hosts an X5WebFragment in R.id.container with an optional title bar. The title and URL come from
 * the starter extras. The fragment reports page titles, which go into the title text, and reports
 * whether it wants the back key, which is stored in mIsDispatch. Back and close release the
 * fragment before finishing, and activity results are forwarded to it. init must run before
 * onBackPressed or onActivityResult, because those use webFragment.
 */
package com.brireno.moduleweb.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.brireno.moduleweb.R
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger

class X5WebActivity : BaseActivity() {

    companion object {
        /**
         * isShowTitleBar defaults to true, which matches the default that init reads back.
         */
        fun starter(
            context: Context,
            title: String,
            url: String, isShowTitleBar: Boolean = true
        ) {
            context.startActivity(Intent(context, X5WebActivity::class.java).apply {
                putExtra("title", title)
                putExtra("url", url)
                putExtra("showTitleBar", isShowTitleBar)
            })
        }
    }

    /**
     * Set by the fragment's dispatch callback; while true, back presses go to the fragment instead
     * of closing.
     */
    private var mIsDispatch: Boolean = false
    private lateinit var webFragment: X5WebFragment

    private var mUrl = "file:///android_asset/capital/index.html"

    override fun getLayoutID(): Int = R.layout.activity_ecar_x5

    override fun onCreate(savedInstanceState: Bundle?) {
        //开启硬件加速
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        // The flag is added before super.onCreate, so the window already has it when the base
        // class sets up the activity.
        super.onCreate(savedInstanceState)
    }

    override fun init() {
        // Throws if the activity is started without a url extra; starter always supplies one.
        mUrl = intent.getStringExtra("url")!!
        val showTitleBar = intent.getBooleanExtra("showTitleBar", true)

        toggleTitleBar(showTitleBar)

        findViewById<TextView>(R.id.title_bar_title_tv).apply {
            text = intent.getStringExtra("title")
        }

        findViewById<ImageView>(R.id.backImg).setOnClickListenerWithTrigger {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.finishImg).setOnClickListenerWithTrigger {
            //释放Fragment
            webFragment.autoRelease()
            finish()
        }

        initWebView(showTitleBar)

    }

    override fun onBackPressed() {
        if (mIsDispatch) {
            webFragment.onBackPressed()
        } else {
            // While the page can still go back, the activity stays open.
            if (!webFragment.canGoBack()) {
                //释放Fragment
                webFragment.autoRelease()
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on so the fragment can handle requests it started, for example file
        // choosers.
        webFragment.onActivityResult(requestCode, resultCode, data)
    }

    private fun initWebView(showTitleBar: Boolean) {

        // A fragment that survived recreation is reused, otherwise a new one is made. Its third
        // argument is "0" when the title bar is shown and "1" when it is hidden.
        webFragment = (supportFragmentManager.findFragmentById(R.id.container) as? X5WebFragment)
            ?: X5WebFragment.newInstance(mUrl, false, if (showTitleBar) "0" else "1")

        // Listeners are set on every init, so a reused fragment reports to this new activity
        // rather than to a destroyed one.
        webFragment.setOnReceivedTitleListener(object : X5WebFragment.OnReceivedTitleListener {
            override fun onReceivedTitle(title: String) {
                findViewById<TextView>(R.id.title_bar_title_tv).apply {
                    text = title
                }
            }
        })

        webFragment.setOnBackBtnDispatchListener(object :
            X5WebFragment.OnBackBtnDispatchListener {
            override fun dispatchBackBtn(isDispatch: Boolean) {
                mIsDispatch = isDispatch
            }
        })


        // Adding only when not attached prevents a second copy of the fragment in the container.
        if (!webFragment.isAdded) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.container, webFragment)
                commit()
            }
        }


    }

    /**
     * The safe calls let this run on layouts that lack the title views.
     */
    fun toggleTitleBar(show: Boolean) {
        if (show) {
            findViewById<RelativeLayout>(R.id.title_layout)?.visibility = View.VISIBLE
            findViewById<View>(R.id.title_line)?.visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.title_layout)?.visibility = View.GONE
            findViewById<View>(R.id.title_line)?.visibility = View.GONE
        }
    }


}

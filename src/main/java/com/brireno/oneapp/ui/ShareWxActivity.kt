/*
 * Screen that shows a fixed image and a share button. The button sends a web page link through
 * ShareUtils, with the app logo as the thumbnail. The title bar's back icon closes the screen.
 */
package com.brireno.oneapp.ui

import android.graphics.BitmapFactory
import android.widget.Button
import android.widget.ImageView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.TitleBar
import com.brireno.oneapp.wxapi.ShareUtils
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds

class ShareWxActivity : BaseActivity() {
    /**
     * Created on the first share click and reused for every later click.
     */
    private var shareUtils: ShareUtils? = null
    override fun getLayoutID(): Int = R.layout.activity_share

    override fun init() {
        findViewById<TitleBar>(ViewIds.shareTitleBar)
            .setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
                override fun onLeftImageClicked() {
                    super.onLeftImageClicked()
                    this@ShareWxActivity.finish()
                }
            })
        findViewById<ImageView>(ViewIds.wxCodeIv).setImageResource(R.mipmap.user_wx_code)
        findViewById<Button>(ViewIds.shareBtn).setOnClickListenerWithTrigger {
            // The logo bitmap is decoded again on every click rather than cached.
            val thumb = BitmapFactory.decodeResource(resources, R.mipmap.ic_app_logo)
            if (shareUtils == null) {
                shareUtils = ShareUtils(this)
            }
            shareUtils?.shareWebpage("1",thumb, "星海-Super APP for Brightfield", "协同 · 赋能 · 决策\n让管理更智能，让协同无边界","http://download.example/static/appDownLoad.html")
        }

    }
}

/*
 * Screen that shows the app's version name and closes when the title bar's left image is tapped.
 */
package com.brireno.oneapp.ui

import android.widget.TextView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.view.TitleBar
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds

class AboutActivity : BaseActivity(){

    override fun init() {

        findViewById<TitleBar>(ViewIds.title_bar).setOnTitleBarClickListener(object :TitleBar.TitleBarClickListener(){
            override fun onLeftImageClicked() {
                // Runs the base listener behaviour before finishing the activity.
                super.onLeftImageClicked()
                finish()
            }
        })

        val mVersion: TextView = findViewById(ViewIds.version_tv)
        // A version name of 1.2.0 shows as the label, spaces, then V1.2.0.
        mVersion.text = "版本信息：     V" + AppUtils.getAppVersionName(this)

    }
    override fun getLayoutID(): Int {
        return R.layout.activity_about
    }
}

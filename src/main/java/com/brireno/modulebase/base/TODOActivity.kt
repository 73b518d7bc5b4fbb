/*
 * Placeholder screen for features still in development. starter passes a title through the intent,
 * and init shows it on the title bar and finishes the activity when the bar's left image is
 * tapped.
 */
package com.brireno.modulebase.base

import android.content.Context
import android.content.Intent
import com.brireno.modulebase.R
import com.brireno.modulebase.view.TitleBar
import kotlinx.android.synthetic.main.common_activity_empty.*

/**
 * 正在开发的activity
 */
class TODOActivity:BaseActivity() {
    companion object{
        fun starter(context: Context, title:String){
            val intent = Intent(context, TODOActivity::class.java)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    override fun getLayoutID(): Int  = R.layout.common_activity_empty


    override fun init() {
        val title = intent.getStringExtra("title")
        // A missing or empty title leaves the title bar unchanged.
        if(!title.isNullOrEmpty()){
            title_bar.setTitle(title)
        }
        title_bar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener(){
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }
        })
    }
}

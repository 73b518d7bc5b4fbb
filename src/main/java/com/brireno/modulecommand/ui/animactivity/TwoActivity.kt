/*
 * Shows the table level opened from OneActivity.onItemClick. init builds a request URL from the
 * Bundle that method fills, fetches PenetrateData, and adds one HorizontalRecycleWidget showing
 * it. Unlike OneActivity, it sets no type or click listener on the widget, and it keeps no fields
 * between calls.
 */
package com.brireno.modulecommand.ui.animactivity

import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.CommandDataManager
import com.brireno.modulecommand.net.data.penetrate.PenetrateData
import com.brireno.modulecommand.widget.HorizontalRecycleWidget
import kotlinx.android.synthetic.main.activity_penetrate.*

class TwoActivity : AnimBaseActivity(){
    override fun getLayoutID(): Int = R.layout.activity_penetrate

    override fun init() {
        title_bar.setOnTitleBarClickListener(object :TitleBar.TitleBarClickListener(){
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }
        })
        // A launch without extras makes the !! on the next line throw.
        val bundle = intent.extras
        var url: String
        // orgCode always opens the query with '?', so every optional key below can use '&'. For
        // example, url "a/c", orgCode "9" and indexId "4" give "a/c?orgCode=9&indexId=4". A
        // missing url or orgCode is concatenated as the text "null" instead of throwing.
        url = bundle!!.getString("url") + "?orgCode=" + bundle.getString("orgCode")
        if (bundle.keySet().contains("indexName")) url += "&indexName=" + bundle.getString("indexName")
        if (bundle.keySet().contains("urlType")) url += ("&urlType=" + bundle.getString("urlType"))
        if (bundle.keySet().contains("summaryType")) url += ("&summaryType=" + bundle.getString("summaryType"))
        if (bundle.keySet().contains("summaryDate")) url += "&summaryDate=" + bundle.getString("summaryDate")
        if (bundle.keySet().contains("indexId")) url += "&indexId=" + bundle.getString("indexId")
        loadPenetrateData(url!!)
    }

    private fun loadPenetrateData(url: String) {
        // Same request path as in OneActivity: the dialog opens here and closes in both callbacks,
        // and only code "0000" with a body is rendered.
        showLoadingDialog()
        val disposable = CommandDataManager.instance(this).getPenetrateData(url)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<PenetrateData>>() {
                    override fun success(data: ResponseModel<PenetrateData>) {
                        dismissLoadingDialog()
                        if (data.code == "0000") {
                            data.body?.let { showPenetrateData(it) }
                        }
                    }

                    override fun failure(code: Int, message: String) { dismissLoadingDialog()}
                })
        addDisposable(disposable)
    }
    private fun showPenetrateData(data: PenetrateData) {
        title_bar.setTitle(data.title)
        val widget = HorizontalRecycleWidget(this)
        data.unint?.let {
            if(it.isNotEmpty()){
                widget.setTitle("单位: " + data.unint)
            }
        }

        // No setType or setListener call is made here, so row clicks are not handled by this
        // activity.
        widget.setPenetrateData(data)
        widget.bindPenetrateAdapter()
        content_regulars.addView(widget)
    }
}

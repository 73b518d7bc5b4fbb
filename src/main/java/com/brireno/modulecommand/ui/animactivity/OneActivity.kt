/*
 * Shows a table of PenetrateData. init reads the launching Bundle, builds a query URL from
 * whichever optional keys are present, and loadPenetrateData fetches the data from it.
 * showPenetrateData fills a HorizontalRecycleWidget, which reports row clicks back through
 * onItemClick. onItemClick forwards url2 and the saved filter fields to TwoActivity. The fields
 * keep those Bundle values between init and a later click, and an empty string stands for an
 * absent key.
 */
package com.brireno.modulecommand.ui.animactivity

import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulecommand.R
import com.brireno.modulecommand.adapter.IndexTableAdapter
import com.brireno.modulecommand.net.CommandDataManager
import com.brireno.modulecommand.net.data.penetrate.PenetrateData
import com.brireno.modulecommand.widget.HorizontalRecycleWidget
import kotlinx.android.synthetic.main.activity_penetrate.*

class OneActivity : AnimBaseActivity(),IndexTableAdapter.OnItemClickListener{
    // Starts as the Bundle's "url" value and grows into the full request URL inside init.
    private var url: String = ""
    // Base URL passed on to TwoActivity. It stays empty when the Bundle has no url2 key.
    private var url2:String = ""
    // urlType, indexId, summaryType and summaryDate stay empty unless the Bundle has them, and
    // onItemClick forwards only the non-empty ones.
    private var urlType = ""
    private var indexId = ""
    private var summaryType = ""
    private var summaryDate = ""
    // Defaults to 0 when the Bundle lacks "type", and is handed to the widget through setType.
    private var type: Int = 0

    override fun getLayoutID(): Int = R.layout.activity_penetrate

    override fun init() {
        title_bar.setOnTitleBarClickListener(object :TitleBar.TitleBarClickListener(){
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }
        })
        val bundle = intent.extras


        // Both the extras Bundle and its "url" entry are required. If either is null, the !!
        // throws during init.
        url = bundle!!.getString("url")!!
        // orgId or indexId start the query with '?'; every other parameter is appended with '&',
        // and without either the first '&' becomes the '?'. Example: url "a/b", orgId "7",
        // indexName "x" gives "a/b?orgId=7&indexName=x".
        if (bundle.keySet().contains("orgId")) url += ("?orgId=" + bundle.getString("orgId"))
        type = bundle.getInt("type", 0)

        if (bundle.keySet().contains("indexName")) url += ("&indexName=" + bundle.getString("indexName"))
        if (bundle.keySet().contains("urlType")) {
            urlType = bundle.getString("urlType")!!
            url += ("&urlType=" + urlType)
        }
        if (bundle.keySet().contains("indexId")) {
            indexId = bundle.getString("indexId")!!
            // indexId opens the query string unless an earlier parameter already did
            url += if (url.contains("?") || url.contains("&")) "&indexId=$indexId" else "?indexId=$indexId"
        }
        if (bundle.keySet().contains("url2")) url2 = bundle.getString("url2")!!
        if (bundle.keySet().contains("summaryType")) {
            summaryType = bundle.getString("summaryType")!!
            url += ("&summaryType=" + summaryType!!)
        }
        if (bundle.keySet().contains("summaryDate")) {
            summaryDate = bundle.getString("summaryDate")!!
            url += "&summaryDate=" + summaryDate!!
        }
        if (bundle.keySet().contains("flag")) url += "&flag=" + bundle.getString("flag")
        // With no optional keys there is no '&' to replace, so the base URL is requested
        // unchanged.
        if (!url.contains("?")) url = url.replaceFirst("&", "?")
        loadPenetrateData(url!!)
    }
    private fun loadPenetrateData(url: String) {
        // The dialog is dismissed in both the success and failure callbacks, so each finished
        // request closes it.
        showLoadingDialog()
        val disposable = CommandDataManager.instance(this).getPenetrateData(url)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<PenetrateData>>() {
                    override fun success(data: ResponseModel<PenetrateData>) {
                        dismissLoadingDialog()
                        // Only a response code of "0000" with a non-null body is rendered. Any
                        // other code just closes the dialog.
                        if (data.code == "0000") {
                            data.body?.let { showPenetrateData(it) }
                        }
                    }

                    override fun failure(code: Int, message: String) { dismissLoadingDialog() }
                })
        addDisposable(disposable)
    }
    private fun showPenetrateData(data: PenetrateData) {
        val gson = Gson()
        // The table header is serialized to JSON only to log it through L.i.
        val s = gson.toJson(data.thead)
        L.i(s)
        title_bar.setTitle(data.title)
        val widget = HorizontalRecycleWidget(this)
        data.unint?.let {
            if(it.isNotEmpty()){
                widget.setTitle("单位: " + data.unint)
            }
        }

        widget.setType(type)
        widget.setListener(this)
        widget.setPenetrateData(data)
        widget.bindPenetrateAdapter()
        // Each successful load appends a new widget to content_regulars rather than replacing an
        // existing one.
        content_regulars.addView(widget)
    }

    // Opens TwoActivity for the clicked row. url2 becomes its base URL and orgCode is always
    // passed. indexName and the stored filter fields are added only when non-empty, so
    // TwoActivity's keySet checks find only the keys that have values.
    override fun onItemClick(orgCode: String, indexName: String) {
        val intent = Intent(this, TwoActivity::class.java)
        val bundle = Bundle()
        bundle.putString("url", url2)
        bundle.putString("orgCode", orgCode)
        if (indexName.length > 0)
            bundle.putString("indexName", indexName)
        if (urlType.length > 0)
            bundle.putString("urlType", urlType)
        if (urlType.length > 0)
            bundle.putString("urlType", urlType)
        if (summaryType.length > 0)
            bundle.putString("summaryType", summaryType)
        if (summaryDate.length > 0)
            bundle.putString("summaryDate", summaryDate)
        if (indexId.length > 0)
            bundle.putString("indexId", indexId)
        intent.putExtras(bundle)
        startActivity(intent)
    }
}

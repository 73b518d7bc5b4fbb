/*
 * Shows the read-only details of one resource, chosen by the "id" extra of the launching Intent.
 * init reads the id and wires the back button and the info link. It then calls loadResourceInfo,
 * which fetches the resource asynchronously and hands the subscription to addDisposable. On an
 * accepted response, showResourceInfo fills the text fields, the picture and the category label,
 * and passes the contact list to an adapter with editing turned off.
 */
package com.brireno.moduletravel.activity

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.ImageActivityV2
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduletravel.R
import app.travel.adapter.LinkManAdapter
import app.resource.model.ResourceCategory
import com.brireno.moduletravel.net.TravelDataManager
import com.brireno.moduletravel.net.data.resource.LinkManData
import com.brireno.moduletravel.net.data.resource.ResourceInfoData
import kotlinx.android.synthetic.main.travel_activity_input_detail.*

class InputDetailActivity : BaseActivity() {

    private var linkManAdapter: LinkManAdapter? = null

    private var id: String? = null

    companion object {}

    override fun getLayoutID(): Int = R.layout.travel_activity_input_detail

    override fun init() {
        // The id is null when the Intent carried no "id" extra; loadResourceInfo then sends no
        // request.
        id = intent.getStringExtra("id")
        findViewById<ImageView>(R.id.iv_back).setOnClickListenerWithTrigger {
            finish()
        }

        tv_info.setOnClickListenerWithTrigger {
            // Forwards the same id to the record screen, using an empty string when it is null.
            InputRecordDetailActivity.start(this, id ?: "")
        }

        loadResourceInfo()
    }

    private fun loadResourceInfo() {
        // Both a null id and an empty id skip the request, so the views keep their layout
        // defaults.
        if (id == null || id.isNullOrEmpty())
            return
        // The `!!` holds because of the check above; a mutable nullable property cannot be
        // smart-cast, so the assertion is spelled out.
        val disposable = TravelDataManager.getInstance(this).getResourceInfo(id!!)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<ResourceInfoData>>() {
                    override fun success(data: ResponseModel<ResourceInfoData>) {
                        // Any other code, a null body or a failure callback leaves the views
                        // unchanged.
                        if (data.code == "0000") {
                            data.body?.let { showResourceInfo(it) }
                        }
                    }

                    override fun failure(errorCode: Int, message: String) {
                    }
                })
        addDisposable(disposable)
    }


    private fun showResourceInfo(info: ResourceInfoData) {
        resourcesNameTv.text = info.resourceName
        tv_credit_code.text = info.socialCreditCode
        GlideImageLoader.displayImage(this, info.images, pictureIv)
        // The image viewer receives a one-element list holding the same image reference used for
        // the thumbnail.
        pictureIv.setOnClickListenerWithTrigger{ ImageActivityV2.start(this, arrayListOf(info.images)) }
        // Maps the type code to the label of the matching ResourceCategory; a code matching none
        // of the three shows an empty label.
        typeTv.text = when (info.type) {
            ResourceCategory.OneResource.code -> ResourceCategory.OneResource.label
            ResourceCategory.TwoResource.code -> ResourceCategory.TwoResource.label
            ResourceCategory.ThreeResource.code -> ResourceCategory.ThreeResource.label
            else -> ""
        }
        propertyTv.text = info.property
        industryTv.text = info.trade
        classifyTv.text = info.subdivide
        et_description.setText(info.description)
        et_advice.setText(info.advice)
        et_demand.setText(info.appeal)
        et_prise.setText(info.earnings)
        initLinkManList(info.linkman)
    }


    // 添加联系人列表
    private fun initLinkManList(list: List<LinkManData>) {
        // A new adapter is built each time this runs, replacing any previous one on the
        // RecyclerView.
        linkManAdapter = LinkManAdapter(this, list)
        linkManAdapter?.setEditable(false)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = linkManAdapter
    }

}

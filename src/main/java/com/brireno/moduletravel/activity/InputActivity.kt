/*
 * Runs one screen in two modes, chosen by the "id" extra: entering a new resource, or showing and
 * editing a saved one. In edit mode, init calls loadResourceInfo, whose result fills the fields in
 * fillResourceInfo. Only then does bindResourceData attach change watchers holding the loaded
 * values and build the contact list. The watchers record which fields differ in changedFields, and
 * that set decides hasChanges and, in edit mode, whether applyBt is enabled. Submitting runs
 * validateInput, then uploadImage to OSS when there is no imageUrl, then submitResource; popup
 * choices write their codes into the fields that submitResource sends.
 */
package com.brireno.moduletravel.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.brireno.moduletravel.R
import app.travel.adapter.LinkManAdapter
import app.resource.model.DictType
import app.resource.model.ResourceCategory
import app.travel.data.ProvinceDataLoader

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.ImageActivityV2
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.PhotoUtil
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.document.OssHelperV2
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.dialog.ConfirmDialog
import com.brireno.modulebase.view.dialog.PhotoConfirmDialog
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.moduletravel.data.PopupWindowData
import com.brireno.moduletravel.dialog.PopupWindowSelector
import com.brireno.moduletravel.dialog.SubmitDialog
import com.brireno.moduletravel.net.TravelDataManager
import com.brireno.moduletravel.net.data.resource.LinkManData
import com.brireno.moduletravel.net.data.resource.ResourceInfoData

import kotlinx.android.synthetic.main.travle_input_layout.*

import okhttp3.MediaType
import okhttp3.RequestBody

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * Each Rx subscription made here is passed to addDisposable right after subscribeWith, through an
 * also block.
 */
class InputActivity : BaseActivity(), CoroutineScope by MainScope() {
    companion object {
        /**
         * A null or empty id makes init open entry mode; a non-empty id makes it load that
         * resource for editing.
         */
        fun start(context: Context?, id: String? = null) {
            Intent(context, InputActivity::class.java).apply {
                putExtra("id", id)
            }.also {
                context?.startActivity(it)
            }
        }

        /**
         * No id is passed, so the screen opens in entry mode; the new-entry success dialog's right
         * action returns RESULT_OK to the caller.
         */
        fun startForResult(activity: BaseActivity, requestCode: Int) {
            val intent = Intent(activity, InputActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    //图片路径
    private var photoPath: String? = null

    //oss文件上传Helper类
    private var ossHelper: OssHelperV2? = null

    //相机,相册操作Util类
    private var photoUtil: PhotoUtil? = null

    //是否有本地图片
    private var hasLocalPhoto = false

    //一级选择框下拉
    private var popupDialog: PopupWindowSelector? = null

    //一级列表数据
    private var popupData: MutableList<PopupWindowData>? = null

    //行业细分选中id
    private var classType: String? = null

    //企业性质选中id
    private var propertyType: String? = null

    //行业选中id
    private var tradeCode: String? = null

    //进度选中id
    private var progressType: String? = null

    //资源类型选中id
    private var resourceType: String? = null

    //图片链接
    private var imageUrl: String? = null

    //联系人Adapter
    private var contactAdapter: LinkManAdapter? = null

    //资源id
    private var resourceId: String? = null

    //联系人数量
    private var linkmanCount = 0

    //旧联系人数据
    private var oldList: MutableList<LinkManData>? = null

    //信息是否有变动
    private var hasChanges = false

    //内容与原值不同的输入框id
    private val changedFields = mutableSetOf<Int>()

    //资源级别是否变动
    var typeChange: Boolean = false

    //项目进展是否变动
    var progressChange: Boolean = false

    //资源级别
    var typeStr: String = ""


    //初始化联系人Adapter
    private fun initAdapter(list: List<LinkManData>? = null) {
        // A fresh list is built, so the adapter never holds the caller's list object.
        val data: MutableList<LinkManData> = mutableListOf()
        // In entry mode there is always exactly one blank contact, whatever list is passed; in
        // edit mode the given list is used, or an empty one when it is null.
        val linkMen = if (resourceId.isNullOrEmpty()) listOf(LinkManData("", "", "")) else list ?: mutableListOf()
        data.addAll(linkMen)
        contactAdapter = LinkManAdapter(this, data).apply {
            setEditable(true)
            setListener(object : LinkManAdapter.LinkManListener {
                // Only acts in edit mode with a non-empty baseline; submit is enabled when the
                // edited contact at a known position is not found in oldList by contains.
                override fun onLinkManChanged(data: LinkManData, i: Int) {
                    if (resourceId == null) return
                    if (oldList.isNullOrEmpty()) return
                    oldList?.let {
                        if (i < it.size) {
                            applyBt.isEnabled = !it.contains(data)
                        }
                    }
                }

                // A true reach shows the add-contact text and false hides it. In edit mode submit
                // is enabled only when the contact count differs from the loaded count, e.g. 2
                // loaded plus 1 added gives 3, which differs from 2, so enabled.
                override fun onLimitChanged(reach: Boolean) {
                    if (reach) {
                        addContactTv.visibility = View.VISIBLE
                    } else {
                        addContactTv.visibility = View.GONE
                    }
                    if (resourceId == null) return
                    applyBt.isEnabled = linkmanCount != contactAdapter?.getLinkMen()?.size
                }
            })
        }

        contactRv.layoutManager = LinearLayoutManager(this)
        contactRv.adapter = contactAdapter
    }


    /**
     * Each watched field keeps its own original value, and changedFields is keyed by view id. For
     * example, typing into describeTv when its original was "" adds its id; deleting back to ""
     * removes it, and hasChanges turns false once no id is left. In entry mode the button state is
     * left alone.
     */
    private fun addChangeWatcher(view: TextView, original: String) {
        view.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Compares each field with its own original; hasChanges holds while any field
                // differs.
                val fieldChanged = s.toString() != original
                if (fieldChanged) changedFields.add(view.id) else changedFields.remove(view.id)
                hasChanges = changedFields.isNotEmpty()
                if (!resourceId.isNullOrEmpty()) applyBt.isEnabled = hasChanges
                // progressChange and typeChange feed the success branch in submitResource that
                // decides whether an edited category-three resource skips review.
                if (view.id == progressTv.id) {
                    progressChange = fieldChanged
                }
                if (view.id == typeTv.id) {
                    typeChange = fieldChanged
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Assigning filters replaces any filters the view already had, so these emoji and length
     * limits (20 or 500 characters) are the only ones that apply.
     */
    private fun setInputFilters() {
        resourcesNameEv.apply {
            filters = arrayOf(EmojiExcludeFilter(), InputFilter.LengthFilter(20))
        }
        numberEv.apply {
            filters = arrayOf(EmojiExcludeFilter(), InputFilter.LengthFilter(20))
        }
        describeTv.apply {
            filters = arrayOf(EmojiExcludeFilter(), InputFilter.LengthFilter(500))
        }
        suggestTv.apply {
            filters = arrayOf(EmojiExcludeFilter(), InputFilter.LengthFilter(500))
        }
        areaTv.apply {
            filters = arrayOf(EmojiExcludeFilter(), InputFilter.LengthFilter(20))
        }
        scopeTv.apply {
            filters = arrayOf(EmojiExcludeFilter(), InputFilter.LengthFilter(20))
        }
        appealEv.apply {
            filters = arrayOf(EmojiExcludeFilter(), InputFilter.LengthFilter(500))
        }
        incomeEv.apply {
            filters = arrayOf(EmojiExcludeFilter(), InputFilter.LengthFilter(500))
        }
    }

    //填充资源详情信息
    private fun fillResourceInfo(info: ResourceInfoData) {
        //资源名称
        resourcesNameEv.apply {
            // Name and credit code are shown but locked, so an edited resource keeps its identity.
            setText(info.resourceName)
            isEnabled = false
        }
        // Submit starts disabled; only a watcher-detected change or a contact change enables it
        // later.
        applyBt.isEnabled = false
        //社会统一信用代码
        numberEv.apply {
            setText(info.socialCreditCode)
            isEnabled = false
        }
        //图片
        GlideImageLoader.displayImage(this, info.images, pictureIv)
        // Opens the viewer on the single remote image of the loaded resource.
        pictureIv.setOnClickListenerWithTrigger {
            ImageActivityV2.start(this, listOf(info.images))
        }

        //资源级别
        var typeString = ""
        // A type code outside the three categories leaves the label empty, which validateInput
        // then rejects as an unselected type.
        when (info.type ?: "") {
            ResourceCategory.OneResource.code -> typeString = ResourceCategory.OneResource.label
            ResourceCategory.TwoResource.code -> typeString = ResourceCategory.TwoResource.label
            ResourceCategory.ThreeResource.code -> typeString = ResourceCategory.ThreeResource.label
        }
        typeTv.text = typeString

        // The loaded codes are kept so that fields the user never reselects still send their codes
        // on submit.
        classType = info.subdivideCode
        propertyType = info.propertyCode
        progressType = info.progressCode
        tradeCode = info.tradeCode
        // typeStr keeps the type as loaded, while resourceType follows later popup choices; the
        // success handler checks typeStr.
        typeStr = info.type
        resourceType = info.type
        //企业性质
        propertyTv.text = info.property
        //所属行业
        industryTv.text = info.trade
        //行业细分
        classifyTv.text = info.subdivide
        //行业地位/经营概况
        describeTv.setText(info.description)
        //资源应用建议
        suggestTv.setText(info.advice)
        //资源诉求
        appealEv.setText(info.appeal)
        //资源预期收益
        incomeEv.setText(info.earnings)
        //资源进展
        progressTv.text = info.progress

        //资源应用范围
        scopeTv.setText(info.resRange)
        //资源应用区域
        areaTv.setText(info.area)
        //监听信息变动并初始化联系人
        bindResourceData(info)

        // Must run after bindResourceData, since that call creates contactAdapter; before it,
        // setEditable would be skipped on a null adapter.
        if (info.isOwnerUpdating == true) {
            disableEditing()
        }
    }

    //一级选择框
    private fun showPopupWindow(list: MutableList<PopupWindowData>, selected: String?, view: TextView) {
        // The selector is created once and reused, but its listener is replaced on every call so
        // the choice goes to the view passed this time.
        if (popupDialog == null) popupDialog = PopupWindowSelector(this)
        popupDialog?.setListener(object : PopupWindowSelector.OnItemSelectedListener {
            override fun onItemSelected(bean: PopupWindowData) {
                view.text = bean.name
                when (view.id) {
                    R.id.classifyTv -> classType = bean.code
                    R.id.propertyTv -> propertyType = bean.code
                    // The subdivision list is fetched with tradeCode as its dictionary type, so a
                    // new industry clears the old subdivision text and code; the cleared text also
                    // passes through classifyTv's watcher.
                    R.id.industryTv -> {
                        tradeCode = bean.code
                        classifyTv.text = ""
                        classType = ""
                    }
                    R.id.progressTv -> progressType = bean.code
                    R.id.typeTv -> resourceType = bean.code
                }
            }
        })
        AppUtils.hideSoftInputFromWindow(this)
        // The view's current text is passed as the selected entry.
        popupDialog?.show(selected, Sl, list)
    }


    //校验输入框
    private fun validateInput(): Boolean {
        // Checks run in screen order; the first empty trimmed field shows its toast and returns
        // false, so only one problem is reported at a time.
        val resourceName = resourcesNameEv.text.toString().trim()
        if (resourceName.isEmpty()) {
            toast("请填写资源名称")
            return false
        }
        val socialCode = numberEv.text.toString().trim()
        if (socialCode.isEmpty()) {
            toast("请填写社会统一信用代码")
            return false
        }
        val type = typeTv.text.trim()
        if (type.isEmpty()) {
            toast("请选择资源类型")
            return false
        }
        val area = areaTv.text.toString().trim()
        if (area.isEmpty()) {
            toast("请填写资源应用区域")
            return false
        }
        val property = propertyTv.text.trim()
        if (property.isEmpty()) {
            toast("请选择企业性质")
            return false
        }
        val trade = industryTv.text.trim()
        if (trade.isEmpty()) {
            toast("请选择所属行业")
            return false
        }
        // 行业细分
        val subdivide = classifyTv.text.trim()
        if (subdivide.isEmpty()) {
            toast("请选择行业细分")
            return false
        }
        val progress = progressTv.text.trim()
        if (progress.isEmpty()) {
            toast("请选择项目进展")
            return false
        }
        val unit = describeTv.text.toString().trim()
        if (unit.isEmpty()) {
            toast("请填写行业地位/经营情况描述")
            return false
        }
        val suggestion = suggestTv.text.toString().trim()
        if (suggestion.isEmpty()) {
            toast("请填写资源应用建议")
            return false
        }
        val areaNum = areaTv.text.toString().trim()
        if (areaNum.isEmpty()) {
            toast("请填写资源应用区域")
            return false
        }
        val availableArea = scopeTv.text.toString().trim()
        if (availableArea.isEmpty()) {
            toast("请填写资源应用范围")
            return false
        }
        val require = appealEv.text.toString().trim()
        if (require.isEmpty()) {
            toast("请填写资源诉求")
            return false
        }
        val income = incomeEv.text.toString().trim()
        if (income.isEmpty()) {
            toast("请填写资源可带来的收益")
            return false
        }
        val linkMen = contactAdapter?.getLinkMen()
        // The != false test passes when the adapter or list is null, and all is true for an empty
        // list. One contact with any empty job, name or phone fails; these are not trimmed, so
        // spaces count as filled.
        if (linkMen?.all { it.job.isNotEmpty() && it.name.isNotEmpty() && it.phone.isNotEmpty() } != false) {
            return true
        }else{
            toast("联系人资料未填写完整")
            return false
        }
    }

    //加载资源详情信息
    private fun loadResourceInfo() {
        // Does nothing in entry mode; the !! below relies on this check.
        if (resourceId.isNullOrEmpty()) return
        showLoadingDialog()
        TravelDataManager.getInstance(this).getMyResource(resourceId!!).compose(RxSchedulers.compose()).subscribeWith(object : ResponseCallBack<ResponseModel<ResourceInfoData>>() {
            override fun success(data: ResponseModel<ResourceInfoData>) {
                dismissLoadingDialog()
                val code = data.code
                // Only a "0000" code with a non-null body fills the screen; any other response or
                // a failure just closes the loading dialog.
                if (code == "0000") {
                    data.body?.let { result ->
                        imageUrl = result.images
                        //初始化资源详情信息
                        fillResourceInfo(result)
                    }
                }
            }

            override fun failure(code: Int, message: String) {
                dismissLoadingDialog()
            }
        }).also {
            addDisposable(it)
        }
    }

    //监听信息变动，并初始化联系人数据
    private fun bindResourceData(data: ResourceInfoData?) {
        // The type original comes from resolveResourceName applied to the type code rather than
        // from the label that fillResourceInfo sets.
        addChangeWatcher(typeTv, ProvinceDataLoader.resolveResourceName(data?.type))
        addChangeWatcher(propertyTv, data?.property ?: "")
        addChangeWatcher(industryTv, data?.trade ?: "")
        addChangeWatcher(classifyTv, data?.subdivide ?: "")
        addChangeWatcher(describeTv, data?.description ?: "")
        addChangeWatcher(suggestTv, data?.advice ?: "")
        addChangeWatcher(appealEv, data?.appeal ?: "")
        addChangeWatcher(incomeEv, data?.earnings ?: "")
        addChangeWatcher(progressTv, data?.progress ?: "")
        addChangeWatcher(scopeTv, data?.resRange ?: "")
        addChangeWatcher(areaTv, data?.area ?: "")
        addChangeWatcher(resourcesNameEv, data?.resourceName ?: "")
        addChangeWatcher(numberEv, data?.subdivideCode ?: "")

        // With no data or no contact list the baseline count is 1, matching the single blank
        // contact of entry mode.
        linkmanCount = data?.linkman?.size ?: 1
        // oldList is rebuilt as copies that carry each contact's id, and onLinkManChanged compares
        // against it.
        oldList = mutableListOf()
        if (data == null) {
            val linkMen = LinkManData("", "", "", "")
            oldList?.add(linkMen)
        } else {
            data.linkman?.forEach { link ->
                val linkMan = LinkManData(link.name, link.phone, link.job, link.id)
                oldList?.add(linkMan)
            }

        }
        // The raw loaded list is handed on; initAdapter copies it into its own list.
        initAdapter(data?.linkman)
    }

    //关闭信息编辑
    private fun disableEditing() {
        // The selector rows are disabled rather than their text views, so their popups can no
        // longer open.
        resourcesNameEv.isEnabled = false
        numberEv.isEnabled = false
        typeLl.isEnabled = false
        propertyLl.isEnabled = false
        industryLl.isEnabled = false
        classifyLl.isEnabled = false
        describeTv.isEnabled = false
        suggestTv.isEnabled = false
        progressLl.isEnabled = false
        areaTv.isEnabled = false
        scopeTv.isEnabled = false
        appealEv.isEnabled = false
        incomeEv.isEnabled = false
        contactAdapter?.setEditable(false)
    }

    //选择图片弹窗
    private fun showPhotoDialog() {
        // Both buttons close the dialog first. photoUtil is created lazily and kept, because
        // onActivityResult later reads its photoPath and image paths from the same instance.
        val dialog = PhotoConfirmDialog(this)
        dialog.contentView.findViewById<View>(R.id.btn_take_photo).setOnClickListenerWithTrigger {
            dialog.dismiss()
            if (photoUtil == null) photoUtil = PhotoUtil(this)
            photoUtil?.playPhoto()
        }
        dialog.contentView.findViewById<View>(R.id.btn_choose_from_ablum).setOnClickListenerWithTrigger {
            dialog.dismiss()
            if (photoUtil == null) photoUtil = PhotoUtil(this)
            photoUtil?.playAlbum(1, 0.85f)
        }
        dialog.showDialog(Sl)
    }


    //提交入库
    private fun submitResource(images: String) {
        val param = JsonObject()
        //新增不传id,编辑传
        if (!resourceId.isNullOrEmpty()) param.addProperty("id", resourceId)
        // Most text values are trimmed, but trade, subdivide and progress are sent as displayed,
        // next to the codes chosen from the popups.
        param.addProperty("resourceName", resourcesNameEv.text.toString().trim())
        param.addProperty("socialCreditCode", numberEv.text.toString().trim())
        param.addProperty("images", images)
        //资源类型
        param.addProperty("type", resourceType)
        param.addProperty("property", propertyTv.text.toString().trim())
        //企业性质编码
        param.addProperty("propertyCode", propertyType)
        //所属行业
        param.addProperty("trade", industryTv.text.toString())
        //所属行业编号
        param.addProperty("tradeCode", tradeCode)
        //行业细分
        param.addProperty("subdivide", classifyTv.text.toString())
        //行业细分编号
        param.addProperty("subdivideCode", classType)
        //行业地位/经营情况描述
        param.addProperty("description", describeTv.text.toString().trim())
        //资源应用建议
        param.addProperty("advice", suggestTv.text.toString().trim())
        // 项目进度
        param.addProperty("progress", progressTv.text.toString())
        //项目进度编号
        param.addProperty("progresscode", progressType)
        //资源应用区域
        param.addProperty("area", areaTv.text.toString().trim())
        //资源应用范围
        param.addProperty("resRange", scopeTv.text.toString().trim())
        //资源诉求
        param.addProperty("appeal", appealEv.text.toString().trim())
        //资源预期收益
        param.addProperty("earnings", incomeEv.text.toString().trim())

        // Contacts with an id keep it so existing ones are updated; new ones go without an id.
        val linkManArray = JsonArray()
        //创建contact jsonArray
        //联系人数据
        contactAdapter?.getLinkMen()?.forEach { linkMan ->
            JsonObject().apply {
                if (!linkMan.id.isNullOrEmpty())
                    this.addProperty("id", linkMan.id)
                this.addProperty("name", linkMan.name)
                this.addProperty("phone", linkMan.phone)
                this.addProperty("job", linkMan.job)
            }.also {
                linkManArray.add(it)
            }
        }
        param.add("linkman", linkManArray)
        //录入人职位
        param.addProperty("inputorJob", UserHelper.instance.mainJob)
        //录入人企业
        param.addProperty("inputorCompany", UserHelper.instance.organizationName)

        // The JSON is sent as the raw request body with a UTF-8 content type.
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), param.toString())
        TravelDataManager.getInstance(this).saveResource(body).compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<Any>>() {
                override fun success(model: ResponseModel<Any>) {
                    dismissLoadingDialog()
                    // Success needs both the "0000" code and a true status; anything else shows
                    // the server message.
                    if (model.code == "0000" && model.status) {
                        // Resetting hasChanges lets the back button close the screen without
                        // asking, since the saved data now matches.
                        hasChanges = false
                        var submitDialog: ConfirmDialog? = null
                        // Editing is locked after every successful submit, in both modes.
                        disableEditing()
                        // For a new entry the left button starts a fresh entry screen and the
                        // right one returns RESULT_OK. The subtitle depends on whether the chosen
                        // type is category three.
                        if (resourceId.isNullOrEmpty()) submitDialog = ConfirmDialog.ConfirmDialogBuilder(this@InputActivity).setCancelLabel("继续录入")
                            .setConfirmLabel("返回首页").setCancelColor(Color.parseColor("#4FB395")).setConfirmColor(Color.parseColor("#333333"))
                            .setTitle("提交成功").setSubTitle(if (resourceType == ResourceCategory.ThreeResource.code) "恭喜您，资源已成功录入资源库！" else "提交成功审核通过后您的资源将进入资源库").setOnLeftAction(View.OnClickListener {
                                finish()
                                start(this@InputActivity)
                            }).setOnRightAction(View.OnClickListener {
                                setResult(Activity.RESULT_OK)
                                finish()
                            }).create()
                        else {
                            applyBt.isEnabled = false
                            // An edited resource that was category three, with neither type nor
                            // progress changed, hides the button and only shows a toast; the
                            // return leaves success without showing a dialog.
                            if (typeStr == ResourceCategory.ThreeResource.code && !typeChange && !progressChange) {
                                applyBt.visibility = View.GONE
                                toast("提交成功")
                                return
                            }
                            // Any other edit is marked as under review and gets a confirmation
                            // dialog that only closes itself.
                            applyBt.text = "审核中"
                            submitDialog = ConfirmDialog.ConfirmDialogBuilder(this@InputActivity).setConfirmLabel("确定").setTitle("提交成功")
                                .setSubTitle("已成功提交审核，审核通过后，资源信息将更新到资源库")
                                .setOnRightAction(View.OnClickListener { submitDialog?.dismiss() }).create()
                        }
                        submitDialog?.show()
                    } else {
                        toast("上传失败: ${model.message}")
                    }
                }

                // Both failure paths close the loading dialog that applyBt or uploadImage opened.
                override fun failure(code: Int, message: String) {
                    dismissLoadingDialog()
                    toast("上传失败: $message")

                }
            }).also {
                addDisposable(it)
            }
    }


    /**
     * The OSS helper is created once and reused.
     */
    private fun uploadImage() {
        if (ossHelper == null) {
            ossHelper = OssHelperV2(this)
        }
        showLoadingDialog()
        // A null photoPath is passed as "", so the upload helper decides what happens with no
        // local file.
        ossHelper?.upSingleFile("travel.png", photoPath
                ?: "", object : OssHelperV2.DownListener() {
            override fun onFailed(message: String?) {
                dismissLoadingDialog()
                toast(message ?: "上传文件失败")
            }

            // The loading dialog stays open here; submitResource's callback is what closes it.
            override fun onSuccess(url: String) {
                imageUrl = url
                //提交入库
                submitResource(imageUrl ?: "")
            }
        })

    }


    override fun getLayoutID(): Int {
        return R.layout.travle_input_layout
    }

    //获取子数据
    fun getWindowType(type: String, view: TextView) {
        // The fetched child list is reversed in place before display, and failures are ignored
        // silently.
        TravelDataManager.getInstance(this).getDictChildList(type).compose(RxSchedulers.compose()).subscribeWith(object : ResponseCallBack<ResponseModel<MutableList<PopupWindowData>?>>() {
            override fun success(data: ResponseModel<MutableList<PopupWindowData>?>) {
                val code = data.code
                if (code == "0000") {
                    data.body?.let { it ->
                        it.reverse()
                        //展示选择框
                        showPopupWindow(it, view.text?.toString(), view)
                    }

                }
            }

            override fun failure(code: Int, message: String) {

            }
        }).also {
            addDisposable(it)
        }
    }

    /**
     * In entry mode the fields are empty, so bindResourceData(null) gives every watcher an empty
     * original. Edit mode binds its watchers only after the load succeeds.
     */
    override fun init() {
        resourceId = intent.getStringExtra("id")
        if (resourceId.isNullOrEmpty()) {
            initAdapter()
            addImageRL.visibility = View.VISIBLE
            pictureLl.visibility = View.GONE
            title_bar.setTitle("资源录入")
            bindResourceData(null)
        } else {
            loadResourceInfo()
            addImageRL.visibility = View.GONE
            pictureLl.visibility = View.VISIBLE
            title_bar.setTitle("资源详情")
            title_bar.setSubTitle("记录")
        }

        //选择图片
        upIv.setOnClickListenerWithTrigger {
            AppUtils.hideSoftInputFromWindow(this)
            // Before a photo is picked, a tap opens the picker; after that it previews the local
            // file.
            if (!hasLocalPhoto) {
                showPhotoDialog()
            } else {
                ImageActivityV2.start(this, listOf(photoPath ?: ""))
            }
        }
        //删除图片
        deleteIv.setOnClickListenerWithTrigger {
            // Removing the photo clears imageUrl too, so the next submit goes through uploadImage.
            upIv.setImageResource(R.drawable.ic_add_image)
            hasLocalPhoto = false
            photoPath = null
            imageUrl = null
            hasChanges = false
            deleteIv.visibility = View.GONE
        }

        // 资源详情页面头部监听
        title_bar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                // Asks before leaving only while hasChanges is true.
                if (hasChanges) {
                    ConfirmDialog.ConfirmDialogBuilder(this@InputActivity).setTitle("提示").setSubTitle("是否退出?")
                        .setConfirmLabel("确定").setCancelLabel("取消").setOnRightAction(View.OnClickListener {
                                finish()
                            }).create().show()
                } else {
                    finish()
                }
            }

            override fun onRightBtnClicked() {
                //跳转至历史记录界面
                InputRecordDetailActivity.start(this@InputActivity, resourceId ?: "")
            }

        })

        //资源类型选择弹窗
        typeLl.setOnClickListenerWithTrigger {
            // The three type options are built on first use and reused.
            if (popupData == null) {
                popupData = mutableListOf()
                popupData?.add(PopupWindowData("一类资源", "1", "1", false))
                popupData?.add(PopupWindowData("二类资源", "2", "2", false))
                popupData?.add(PopupWindowData("三类资源", "3", "3", false))
            }
            showPopupWindow(popupData!!, typeTv.text?.toString(), typeTv)
        }
        //企业性质选择弹窗
        propertyLl.setOnClickListenerWithTrigger {
            getWindowType(DictType.Nature.code, propertyTv)
        }
        //行业选择弹窗
        industryLl.setOnClickListenerWithTrigger {
            getWindowType(DictType.Type.code, industryTv)
        }
        //进展选择弹窗
        progressLl.setOnClickListenerWithTrigger {
            getWindowType(DictType.Progress.code, progressTv)
        }
        // 行业细分选择弹窗
        classifyLl.setOnClickListenerWithTrigger {
            // The subdivision dictionary is keyed by the chosen industry code, so an industry must
            // be picked first.
            if (tradeCode.isNullOrEmpty()) {
                toast("请先选择行业")
            } else {
                getWindowType(tradeCode!!, classifyTv)
            }
        }
        //添加联系人
        addContactTv.setOnClickListenerWithTrigger {
            // In edit mode adding a contact enables submit when the count now differs from the
            // loaded count.
            contactAdapter?.addLinkMan(LinkManData("", "", ""))
            if (resourceId.isNullOrEmpty()) return@setOnClickListenerWithTrigger
            applyBt.isEnabled = linkmanCount != contactAdapter?.getLinkMen()?.size
        }
        //提交按钮监听
        applyBt.setOnClickListenerWithTrigger {
            // A known imageUrl, either loaded or already uploaded, skips the upload. The loading
            // dialog opened here is closed by submitResource's callbacks.
            if (validateInput()) {
                if (imageUrl.isNullOrEmpty()) {
                    uploadImage()
                } else {
                    showLoadingDialog()
                    submitResource(imageUrl ?: "")
                }
            }
        }
        //设置输入框最大输入长度,最多输入多少个字符
        setInputFilters()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed returns leave the photo state as it was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 拍照返回
                17 -> {
                    // The camera result comes from photoUtil's stored path, and the photo is only
                    // accepted when that file exists.
                    val p = photoUtil?.photoPath
                    if (!p.isNullOrEmpty()) {
                        val file = File(p)
                        if (file.exists()) {
                            hasLocalPhoto = true
                            deleteIv.visibility = View.VISIBLE
                            photoPath = p
                            // Photo picks set hasChanges directly, but any later text edit
                            // recomputes it from changedFields alone.
                            hasChanges = true
                            GlideImageLoader.displayImage(this, p, upIv)
                        }
                    }
                }
                // 相册返回
                18 -> {
                    val paths = photoUtil?.getImagePaths(data)
                    if (!paths.isNullOrEmpty()) {
                        // Only the first returned path is used.
                        photoPath = paths[0]
                        hasLocalPhoto = true
                        deleteIv.visibility = View.VISIBLE
                        hasChanges = true
                        GlideImageLoader.displayImage(this, photoPath ?: "", upIv)
                    }
                }
            }
        }
    }

    //提交入库弹框
    fun showSubmitDialog() {
        // Rejecting closes the screen; confirming closes it and opens a fresh entry screen.
        val dialog = SubmitDialog(this)
        dialog.setListener(object : SubmitDialog.SubmitListener {
            override fun onReject() {
                finish()
            }

            override fun onConfirm() {
                finish()
                start(this@InputActivity)
            }
        })
        dialog.show()
    }

}

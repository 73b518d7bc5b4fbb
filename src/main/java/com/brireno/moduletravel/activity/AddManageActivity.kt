/*
 * Collects a project name and a province-city pair, then posts them as JSON to save a new project.
 * Tapping the city row runs initCity, which on first use loads the province list off the main
 * thread, then builds a two-level picker once and caches it. Each selection writes the four
 * province and city fields and the label. Tapping the title bar's right button runs submitProject,
 * which checks the name and those fields and sends the request. It closes the screen when the
 * server reports success.
 */
package com.brireno.moduletravel.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.travel.IdRes
import app.travel.LayoutIds
import app.travel.data.ProvinceDataLoader
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.moduletravel.data.CityData
import com.brireno.moduletravel.data.ProvinceData
import com.brireno.moduletravel.net.TravelDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody

class AddManageActivity : BaseActivity() {

    companion object {
        /**
         * Launches the screen with a plain Intent built from the given context; it adds no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AddManageActivity::class.java))
        }
    }
    /**
     * These four are set together only by the picker's selection listener and stay null until the
     * user picks a city; submitProject checks only the two names.
     */
    private var provinceName: String? = null
    private var provinceCode: String? = null
    private var cityName: String? = null
    private var cityCode: String? = null
    /**
     * Built on the first initCity call and reused afterwards, so later taps just show it again
     * with its earlier selection.
     */
    private var cityPicker: OptionsPickerView<Any>? = null
    /**
     * Province list, each province carrying its city list; it is loaded once and kept for later
     * picker builds.
     */
    private var cities: ArrayList<ProvinceData>? = null
    private fun initCity() {
        launch {
            if (cityPicker == null) {
                // Loads on the IO dispatcher only when no list is held, with the loading dialog
                // shown during the wait; the result becomes the picker's first level.
                if (cities.isNullOrEmpty()) {
                    showLoadingDialog()
                    cities = withContext(Dispatchers.IO) {
                        ProvinceDataLoader.loadProvinceList(this@AddManageActivity)
                    }
                    dismissLoadingDialog()
                }
                // Second-level data indexed in step with cities: entry i is the city list of
                // province i, so the listener can look up a city from both picker positions.
                val options2Items = ArrayList<ArrayList<CityData>>()
                cities?.forEach {
                    options2Items.add(it.citys)
                }
                cityPicker = OptionsPickerBuilder(this@AddManageActivity,
                    OnOptionsSelectListener { options1: Int, option2: Int, _: Int, _: View? ->
                        //返回的分别是三个级别的选中位置
                        provinceName = cities!![options1].provinceName
                        provinceCode = cities!![options1].provinceCode
                        cityName = options2Items[options1][option2].cityName
                        cityCode = options2Items[options1][option2].cityCode
                        findViewById<TextView>(IdRes.cityTv).text = "$provinceName - $cityName"
                    })
                    .setTitleText("")
                    .setCancelText("")
                    .setSubmitText("")
                    .setSubmitColor(Color.parseColor(""))
                    .setCancelColor(Color.parseColor(""))
                    .setTitleColor(Color.parseColor(""))
                    .setSelectOptions(0, 0)
                    .setBackgroundId(-0x1)
                    .setTitleBgColor(-0x1)
                    .setOutSideCancelable(true)
                    .setOutSideColor(Color.argb(50, 51, 51, 51))
                    .build<Any>()

                // Data is attached only when the list is non-empty; show still runs afterwards
                // either way.
                if (!cities.isNullOrEmpty()) {
                    cityPicker?.setPicker(cities as ArrayList<Any>, options2Items)
                }
            }
            // Runs on every call, whether the picker was just built or taken from the cache.
            cityPicker?.show()
        }
    }
    private fun submitProject() {
        // Trimmed so a name made only of spaces counts as empty and the submit stops with a toast.
        val projectName = findViewById<EditText>(IdRes.projectEv).text.trim().toString()
        if (projectName.isEmpty()) {
            toast(this@AddManageActivity, "")
            return
        }
        if (provinceName.isNullOrEmpty() || cityName.isNullOrEmpty()) {
            toast(this@AddManageActivity, "")
            return
        }
        // Keys are sent exactly as written; the province and city values come from the last picker
        // selection.
        val json = JsonObject().apply {
            addProperty("provice", provinceName)
            addProperty("proviceCode", provinceCode)
            addProperty("city", cityName)
            addProperty("cityCode", cityCode)
            addProperty("projectName", projectName)
        }
        val callBack = object : ResponseCallBack<ResponseModel<Any>>() {
            override fun success(data: ResponseModel<Any>) {
                // Success needs both the code 0000 and a true status; anything else keeps the
                // screen open and shows the server message.
                if (data.code == "0000" && data.status) {
                    toast(this@AddManageActivity, "")
                    finish()
                } else {
                    toast(this@AddManageActivity, "" + data.message)
                }

            }

            override fun failure(code: Int, message: String) {
                toast(this@AddManageActivity, "" + message)
            }
        }
        // The body is sent as UTF-8 JSON on the schedulers from RxSchedulers.compose, and the
        // callback is then passed to addDisposable.
        TravelDataManager.instance(this@AddManageActivity).saveProject(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString()))
            .compose(RxSchedulers.compose())
            .subscribe(callBack)
        addDisposable(callBack)
    }

    override fun getLayoutID(): Int {
        return LayoutIds.activity_add_manage
    }

    override fun init() {
        findViewById<TitleBar>(IdRes.titleBar).setOnTitleBarClickListener(object :
            TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }

            override fun onRightBtnClicked() {
                submitProject()
            }
        })
        findViewById<LinearLayout>(IdRes.cityLayout).setOnClickListenerWithTrigger {
            initCity()
        }
        val etProject = findViewById<EditText>(IdRes.projectEv)
        // Emoji input is filtered out and the name is capped at 50 characters as typed, before any
        // trimming at submit.
        etProject.filters = arrayOf(
            EmojiExcludeFilter(),
            InputFilter.LengthFilter(50)
        )
    }
}

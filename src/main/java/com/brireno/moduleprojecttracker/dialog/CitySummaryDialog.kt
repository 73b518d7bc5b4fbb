/*
 * A dialog that shows one city's summary: its name, the day before its data date, the project
 * count, the signed amount in 万 and the signed unit count. Tapping the "some" view closes the
 * dialog and then forwards the click to an optional listener.
 */
package com.brireno.moduleprojecttracker.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.dialog.BaseDialog
import com.brireno.moduleprojecttracker.net.data.CityBean

import app.util.NumberFormatter

import java.text.SimpleDateFormat
import java.util.Date

class CitySummaryDialog(context: Context) : BaseDialog(context) {


    /**
     * Optional; when it is null, tapping "some" only closes the dialog.
     */
    private var clickListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
    }

    init {
        // The content is set in init, so the views can be found before the first show().
        setContentView(com.brireno.moduleprojecttracker.R.layout.c_dialog_pt_city_summary)

        // The dialog closes first, and then the listener receives the clicked view.
        findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.some).setOnClickListenerWithTrigger {
            dismiss()
            clickListener?.onClick(it)
        }
    }

    fun setClickListener(listener: View.OnClickListener) {
        clickListener = listener
    }

    fun showCitySummary(cityBean: CityBean) {
        // show() runs first so the dialog's onCreate has run before the text views are filled in.
        show()

        val cityName = findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.cityNameTv)
        cityName.text = cityBean.orgname

        try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // A null data_date becomes "", which fails to parse and ends up in the catch block.
            val date = format.parse(cityBean.data_date ?: "")
            val timestamp = date.time
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val dateTv = findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.dateTv)
            // Subtracts 86,400,000 ms (one day, which fits in Int) and shows only the date part,
            // so the label shows the calendar day before data_date.
            dateTv.text = "数据日期：${simpleDateFormat.format(Date(timestamp - 24 * 60 * 60 * 1000))}"
        } catch (e: Exception) {
            // Any parse or lookup failure leaves the date label blank instead of failing the whole
            // dialog.
            findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.dateTv).text = ""
        }


        findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.projectCountTv).text = "项目总数：${cityBean.projectCount}个"
        // Divides by 10000 so the figure is in 万, e.g. 1250000 becomes 125 before NumberFormatter
        // formats it.
        findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.priceTv).text = "签约金额：${NumberFormatter
                .formatNumber(cityBean.signamount / 10000)}万"
        findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.countTv).text = "签约套数：${cityBean.signhouses}套"
    }

}

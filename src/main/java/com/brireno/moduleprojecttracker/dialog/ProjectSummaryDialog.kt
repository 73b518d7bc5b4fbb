/*
 * A dialog that shows one project's name, the day before its data date, and yesterday's signed
 * amount in 万 and unit count, or a no-data message when both figures are zero. Tapping the "some"
 * view closes the dialog and then forwards the click to an optional listener.
 */
package com.brireno.moduleprojecttracker.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.brireno.modulebase.view.dialog.BaseDialog
import com.brireno.moduleprojecttracker.net.data.ProjectBean

import app.util.NumberFormatter

import java.text.SimpleDateFormat
import java.util.Date

class ProjectSummaryDialog(context: Context) : BaseDialog(context) {


    private var clickListener: View.OnClickListener? = null

    init {
        setContentView(com.brireno.moduleprojecttracker.R.layout.c_dialog_pt_project_summary)

        // This uses the plain click listener: the dialog closes first, then the listener is
        // called.
        findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.some).setOnClickListener { v ->
            dismiss()
            clickListener?.onClick(v)
        }
    }

    fun setClickListener(listener: View.OnClickListener) {
        clickListener = listener
    }

    fun showProject(projectBean: ProjectBean) {
        show()

        val cityName = findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.cityNameTv)
        cityName.text = projectBean.projname

        try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // A null data_date becomes "", which fails to parse and blanks the date label in the
            // catch block.
            val date = format.parse(projectBean.data_date ?: "")
            val timestamp = date.time
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val dateTv = findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.dateTv)
            // The Long factor makes the product Long: 86,400,000 ms, one day back, formatted as a
            // date only.
            val time = simpleDateFormat.format(Date(timestamp - 24 * 60 * 60 * 1000.toLong()))
            dateTv.text = "数据日期：${time}"
        } catch (e: Exception) {
            findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.dateTv).text = ""
        }


        // A null amount counts as 0.0; only when the amount is 0.0 and the unit count is 0 does
        // the dialog show 暂无数据, clear the count and stop, e.g. an amount of 0.0 with 3 units still
        // shows both lines.
        if ((projectBean.yesterdaysignamount ?: 0.0) == 0.0 && projectBean.yesterdaysignhouses == 0) {
            findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.priceTv).text = "暂无数据"
            findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.countTv).text = ""
            return
        }
        // Expressed in 万, e.g. 35000.0 becomes 3.5 before it is formatted.
        findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.priceTv).text = "签约金额：${NumberFormatter.formatNumber((projectBean.yesterdaysignamount
                ?: 0.0) / 10000)}万"
        findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.countTv).text = "签约套数：${projectBean.yesterdaysignhouses}套"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
    }
}

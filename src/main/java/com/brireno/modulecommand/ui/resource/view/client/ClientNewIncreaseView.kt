/*
 * Resource panel that turns a ListData series into a line chart. People from the data go to
 * ResourceView for the long-press popup. Each value becomes one point at its index. The chart,
 * with running max and min, unit and a long-title flag, is added into the placeholder of the
 * shared statistics layout.
 */
package com.brireno.modulecommand.ui.resource.view.client

import android.content.Context
import android.widget.LinearLayout
import app.format.NumberFormats
import app.command.core.LayoutIds
import app.command.core.ViewIds
import com.github.mikephil.charting.data.Entry
import com.brireno.modulecommand.net.data.listdata.ListData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.LineChartWidget

/**
 * @Desc 增加客户信息视图
 *
 */
class ClientNewIncreaseView : ResourceView {

  constructor(context: Context) : super(context)

  private fun setData(data: ListData) {
    //先把人添加一下
    data.users?.apply { if (this.isNotEmpty()) setResourceUsers(this) }

    // With no series the chart is skipped, but people set above still apply.
    if (data.series.isNullOrEmpty()){
      return
    }

    val datas = ArrayList<Entry>()
    val titles = ArrayList<String>()
    // max and min start from the first value, so the series 3, 1, 7 gives max 7 and min 1.
    var max:Float = NumberFormats.toFloatOrZero(data.series[0].`val`)
    var min:Float = NumberFormats.toFloatOrZero(data.series[0].`val`)
    var maxTitle = false
    var unit = ""
    data.series.forEachIndexed { index, value ->
      if (max < NumberFormats.toFloatOrZero(value.`val`)){
        max = NumberFormats.toFloatOrZero(value.`val`)
      }
      if (min > NumberFormats.toFloatOrZero(value.`val`)){
        min = NumberFormats.toFloatOrZero(value.`val`)
      }
      datas.add(Entry(index.toFloat(),NumberFormats.toFloatOrZero(value.`val`)))
      // Any single title longer than five characters sets maxTitle for the whole chart.
      if (value.title.length > 5){
        maxTitle = true
      }
      titles.add(value.title)
      unit = "个"
    }
    val chartView = LineChartWidget(context)
    chartView.setTitleAndUnit(data.title,unit)
    chartView.setChartData(datas,unit,titles,max,min,maxTitle)
    findViewById<LinearLayout>(ViewIds.placeHolder).addView(chartView)
  }

  override fun getLayoutID(): Int {
    return LayoutIds.com_view_client_info_statistics
  }
}

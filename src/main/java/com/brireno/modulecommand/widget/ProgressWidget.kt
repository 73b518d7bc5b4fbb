/*
 * Builds a progress card: the constructor inflates a layout, keeps references to its title, chart,
 * row container and headline texts, and creates one popup for the whole card. setData uses the
 * first IndexOtherData entry as the headline, passing its value to the chart and to the percent
 * text. Each later entry becomes a row that createItemView builds in code and appends to the row
 * container. A row reads the listener when it is built: if one is set, the row's value is drawn
 * green and a tap sends a Bundle to the listener, so setListener must come before setData.
 */
package com.brireno.modulecommand.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brireno.modulebase.utils.TransitionPx
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.view.TextPopupWindow
import com.brireno.modulecommand.R
import app.bigdata.DrillScope
import com.brireno.modulecommand.chart.ProgressChart
import com.brireno.modulecommand.chart.data.ProgressChartData
import app.format.NumberFormats
import com.brireno.modulecommand.net.data.completion.IndexOtherData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import kotlin.math.roundToInt

class ProgressWidget: LinearLayout {
    private val titleView: TextView
    private val chart : ProgressChart
    private val describeLayout : LinearLayout
    private val progressTitleView : TextView
    private val progressText : TextView
    /**
     * Read only inside createItemView, so it affects only rows built after it is set.
     */
    private var listener : ResourceView.ActivityListener? = null
    /**
     * Sent as the "url" bundle entry when the row was built with isCity true; url2 is sent
     * otherwise.
     */
    private var url = ""
    private var url2 = ""
    /**
     * Forwarded to the listener under the "summaryDate" key.
     */
    private var type = ""

    /**
     * Shared by every row; it shows a row's full title when that title is cut off on screen.
     */
    private var popupWindow:TextPopupWindow

    constructor(context: Context?) : super(context) {
        // Inflated with attachToRoot false, so the addView call at the end of the constructor is
        // what attaches it.
        val view = LayoutInflater.from(context).inflate(R.layout.module_command_item_progress_card, this, false)
        titleView = view.findViewById(R.id.title)
        chart = view.findViewById(R.id.assetKcPie)
        describeLayout = view.findViewById(R.id.describe)
        progressTitleView = view.findViewById(R.id.progress_title)
        progressText = view.findViewById(R.id.progress_tv)
        popupWindow = TextPopupWindow(context!!)

        addView(view)
    }

    /**
     * Entry 0 fills the chart and headline, and entries 1 to size-1 become rows. A one-entry list
     * adds no rows. New rows are appended to describeLayout without removing existing ones.
     */
    fun setData(data: List<IndexOtherData>,isMillion:Boolean,isCity:Boolean){
        // The headline value is parsed to a float with NumberFormats.toFloatOrZero and paired with
        // 1f as the chart's second argument; for example, "0.75" becomes 0.75f.
        val chartData = ProgressChartData(
            NumberFormats.toFloatOrZero(NumberFormats.getValueAt(data, 0)),
            1f,"","","")
        chart.setData(chartData)
        progressTitleView.text = NumberFormats.getTitleAt(data,0)
        progressText.text = NumberFormats.formatPercent(NumberFormats.getValueAt(data,0))
        for (index in 1 until data.size){
            // The marker colour depends on position: row 1 is blue and every later row is yellow,
            // so four entries give one blue row and two yellow rows.
            val color = when(index){
                1 -> "#5E8FFF"
                else ->"#FFCD56"
            }
            val itemView = createItemView(data[index].title,
                data[index].`val`,
                data[index].indexUnit,
                Color.parseColor(color),isMillion,isCity)
            describeLayout.addView(itemView)
        }
    }

    /**
     * Only ever shows the title; passing false leaves the current visibility as it is.
     */
    fun showTitle(show: Boolean) {
        if (show) {
            titleView.visibility = View.VISIBLE
        }
    }

    fun setListener(listener: ResourceView.ActivityListener?) {
        this.listener = listener
    }

    fun setTitle(titleStr:String){
        titleView.text = titleStr
    }

    fun setType(type: String) {
        this.type = type
    }

    fun setOrgId(orgId:String){

    }

    /**
     * Builds one RelativeLayout row: an 8dp coloured square centred vertically on the left, the
     * title to its right, the unit pinned to the right edge, and the value just left of the unit.
     */
    private fun createItemView(title: String, value: String, unit: String,color:Int,isMillion:Boolean,isCity:Boolean): RelativeLayout {
        val layout = RelativeLayout(context)
        val params = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        params.topMargin = TransitionPx.dip2px(context,13f)
        layout.layoutParams = params

        val viewDraw = View(context)
        val point_width = TransitionPx.dip2px(context,8f)
        val point_height = TransitionPx.dip2px(context,8f)
        val paramsDraw = RelativeLayout.LayoutParams(point_width,point_height)
        viewDraw.setBackgroundColor(color)
        paramsDraw.addRule(RelativeLayout.CENTER_VERTICAL)
        // Rules such as RIGHT_OF and LEFT_OF resolve ids among one RelativeLayout's children, so
        // reusing the same ids in every row does not clash.
        viewDraw.id = R.id.view1
        viewDraw.layoutParams = paramsDraw
        layout.addView(viewDraw)

        val tvName = TextView(context)
        val nameParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        nameParams.addRule(RelativeLayout.RIGHT_OF,viewDraw.id)
        nameParams.leftMargin = TransitionPx.dip2px(context,5f)
        tvName.layoutParams = nameParams
        tvName.text = title
        tvName.textSize = 13f
        tvName.setTextColor(Color.parseColor("#434540"))
        tvName.maxLines = 1
        // The title is limited to one line, 70dp wide, with an end ellipsis; the click handler
        // below relies on this to detect truncation.
        tvName.maxWidth = TransitionPx.dip2px(context, 70f)
        tvName.ellipsize = TextUtils.TruncateAt.END

        layout.addView(tvName)
        tvName.setOnClickListener(object : OnClickListener{
            override fun onClick(view: View?) {
                // A non-zero ellipsis count on the last line means the title was cut off. Only
                // then does the popup show the full title, anchored to this row.
                val ellipsisCount: Int = tvName.layout.getEllipsisCount(tvName.lineCount - 1)
                if (ellipsisCount > 0){
                    //popupWindow弹窗
                    if (popupWindow != null){
                        popupWindow.showText(title,layout)
                    }
                }
            }
        })
        val textUnit = TextView(context)
        val unitParam = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        unitParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        textUnit.setTextColor(Color.parseColor("#8F8F8F"))
        textUnit.textSize = 11f

        textUnit.id = R.id.unit

        val textValue = TextView(context)
        val valueParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        // The value sits left of the unit, and the unit is aligned to the value's bottom with a
        // 2dp margin. That rule needs textValue's id, so it is added after the id is set.
        valueParams.addRule(RelativeLayout.LEFT_OF,textUnit.id)
        textValue.textSize = 14f
        textValue.id = R.id.tv_4
        // The green value marks the row as clickable and matches the click handler attached
        // further down under the same condition.
        if (listener != null){
            textValue.setTextColor(Color.parseColor("#4DAB6D"))
        }else{
            textValue.setTextColor(Color.parseColor("#434540"))
        }
        textValue.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        textValue.layoutParams = valueParams

        unitParam.addRule(RelativeLayout.ALIGN_BOTTOM,textValue.id)
        unitParam.bottomMargin = TransitionPx.dip2px(context,2f)
        textUnit.layoutParams = unitParam
        //数据--单位
        when(unit){
            "%" -> {
                textUnit.text = "%"
                textValue.setText(NumberFormats.formatPercent(value))
            }
            "天"->{
                if (value != "N/A"){
                    textValue.text = NumberFormats.toFloatOrZero(value).roundToInt().toString()
                    textUnit.text = unit
                }else{
                    textValue.text = "--"
                    textUnit.text = ""
                }
            }
            "条","个","分",  "万个"->{
                // For count units, both "N/A" and an empty value show "--" and clear the unit.
                if (value == "N/A" || value.isEmpty()){
                    textValue.text = "--"
                    textUnit.text = ""
                }else{
                    textValue.text = value
                    textUnit.text = unit
                }
            }

            else -> if (isMillion) {
                textValue.setText(NumberFormats.formatMoney(value))
                textUnit.setText(NumberFormats.getMoneyUnit(value))
            } else {
                textValue.setText(NumberFormats.formatCompact(value))
                textUnit.setText(NumberFormats.getAreaUnit(value))
            }
        }
        if (listener != null){
            layout.setOnClickListener(object : OnClickListener{
                override fun onClick(view: View?) {
                    val bundle = Bundle()
                    // The row's isCity picks url or url2 and is sent inverted under "isCity". The
                    // org id comes from UserHelper's current city.
                    bundle.putString("url",if (isCity) url else url2)
                    bundle.putString("url2",url2)
                    bundle.putString("orgId", UserHelper.getInstance().city)
                    bundle.putInt("type", DrillScope.CITY.value)
                    bundle.putBoolean("isCity", !isCity)
                    bundle.putString("summaryDate",type)
                    listener?.onDataReceived(bundle)
                }
            })
        }

        // Adding order only sets drawing order here; positions come from the id-based rules.
        layout.addView(textUnit)
        layout.addView(textValue)

        return layout
    }
}

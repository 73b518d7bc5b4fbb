/*
 * Shows a card with a headline figure and a column of rows. Every constructor runs initView, which
 * inflates the layout and fills the lateinit view fields. bindData formats the headline by its
 * unit string, and setData appends one row per IndexOtherData entry to right_ll. Headline
 * click-through uses state set earlier: setUrls and setListener must come before bindData, and
 * setOrgId before a tap, because orgId is lateinit.
 */
package com.brireno.modulecommand.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brireno.modulebase.utils.TransitionPx
import com.brireno.modulecommand.R
import app.bigdata.DrillScope
import app.format.NumberFormats
import com.brireno.modulecommand.net.data.completion.IndexOtherData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import kotlin.math.roundToInt

class ThreeItemWidget : LinearLayout {
    private lateinit var title : TextView
    private lateinit var rate : TextView
    private lateinit var line : View
    private lateinit var unit : TextView
    private lateinit var layout : LinearLayout

    private var listener:ResourceView.ActivityListener? = null
    /**
     * Read only by the headline click handler; bindData's parameter of the same name shadows it
     * for formatting.
     */
    private var isTenMillion =  false
    private var url = ""
    private var url2 = ""
    /**
     * lateinit: if setOrgId was never called, a headline tap throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var orgId: String
    private var summaryType = ""
    /**
     * Every constructor calls initView, so the lateinit views are set before first use.
     */
    constructor(context: Context) : super(context) {
        initView()
    }
    constructor(context: Context,attrs: AttributeSet) : super(context,attrs,0) {
        initView()
    }
    constructor(context: Context,attrs: AttributeSet,defStypeAttr: Int) : super(context,attrs,defStypeAttr) {
        initView()
    }

    /**
     * Builds one row: the title on the left, capped at 75dp with an end ellipsis, the unit pinned
     * right, and the value left of the unit, aligned to the unit's bottom with a 2dp margin.
     */
    private fun createItemLayout(data: IndexOtherData,first:Boolean): RelativeLayout {
        val layout = RelativeLayout(context)
        val itemParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        // Only a row built with first true gets the 13dp top margin.
        if (first){
            itemParams.topMargin = TransitionPx.dip2px(context,13f)
        }
        layout.layoutParams = itemParams
        val titleText = TextView(context)
        titleText.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        titleText.text = data.title
        titleText.textSize = 13f
        titleText.setTextColor(Color.parseColor("#434540"))
        titleText.maxLines = 1
        titleText.maxWidth = TransitionPx.dip2px(context, 75f)
        titleText.ellipsize = TextUtils.TruncateAt.END
        layout.addView(titleText)

        val unitText = TextView(context)
        val unitParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        unitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

        unitText.setTextColor(Color.parseColor("#8F8F8F"))
        unitText.textSize = 11f

        unitText.id = R.id.unit

        val valueText = TextView(context)
        val valueParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        valueParams.addRule(RelativeLayout.LEFT_OF,unitText.id)
        valueText.textSize = 14f
        valueText.id = R.id.tv_4

        valueText.setTextColor(Color.parseColor("#434540"))
        valueText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        valueText.layoutParams = valueParams

        unitParams.addRule(RelativeLayout.ALIGN_BOTTOM,valueText.id)
        unitParams.bottomMargin = TransitionPx.dip2px(context,2f)
        unitText.layoutParams = unitParams

        // For "%", the value is parsed to a float and back to a string before percent formatting,
        // so "5" becomes "5.0". For "天", toInt truncates, so "12.9" shows 12 here, while bindData
        // rounds. Every other unit is formatted as money, with the unit derived from the value.
        if( data.indexUnit == "%"){
            valueText.text= NumberFormats.formatPercent(NumberFormats.toFloatOrZero(data.`val`).toString())
            unitText.text = data.indexUnit
        } else if(data.indexUnit == "天") {
            valueText.text = NumberFormats.toFloatOrZero(data.`val`).toInt().toString()
            unitText.text = data.indexUnit
        }else{
            valueText.text= NumberFormats.formatMoney(data.`val`)
            unitText.text = NumberFormats.getMoneyUnit(data.`val`)
        }

        // INVISIBLE keeps the unit's space, so the value stays in the same place when it shows
        // "--".
        if (valueText.text == "--"){
            unitText.visibility = View.INVISIBLE
        }
        layout.addView(unitText)
        layout.addView(valueText)

        return layout
    }

    fun initView() {
        // Inflated with attachToRoot false, so the addView call below is what attaches it.
        val view = LayoutInflater.from(context).inflate(R.layout.module_command_layout_three_item,this,false)
        title = view.findViewById(R.id.title)
        rate = view.findViewById(R.id.rate)
        line = view.findViewById(R.id.line)
        unit = view.findViewById(R.id.unit)
        layout = view.findViewById(R.id.right_ll)

        addView(view)
    }

    /**
     * When content is "--", the unit is hidden with GONE and rate keeps its current text.
     * Otherwise the unit string picks the format, and any unit not listed leaves rate and unit
     * unchanged.
     */
    fun bindData( titleText: String,content: String,textColor: String,unitStr:String,isTenMillion:Boolean) {
        title.text = titleText

        if (content != "--"){
            unit.visibility = View.VISIBLE
            // Color.parseColor throws IllegalArgumentException if textColor is not a colour string
            // it recognises.
            unit.setTextColor(Color.parseColor(textColor))
            // For this composite unit, the isTenMillion parameter picks compact or area
            // formatting; otherwise money formatting is used.
            if (unitStr  == "总计-亿元、城市/项目-万元"){
                if (isTenMillion){
                    rate.text = NumberFormats.formatCompact(content)
                    unit.text = NumberFormats.getAreaUnit(content)
                }else{
                    rate.text = NumberFormats.formatMoney(content)
                    unit.text = NumberFormats.getMoneyUnit(content)
                }
            }else if (unitStr == "%") {
                rate.text = NumberFormats.formatPercent(content)
                unit.text = unitStr
            }else if ( unitStr == "天"){

                // roundToInt rounds to the nearest whole number, so "3.5" shows 4.
                rate.text = NumberFormats.toFloatOrZero(content).roundToInt().toString()
                unit.text = unitStr
            }
        }else{
            unit.visibility = View.GONE
        }



        //为项目和城市添加点击
        if (url.isNotEmpty() && listener != null){
            rate.setTextColor(Color.parseColor("#4DAB6D"))
            unit.setTextColor(Color.parseColor("#434540"))
            rate.setOnClickListener(object : OnClickListener{
                override fun onClick(view: View?){
                    val bundle = Bundle()
                    // Uses the field set by setIsTenMillion, not the parameter: true sends url and
                    // isCity false, while false sends url2 and isCity true.
                    bundle.putString("url",if (this@ThreeItemWidget.isTenMillion) url else url2)
                    bundle.putString("url2",url2)
                    bundle.putString("orgId", orgId)
                    bundle.putString("summaryType",summaryType)
                    bundle.putInt("type", DrillScope.CITY.value)
                    bundle.putBoolean("isCity", !this@ThreeItemWidget.isTenMillion)
                    listener?.onDataReceived(bundle)
                }
            })
        }else{
            rate.setTextColor(Color.parseColor(textColor))
        }
    }

    fun setUrls(url: String,url2:String){
        this.url = url
        this.url2 = url2
    }

    fun showLine() {
        line.visibility = View.VISIBLE
    }

    /**
     * Appends one row per entry to right_ll and keeps earlier rows; an empty list adds nothing.
     */
    fun setData(list : List<IndexOtherData>){
        val size = list.size
        var first = false
        for (i in 0 until size){
            if (i == 0) first = true
            val itemLayout = this.createItemLayout(list[i],first)
            layout.addView(itemLayout)
        }

    }

    fun setIsTenMillion(isTenMillion: Boolean) {
        this.isTenMillion = isTenMillion
    }

    fun setListener(listener: ResourceView.ActivityListener?) {
        this.listener = listener
    }

    fun setOrgId(orgId: String) {
        this.orgId = orgId
    }

    fun setSummaryType(summaryType: String) {
        this.summaryType = summaryType
    }

}

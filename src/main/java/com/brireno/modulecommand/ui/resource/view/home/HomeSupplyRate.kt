/*
 * Fills a two-column on-time supply card from the first row of NewHomeHotData. Columns 1 and 2
 * give the left and right titles and the keys for looking up their values in that row. Each value
 * is split into a number with two decimals and a trailing unit shown separately. Missing or blank
 * values show "--".
 */
package com.brireno.modulecommand.ui.resource.view.home

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import app.command.common.LayoutIds
import app.command.common.ViewIds
import app.format.NumberFormats
import com.brireno.modulebase.view.NumberTextView
import com.brireno.modulecommand.net.data.NewHomeHotData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import java.text.NumberFormat

/**
 * 供货及时率
 */
class HomeSupplyRate(context: Context) : ResourceView(context) {

  override fun getLayoutID(): Int {
    return LayoutIds.command_item_home_supply
  }

  /**
   * Always formats with two fraction digits and the default locale's grouping. For example,
   * "1234.5" becomes "1,234.50" in an English locale, and text that does not parse gives "--".
   */
  private fun formatNumber(value: String): String {
    val formatter = NumberFormat.getNumberInstance()
    formatter.maximumFractionDigits = 2
    formatter.minimumFractionDigits = 2
    return try {
      val doubleValue = value.toDouble()
      formatter.format(doubleValue)
    } catch (e: NumberFormatException) {
      "--"
    }
  }

  private fun formatWithoutSuffix(value: String, length: Int): String {
    return try {
      // Cuts the last length characters before formatting. With length 0, "--" fails to parse and
      // so stays "--".
      formatNumber(value.subSequence(0, value.length - length).toString())
    } catch (e: Exception) {
      "--"
    }
  }

  // 拆分数值与末尾单位（%、亿、万元）
  private fun setValueAndUnit(value: String, valueV: TextView,
      unitV: TextView) {
    // For example, "12.5%" shows "12.50" with unit "%", and "300万元" shows "300.00" with unit "万元".
    // Any other value gets no unit.
    when {
      value.contains("%") || value.contains("亿") -> {
        valueV.text = formatWithoutSuffix(value, 1)
        unitV.text = value.subSequence(value.length - 1, value.length)
      }
      value.contains("万元") -> {
        valueV.text = formatWithoutSuffix(value, 2)
        unitV.text = value.subSequence(value.length - 2, value.length)
      }
      else -> {
        valueV.text = formatWithoutSuffix(value, 0)
        unitV.text = ""
      }
    }
  }

  @SuppressLint("SetTextI18n")
  private fun setData(data: NewHomeHotData) {
    val rowsList = data.rows
    // Null or empty rows give an empty map, so both lookups return null and both sides show "--".
    // Otherwise only row 0 is read.
    val rowsData = rowsList?.let {
      if (it.isNullOrEmpty()) {
        emptyMap<String, String>()
      } else {
        rowsList[0] as Map<String, String>
      }
    } ?: emptyMap<String, String>()

    // 第一个
    val titleKey = NumberFormats.getStringAt(data.columns, 1)
    findViewById<TextView>(ViewIds.titleLTv).text = titleKey
    var value = rowsData[titleKey]
    val valueV = findViewById<NumberTextView>(ViewIds.leftTv)
    val unitV = findViewById<TextView>(ViewIds.leftUnit)
    setValueAndUnit(value?.let { if (it.isEmpty()) "--" else it } ?: "--", valueV, unitV)

    val titleKeyTwo = NumberFormats.getStringAt(data.columns, 2)
    findViewById<TextView>(ViewIds.titleLTv).text = titleKey
    val titleV = findViewById<TextView>(ViewIds.titleRTv)
    titleV.text = titleKeyTwo
    value = rowsData[titleKeyTwo]
    val valueTwo = findViewById<NumberTextView>(ViewIds.rightTv)
    val unitTwo = findViewById<TextView>(ViewIds.rightUnit)
    setValueAndUnit(value?.let { if (it.isEmpty()) "--" else it } ?: "--", valueTwo, unitTwo)
  }
}

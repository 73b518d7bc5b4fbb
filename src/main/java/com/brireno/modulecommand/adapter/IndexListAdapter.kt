/*
 * Binds a list of IndexOtherData to rows that each show a title, a formatted value and a unit. A
 * row is clickable only when its item has a url and a value other than "N/A". A clickable row
 * takes the highlight colour and passes url, url2 (or "") and title to the OnRowClickListener. The
 * item's indexUnit decides how the value and unit text are produced.
 */
package com.brireno.modulecommand.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.format.NumberFormats
import module.command.base.LayoutIds
import module.command.base.ViewIds
import com.brireno.modulecommand.net.data.completion.IndexOtherData
import kotlin.math.roundToInt

class IndexListAdapter(
    private val context: Context,
    list: List<IndexOtherData>,
    click: OnRowClickListener,
    isEpr: Boolean
) : RecyclerView.Adapter<IndexListAdapter.IndexViewHolder>() {
    private val items: List<IndexOtherData> = list

    class IndexViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTv: TextView = view.findViewById(ViewIds.index_title_tv)
        val unitTv: TextView = view.findViewById(ViewIds.unit_tv)
        val valueTv: TextView = view.findViewById(ViewIds.value_tv)
        val clickLayout: RelativeLayout = view.findViewById(ViewIds.click_layout)
        val valueDefaultColors = valueTv.textColors
    }

    val clickListener = click

    override fun onBindViewHolder(holder: IndexViewHolder, i: Int) {
        val item = items[i]
        holder.titleTv.text = item.title

        // Both branches set the colour and the listener, because a recycled holder would otherwise
        // keep the state from its previous row.
        if (!item.url.isNullOrEmpty() && item.`val` != "N/A"){
            holder.valueTv.setTextColor(Color.parseColor("#4DAB6D"))
            holder.clickLayout.setOnClickListener {
                clickListener.onRowClick(item.url, if (item.url2.isNullOrEmpty()) "" else item.url2, item.title)
            }
        } else {
            holder.valueTv.setTextColor(holder.valueDefaultColors)
            holder.clickLayout.setOnClickListener(null)
        }

        // This writes back to the item itself: a null unit becomes "", which then falls to the
        // money branch below.
        if (item.indexUnit.isNullOrEmpty()) {
            item.indexUnit = ""
        }
        when (item.indexUnit) {
            "个", "条", "分", "万个" -> {
                // A blank value or "N/A" shows "--" and leaves the unit empty.
                if (item.`val` != "N/A" && item.`val`.isNotEmpty()) {
                    holder.valueTv.text = item.`val`
                    holder.unitTv.text = item.indexUnit
                } else {
                    holder.valueTv.text = "--"
                    holder.unitTv.text = ""
                }
            }
            // （天数）四舍五入、无小数
            "天" -> {
                // Only "N/A" is caught here, so an empty value still goes through toFloatOrZero
                // and roundToInt. For example, "2.5" becomes 3.
                if (item.`val` != "N/A") {
                    holder.valueTv.text = NumberFormats.toFloatOrZero(item.`val`).roundToInt().toString()
                    holder.unitTv.text = item.indexUnit
                } else {
                    holder.valueTv.text = "--"
                    holder.unitTv.text = ""
                }
            }
            "%" -> {
                holder.unitTv.text = item.indexUnit
                holder.valueTv.text = NumberFormats.formatPercent(item.`val`)
            }
            else -> {
                // For every other unit, the unit text comes from getMoneyUnit on the value, not
                // from the item's indexUnit.
                holder.valueTv.text = NumberFormats.formatMoney(item.`val`)
                holder.unitTv.text = NumberFormats.getMoneyUnit(item.`val`)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): IndexViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutIds.item_index_list, parent, false)
        return IndexViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }


    interface OnRowClickListener {
        /**
         * GET receives url2, or "" when url2 is null or empty.
         */
        fun onRowClick(url: String, GET: String, title: String)
    }


}

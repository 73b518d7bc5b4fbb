/*
 * Builds table rows in one of two modes, fixed at construction: seriesList rows show a title
 * followed by the values, and penetrateList rows show string cells, some of which are clickable.
 * On every bind the row's LinearLayout is cleared and filled with new TextViews whose widths are
 * taken from columnWidth. A row with two cells splits columnWidth evenly. In any other row the
 * first cell is 100dp wide and each further cell gets half of what remains. Cells that are not
 * clickable show their full text in the shared popup when it is cut off with an ellipsis.
 */
package com.brireno.modulecommand.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.format.NumberFormats
import module.command.base.LayoutIds
import module.command.base.ViewIds
import com.brireno.modulebase.utils.TransitionPx
import com.brireno.modulebase.view.TextPopupWindow
import com.brireno.modulecommand.net.data.completion.IndexOtherData
import com.brireno.modulecommand.net.data.listdata.SeriesListData
import com.brireno.modulecommand.net.data.penetrate.PenetrateItemData

class IndexTableAdapter(
    private val context: Context,
    private val seriesList: List<SeriesListData>?,
    private val penetrateList: List<PenetrateItemData>?,
    private val columnWidth: Int,
    val listener: OnItemClickListener?
) : RecyclerView.Adapter<IndexTableAdapter.RowViewHolder>() {

    /**
     * A single popup is shared by all cells and rows.
     */
    private val popupWindow: TextPopupWindow = TextPopupWindow(context)

    /**
     * Read only by click handlers when clickableCount is Int.MAX_VALUE. It must be set before such
     * a click, otherwise reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var indexNames: List<String>
    /**
     * The number of leading cells per row that may be clickable. The default of 0 makes none
     * clickable.
     */
    private var clickableCount: Int = 0

    fun setIndexNames(names: List<String>) {
        indexNames = names
    }

    /**
     * Neither setter notifies the adapter, so rows already bound keep their old listeners until
     * they are bound again.
     */
    fun setClickableCount(count: Int) {
        clickableCount = count
    }

    class RowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rowLayout: LinearLayout = view.findViewById(ViewIds.row_layout)
    }

    interface OnItemClickListener {
        fun onItemClick(code: String, value: String)
    }

    private fun fillRow(list: List<String>, code: String, holder: RowViewHolder, clickableCount: Int) {
        // A recycled row still holds the cells of its previous binding, so they are removed and
        // rebuilt with this row's sizes, colours and listeners.
        holder.rowLayout.removeAllViews()
        if (holder.rowLayout.childCount != 0) {
            list.forEachIndexed { i1, it ->
                val textView = holder.rowLayout.getChildAt(i1) as TextView
                textView.text = it
            }
        } else {
            list.forEachIndexed { i1, it ->
                val textView = TextView(context)
                val params: LinearLayout.LayoutParams
                // Worked example with columnWidth 600px and 100dp = 300px: a two-cell row gets 300
                // and 300, while a three-cell row gets 300, 150 and 150.
                if (i1 == 0) {
                    params = if (list.size == 2) {
                        LinearLayout.LayoutParams(
                            columnWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                    } else {
                        LinearLayout.LayoutParams(
                            TransitionPx.dip2px(
                                context,
                                100f
                            ), ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                } else {
                    if (list.size == 2) {
                        params = LinearLayout.LayoutParams(
                            columnWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                    } else {
                        val width =
                            (columnWidth - TransitionPx.dip2px(context, 100f)) / 2
                        params = LinearLayout.LayoutParams(
                            width,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                }
                textView.text = NumberFormats.formatTwoDecimals(it)
                textView.gravity = Gravity.CENTER
                textView.layoutParams = params
                textView.textSize = 14f
                textView.maxLines = 1
                textView.ellipsize = TextUtils.TruncateAt.END
                if (i1 < clickableCount && it != "--") {
                    textView.setTextColor(Color.parseColor("#4DAB6D"))
                    textView.setOnClickListener {
                        // clickableCount here is the parameter captured at bind time.
                        // Int.MAX_VALUE sends the column's name from indexNames, and any other
                        // count sends "".
                        if (clickableCount == Int.MAX_VALUE) {
                            // indexNames must have an entry for every clickable column index, or
                            // this lookup is out of range.
                            listener?.onItemClick(code, indexNames[i1])
                        } else {
                            listener?.onItemClick(code, "")
                        }
                    }
                } else {
                    textView.setTextColor(Color.parseColor("#434540"))
                    textView.setOnClickListener { _ ->
                        if (textView.layout.getEllipsisCount(textView.lineCount-1) > 0) {
                            popupWindow.showText(NumberFormats.formatTwoDecimals(it), textView)
                        }
                    }
                }
                holder.rowLayout.addView(textView)
            }
        }
    }

    private fun fillOtherRow(items : List<IndexOtherData>, title: String, holder: RowViewHolder) {
        // a recycled row still holds the cells of its previous binding
        holder.rowLayout.removeAllViews()
        // The inclusive range creates items.size + 1 cells: cell 0 holds the title and cell i
        // holds items[i-1]. For example, two items give three cells.
        for (i in 0..items.size) {
            val textView = TextView(context)
            val params : LinearLayout.LayoutParams
            if (i == 0) {
                // A single item means two cells, which matches the even split that fillRow uses
                // for two-cell rows.
                params = if (items.size == 1) {
                    LinearLayout.LayoutParams(columnWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT)
                } else {
                    LinearLayout.LayoutParams(TransitionPx.dip2px(context, 100f), ViewGroup.LayoutParams.MATCH_PARENT)
                }
            } else {
                params = if (items.size == 1) {
                    LinearLayout.LayoutParams(columnWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT)
                } else {
                    LinearLayout.LayoutParams((columnWidth- TransitionPx.dip2px(context, 100f)) / 2, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }
            textView.gravity = Gravity.CENTER
            textView.layoutParams = params
            textView.textSize = 14f
            textView.maxLines = 1
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.setTextColor(Color.parseColor("#434540"))
            textView.text = if (i == 0) title else items[i-1].`val`
            textView.setOnClickListener {
                if (textView.layout.getEllipsisCount(textView.lineCount-1) > 0) {
                    val text = if (i == 0) title else items[i-1].`val`
                    popupWindow.showText(text, textView)
                }
            }
            holder.rowLayout.addView(textView)
        }
    }

    override fun getItemCount(): Int {
        // seriesList takes precedence. If it is null, penetrateList must be non-null or the !!
        // throws.
        return seriesList?.size ?: penetrateList!!.size
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: RowViewHolder, i: Int) {
        // 只需取出值并填充
        if (seriesList != null) {
            fillOtherRow(seriesList[i].data, seriesList[i].title, holder)
        } else if (penetrateList != null) {
            // Passes the current field value, which the cell listeners then capture.
            fillRow(penetrateList[i].data, penetrateList[i].code,holder, clickableCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RowViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutIds.item_index_table, parent, false)
        return RowViewHolder(view)
    }
}

/*
 * Lists rows of three text columns, one row per item in a fixed list. The view holder looks up its
 * three column views once. onBindViewHolder fills them from the first three entries of each item's
 * data and lets a tap on a truncated first column show its full text in a popup shared by the
 * whole adapter.
 */
package com.brireno.modulecommand.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.view.TextPopupWindow
import com.brireno.modulecommand.LayoutIds
import com.brireno.modulecommand.ViewIds
import com.brireno.modulecommand.net.data.penetrate.PenetrateItemData

class PenetrateAdapter(val context: Context, private val items: List<PenetrateItemData>) : RecyclerView.Adapter<PenetrateAdapter.PenetrateViewHolder>() {

    /**
     * The popup is created on the first tap that needs it and then reused for every row.
     */
    private var popupWindow: TextPopupWindow? = null

    class PenetrateViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val firstTextView: TextView

        private val secondTextView: TextView

        private val thirdTextView: TextView

        init {
            firstTextView = view.findViewById(ViewIds.firstColumnTv)
            secondTextView = view.findViewById(ViewIds.secondColumnTv)
            thirdTextView = view.findViewById(ViewIds.thirdColumnTv)
        }

        fun getFirstTextView(): TextView {
            return firstTextView
        }

        fun getSecondTextView(): TextView {
            return secondTextView
        }

        fun getThirdTextView(): TextView {
            return thirdTextView
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PenetrateViewHolder, position: Int) {
        // Any exception while binding, such as an item whose data has fewer than three entries, is
        // caught here. The row then keeps whatever text was set before the throw.
        try {
            val item = items[position]
            holder.getFirstTextView().text = item.data[0]
            holder.getSecondTextView().text = item.data[1]
            holder.getThirdTextView().text = item.data[2]

            holder.getFirstTextView().setOnClickListener { v ->
                // only show the full text when the last line is ellipsized
                if (holder.getFirstTextView().layout.getEllipsisCount(holder.getFirstTextView().lineCount - 1) > 0) {
                    if (popupWindow == null) {
                        popupWindow = TextPopupWindow(context)
                    }
                    // Shows the full text of the item captured at bind time, anchored to the
                    // tapped view.
                    popupWindow?.showText(item.data[0], v)
                }
            }
        }catch (e:Exception){

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PenetrateViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutIds.penetrateItem, parent, false)
        return PenetrateViewHolder(view)
    }
}

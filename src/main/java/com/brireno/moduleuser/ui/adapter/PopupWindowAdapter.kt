/*
 * Builds popup option rows from PopupWindowBean items, each showing its title. The text colour of
 * a row depends on the item's isCheck flag. Tapping the row layout passes that item to the
 * AdapterItemClickListener the caller supplied. The adapter only reads isCheck, so changing the
 * selection and refreshing the rows is up to whoever owns the list.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.interfaces.AdapterItemClickListener
import com.brireno.moduleuser.data.bean.PopupWindowBean

class PopupWindowAdapter(
    private val context: Context,
    list: List<PopupWindowBean>,
    val itemClickListener: AdapterItemClickListener<PopupWindowBean>
) :
    RecyclerView.Adapter<PopupWindowAdapter.PopupWindowViewHolder>() {

    private val popupItems = list

    fun getPopupItems() = popupItems

    override fun onBindViewHolder(holder: PopupWindowViewHolder, position: Int) {
        // Both branches set a colour because a recycled holder would otherwise keep the colour of
        // the row it last showed.
        if (popupItems[position].isCheck) {
            holder.contentText.setTextColor(Color.parseColor("#4AB16D"))
        } else {
            holder.contentText.setTextColor(Color.parseColor("#1D1D1D"))
        }
        holder.contentText.text = popupItems[position].title
        holder.itemLayout.setOnClickListenerWithTrigger {
            // The whole bean is passed on, so the listener can read both its title and its isCheck
            // flag.
            itemClickListener.onItemClick(getPopupItems()[position])
        }
    }

    override fun getItemCount(): Int {
        return popupItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopupWindowViewHolder {
        return PopupWindowViewHolder(LayoutInflater.from(context).inflate(LayoutRes.popupWindowItem, parent, false))
    }

    class PopupWindowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val contentText: TextView = view.findViewById(ViewIds.contentTv)
        val itemLayout: RelativeLayout = view.findViewById(ViewIds.itemRl)
    }
}

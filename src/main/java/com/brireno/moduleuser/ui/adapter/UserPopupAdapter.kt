/*
 * Lists popup choices by name, colouring checked ones differently, and reports the tapped position
 * to the OnItemClickListener given at construction.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduleuser.R
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleuser.data.bean.UserPopupWindowData

class UserPopupAdapter(private val context: Context, private var items: List<UserPopupWindowData>, val clickListener: OnItemClickListener):
    RecyclerView.Adapter<UserPopupAdapter.PopupViewHolder>() {



    override fun onBindViewHolder(holder: PopupViewHolder, position: Int) {
        // isCheck chooses between two fixed text colours, so every flagged item appears selected,
        // whether that is one item or several.
        if(items[position].isCheck) {
            holder.nameView.setTextColor(Color.parseColor("#4DAB6D"))
        }else {
            holder.nameView.setTextColor(Color.parseColor("#434540"))
        }
        holder.nameView.text = items[position].name
        // Only the index is reported, and this adapter never changes isCheck itself.
        holder.nameView.setOnClickListenerWithTrigger {
            clickListener.onItemSelected(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopupViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_user_popup, parent, false)
        return PopupViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class PopupViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        var nameView: TextView = itemView.findViewById<TextView>(R.id.itemTv)!!
    }

    interface OnItemClickListener {
        fun onItemSelected(position: Int)
    }
}

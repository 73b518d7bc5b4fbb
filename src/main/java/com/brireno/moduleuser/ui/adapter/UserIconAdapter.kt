/*
 * Shows selectable icons, each loaded from its URL with a placeholder and marked checked or
 * unchecked from isCheck. A tap changes no bean. It reports the URL, the position and the opposite
 * of the current state, so the listener must update isCheck and refresh the list before the mark
 * changes.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.bean.UserIconBean

class UserIconAdapter(private val context: Context, val icons: List<UserIconBean>, val listener: OnIconClickListener) : RecyclerView.Adapter<UserIconAdapter.IconViewHolder>() {
    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        val bean = icons[position]
        if (bean.isCheck) {
            holder.checkView.setImageResource(R.drawable.icon_checked)
        } else {
            holder.checkView.setImageResource(R.drawable.icon_unchecked)
        }
        GlideImageLoader.displayImage(context, bean.url, holder.iconView, R.mipmap.user_icon_placeholder)
        // bean is read at bind time, so the reported state is the negation of isCheck as it was
        // when this row was last bound.
        holder.iconView.setOnClickListenerWithTrigger { listener.onIconClick(bean.url, position, !bean.isCheck) }
    }

    override fun getItemCount(): Int {
        return icons.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        return IconViewHolder(LayoutInflater.from(context).inflate(R.layout.user_icon_item, parent, false))
    }

    class IconViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.icon)
        val checkView: ImageView = view.findViewById(R.id.check)
    }

    interface OnIconClickListener {
        fun onIconClick(url: String, position: Int, isChecked: Boolean)
    }

}

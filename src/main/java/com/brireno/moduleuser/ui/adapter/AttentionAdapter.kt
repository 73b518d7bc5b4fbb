/*
 * Renders a list of AttentionData as rows with an avatar, the nick, the dept text, a cancel action
 * and a divider, and forwards taps to an OnAttentionClickListener. onCreateViewHolder inflates a
 * row, AttentionViewHolder looks up its child views once, and onBindViewHolder fills them for one
 * position. Both tap handlers are set again on every bind. The cancel view calls cancel and the
 * whole row layout calls into.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.view.TextImageView
import com.brireno.moduleuser.data.bean.AttentionData

/**
 * context is used both to inflate rows and for Glide image loads. attentions is read by index and
 * is never copied or modified here.
 */
class AttentionAdapter(private val context: Context, val attentions: List<AttentionData>, val clickListener: OnAttentionClickListener) : RecyclerView.Adapter<AttentionAdapter.AttentionViewHolder>() {
    class AttentionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: TextImageView = view.findViewById<TextImageView>(ViewIds.icon)
        val nameView: TextView = view.findViewById(ViewIds.name)
        val cancelView: TextView = view.findViewById(ViewIds.cancelTv)
        val pathView: TextView = view.findViewById(ViewIds.path)
        val attentionLayout: RelativeLayout = view.findViewById<RelativeLayout>(ViewIds.attentionRl)
        val lineView: View = view.findViewById(ViewIds.line)
    }

    interface OnAttentionClickListener {
        fun cancel(attention: AttentionData)
        fun into(attention: AttentionData)
    }

    /**
     * Each tap handler captures the position from bind time and looks the item up again only when
     * clicked. The callback therefore gets whatever sits at that index in attentions at click
     * time.
     */
    override fun onBindViewHolder(holder: AttentionViewHolder, position: Int) {
        holder.nameView.text = attentions[position].nick
        holder.pathView.text = attentions[position].dept
        val attentionUrl = attentions[position].faceUrl
        // A null or empty faceUrl shows the default avatar with the nick drawn as its text. Any
        // other value is loaded by Glide as a circular image.
        if (attentionUrl.isNullOrEmpty()) {
            holder.icon.text = attentions[position].nick
            holder.icon.setImageResource(DrawableRes.defaultAvatar)
        } else {
            GlideImageLoader.displayCircleImage(context, attentions[position].faceUrl, holder.icon)
        }
        setOnClickListenerWithTrigger(holder.cancelView) {
            clickListener.cancel(attentions[position])
        }
        setOnClickListenerWithTrigger(holder.attentionLayout) {
            clickListener.into(attentions[position])
        }
        // The last row has no divider line
        if (position == attentions.size - 1) {
            holder.lineView.visibility = View.GONE
        } else {
            holder.lineView.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return attentions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttentionViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutRes.itemAttention, parent, false)
        return AttentionViewHolder(view)
    }
}

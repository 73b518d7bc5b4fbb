/*
 * Shows a list of contacts in a RecyclerView, with one inflated row for each LinkMansData entry.
 * Each row puts the name into both a TextImageView and a TextView, and shows the phone and email
 * after fixed label prefixes. The list passed in is kept by reference and read at bind time, so
 * the adapter must be notified if its contents change. Tapping a row's call icon hands that row's
 * phone string to the PhoneClickListener the caller supplied.
 */
package com.brireno.moduleuser.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.TextImageView
import com.brireno.moduleuser.data.bean.LinkMansData

class LinkManAdapter(
    private val context: Context,
    list: List<LinkMansData>,
    val clickListener: PhoneClickListener
) :
    RecyclerView.Adapter<LinkManAdapter.LinkManViewHolder>() {

    /**
     * This is the same list object as the constructor argument, so getItemCount, binding and the
     * click handler all see the caller's changes to it.
     */
    private val links = list

    fun getLinkMans() = links

    class LinkManViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameImage: TextImageView = itemView.findViewById(ViewIds.nameImage)
        val phoneText: TextView = itemView.findViewById(ViewIds.phoneTv)
        val nameText: TextView = itemView.findViewById(ViewIds.nameTv)
        val emailText: TextView = itemView.findViewById(ViewIds.emailTv)
        val callButton: ImageView = itemView.findViewById(ViewIds.callIv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkManAdapter.LinkManViewHolder {
        return LinkManViewHolder(
            LayoutInflater.from(context).inflate(LayoutRes.linkManItem, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return links.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: LinkManAdapter.LinkManViewHolder, position: Int) {
        // Holders are recycled, so every text view is set again on each bind to avoid showing the
        // previous row's values.
        holder.emailText.text = "邮箱: ${links[position].email}"
        holder.nameImage.text = links[position].name
        holder.nameText.text = links[position].name
        holder.phoneText.text = "电话: ${links[position].phone}"
        // The phone is passed on unchecked, so the listener must handle an empty value itself.
        holder.callButton.setOnClickListenerWithTrigger {
            clickListener.onPhoneClick(getLinkMans()[position].phone)
        }
    }

    /**
     * This is the callback for the call icon; the adapter only forwards the raw phone string and
     * leaves it to the listener to act on it.
     */
    interface PhoneClickListener{
        fun onPhoneClick(phone: String)
    }
}

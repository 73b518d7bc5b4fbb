/*
 * Shows sign records with masked customer names, adviser, date and amount, sorted by signmoney.
 * updateData stores the caller's list itself, and sortByMoney reorders that list in place, so the
 * caller's list is sorted too. Every sort ends with a full redraw.
 */
package com.brireno.moduleprojecttracker.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tracker.core.LayoutIds
import app.tracker.core.ViewIds
import app.util.NumberFormatter
import com.brireno.moduleprojecttracker.net.data.SignNotesBean

class SignListAdapter(private val context: Context) :
    RecyclerView.Adapter<SignListAdapter.SignViewHolder>() {

    /**
     * Stays null until updateData runs. Until then getItemCount reports 0 and nothing is bound.
     */
    private var signNotes: MutableList<SignNotesBean>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignViewHolder {
        return SignViewHolder(
            LayoutInflater.from(context).inflate(LayoutIds.item_sign_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SignViewHolder, position: Int) {
        signNotes?.let { holder.bind(it[position]) }
    }

    override fun getItemCount(): Int {
        return signNotes?.size ?: 0
    }

    inner class SignViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val customerTv: TextView = itemView.findViewById(ViewIds.nameTv)
        private val signDateTv: TextView = itemView.findViewById(ViewIds.dateTv)
        private val valueTv: TextView = itemView.findViewById(ViewIds.valueTv)
        private val adviserTv: TextView = itemView.findViewById(ViewIds.adviserTv)
        fun bind(signNotesBean: SignNotesBean) {
            // Each comma-separated name is cut to its first character plus "**", so "AB,CD" shows
            // "A**,C**", and an empty piece, as in "AB,", becomes just "**". A single name shows
            // its first character plus "**". A null or empty customer shows "--".
            if (!signNotesBean.customer.isNullOrEmpty()) {
                if (signNotesBean.customer.contains(",")) {
                    val customerSplit = signNotesBean.customer.split(",")
                    val stringBuilder = StringBuffer()

                    customerSplit.withIndex().forEach { (index, name) ->
                        stringBuilder.append(name.take(1) + "**")
                        if (index != customerSplit.size - 1) {
                            stringBuilder.append(",")
                        }
                    }
                    customerTv.text = stringBuilder
                } else {
                    customerTv.text = signNotesBean.customer[0] + "**"
                }
            } else {
                customerTv.text = "--"
            }

            adviserTv.text = "置业顾问：" + signNotesBean.adviser
            signDateTv.text = "时间：" + signNotesBean.signdate


            // The amount is divided by 10000 before formatting, and the span then colors only the
            // last character, the "万" suffix, in #666666.
            val text =
                NumberFormatter.formatNumber(signNotesBean.signmoney / 10000) + "万"
            val string = SpannableString(text)
            string.setSpan(
                ForegroundColorSpan(Color.parseColor("#666666")),
                text.length - 1,
                text.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            valueTv.text = string

        }
    }

    /**
     * When value is true the list sorts by descending money, and when false by ascending money.
     */
    fun updateData(newData: MutableList<SignNotesBean>?, value: Boolean) {
        signNotes = newData
        sortByMoney(value)
    }

    /**
     * Lists of size 0 or 1 skip sorting, but notifyDataSetChanged still runs, even when signNotes
     * is null.
     */
    fun sortByMoney(value: Boolean) {
        if (value) {
            signNotes?.takeIf { it.size > 1 }?.sortWith(SignMoneyDescComparator())
        } else {
            signNotes?.takeIf { it.size > 1 }?.sortWith(SignMoneyAscComparator())
        }

        notifyDataSetChanged()
    }
}

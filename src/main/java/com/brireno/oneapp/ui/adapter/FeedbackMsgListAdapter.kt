/*
 * RecyclerView adapter for feedback messages in which each row inflates item_feedbook_msg and its
 * holder looks up the appTv and detailTv text views. onBindViewHolder passes the holder and
 * position straight to bind.
 */
package com.brireno.oneapp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brireno.oneapp.R

class FeedbackMsgListAdapter(private val context: Context) : RecyclerView.Adapter<FeedbackMsgListAdapter.FeedbackMsgViewHolder>() {

    fun bind(holder: FeedbackMsgViewHolder,position: Int): Unit = TODO("not implemented")


    inner class FeedbackMsgViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        // Both fields are non-null TextView types, so building the holder fails if the layout
        // lacks either id.
        val appTv: TextView = view.findViewById(R.id.appTv)
        val detailTv: TextView = view.findViewById(R.id.detailTv)

    }


    override fun getItemCount(): Int {
        return TODO("not implemented")
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FeedbackMsgListAdapter.FeedbackMsgViewHolder {
        // Inflating with attachToRoot false leaves attaching the row to the RecyclerView.
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_feedbook_msg,parent,false)
        return FeedbackMsgViewHolder(view)
    }

    override fun onBindViewHolder(holder: FeedbackMsgViewHolder, position: Int) {
        bind(holder,position)
    }

}

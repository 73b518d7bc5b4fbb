/*
 * Fills each search_result row from the _source of a SearchResultData's rawData. Taps on the row's
 * newRl area go to the listener inherited from BaseRecycleAdapter, together with the row position
 * and its data.
 */
package com.brireno.modulebusiness.archives.ui.adapter

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.adapter.BaseRecycleAdapter
import com.brireno.modulebusiness.R
import com.brireno.modulebusiness.archives.net.data.search.SearchResultData

class SearchResultAdapter(context: Context, list: List<SearchResultData>) :
    BaseRecycleAdapter<SearchResultData>(context, list) {

    override fun getLayoutId(): Int {
        return R.layout.search_result
    }

    override fun initContent(view: View, position: Int, data: SearchResultData) {
        val titleTv = view.findViewById<TextView>(R.id.titleTv)
        val companyTv = view.findViewById<TextView>(R.id.companyTv)
        val typeTv = view.findViewById<TextView>(R.id.typeTv)
        val typeTv2 = view.findViewById<TextView>(R.id.typeTv2)
        val countTv = view.findViewById<TextView>(R.id.countTv)
        val newRl = view.findViewById<RelativeLayout>(R.id.newRl)
        val source = data.rawData?._source
        // A missing source or field shows "--" and a missing entitynum shows 0, so every view gets
        // fresh text on each bind.
        titleTv.text = source?.name ?: "--"
        companyTv.text = source?.sectname ?: "--"
        typeTv.text = source?.archtypename ?: "--"
        typeTv2.text = source?.carrier ?: "--"
        countTv.text = (source?.entitynum ?: 0).toString()

        // The listener is read when the click happens, so one set after binding still gets the
        // tap.
        newRl.setOnClickListenerWithTrigger {
            listener?.onItemClick(position, data)
        }
    }
}

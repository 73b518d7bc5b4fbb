/*
 * Shows a PenetrateData table as a title above a vertical list. setData passes on the users and
 * sets title_tv. It then binds the tbody rows to future_recycle through a PenetrateAdapter with a
 * new vertical LinearLayoutManager.
 */
package com.brireno.modulecommand.ui.resource.view.project

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brireno.modulecommand.R

import com.brireno.modulecommand.adapter.PenetrateAdapter
import com.brireno.modulecommand.net.data.penetrate.PenetrateData
import com.brireno.modulecommand.ui.resource.view.ResourceView

import kotlinx.android.synthetic.main.view_project_next_two_month.view.*

class ProjectNextTwoMonthView(context: Context) : ResourceView(context) {

    override fun getLayoutID(): Int {
        return R.layout.view_project_next_two_month
    }

    private fun setData(data: PenetrateData) {
        val users = data.users
        if (!users.isNullOrEmpty()) {
            setResourceUsers(users)
        }
        val items = data.tbody
        /**
         * title
         */
        title_tv.text = data.title

        // A null tbody leaves the list as it was. Nested scrolling is turned off so that an
        // enclosing scroll container handles the list's scrolling.
        if (items != null) {
            val adapter = PenetrateAdapter(context, items)
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = RecyclerView.VERTICAL
            future_recycle.layoutManager = layoutManager
            future_recycle.adapter = adapter
            future_recycle.isNestedScrollingEnabled = false
        }
    }
}

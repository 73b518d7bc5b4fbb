package com.brireno.moduletravel.activity

import android.view.View
import android.widget.ExpandableListView

// Consumes child clicks so that tapping a child item does nothing
internal object ChildClickListener : ExpandableListView.OnChildClickListener {
    override fun onChildClick(parent: ExpandableListView?, v: View?, groupPosition: Int, childPosition: Int, id: Long): Boolean {
        // Returning true marks the click as handled, so the list takes no default action.
        return true
    }
}

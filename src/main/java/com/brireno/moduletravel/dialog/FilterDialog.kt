/*
 * Shows a dialog with a three-column grid of PopupWindowData choices, collects the strings its
 * adapter reports through item clicks, and on commit hands them to a SelectionCallback as one
 * comma-joined string. Only the two-argument constructor inflates the layout and wires the grid
 * and buttons; the one-argument form leaves the dialog empty. Without setListener, the commit
 * result is dropped.
 */
package com.brireno.moduletravel.dialog

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduletravel.R
import app.travel.adapter.MultiSelectAdapter
import app.travel.callback.SelectionCallback
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.dialog.BaseDialog
import com.brireno.moduletravel.data.PopupWindowData

class FilterDialog: BaseDialog {
    constructor(context: Context) : super(context)
    /**
     * Strings from the click callbacks, kept in click order; only the commit button reads them.
     */
    private val selectedItems = java.util.ArrayList<String>()
    private var adapter: MultiSelectAdapter? = null
    private var listener :SelectionCallback? = null

    fun setListener(listener: SelectionCallback) {
        this.listener = listener
    }

    constructor(context: Context,list: List<PopupWindowData>):this(context){
        setContentView(R.layout.popup_filter)
        val layoutManager = GridLayoutManager(context, 3)
        adapter = MultiSelectAdapter(context,list)
        adapter?.setItemClickListener(object :RcyclerViewAdapter.OnItemClickListener<String>{
            override fun onItemClicked(position: Int, item: String) {
                // A position argument of 0 appends the item and any other value removes one
                // matching entry, so the contents depend on the values the adapter passes.
                if (position == 0){
                    selectedItems.add(item)
                }else{
                    selectedItems.remove(item)
                }
            }
        })
        // Header items (view type 0) span the whole row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter?.getItemViewType(position) == 0) {
                    layoutManager.spanCount
                } else {
                    1
                }
            }
        }
        findViewById<RecyclerView>(R.id.filterRv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.filterRv).adapter = adapter

        findViewById<TextView>(R.id.tv_reset).setOnClickListenerWithTrigger {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_commit).setOnClickListenerWithTrigger {
            // Joins with commas: for [a, b] the loop builds ",a,b" and the substring drops the
            // leading comma, giving "a,b". With nothing selected, the callback gets an empty
            // string.
            var trim = ""
            for (item in selectedItems){
                trim += ",$item"
            }
            if (trim.isNotEmpty()) {
                trim = trim.substring(1, trim.length)
            }
            listener?.onSelected(trim)
            dismiss()
        }
    }
}

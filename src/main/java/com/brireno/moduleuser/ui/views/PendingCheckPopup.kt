/*
 * Shows a full-width drop-down popup that lists PendingCheckData items in a vertical RecyclerView
 * and reports which item the user picks. The constructor inflates the layout and connects the
 * PendingCheckAdapter and the dismiss hook once. showAt then passes the current selection to the
 * adapter before it anchors the window. Picking a row stores its index, calls
 * PickerListener.onSelect and closes the popup, and closing the window by any means ends in
 * PickerListener.onDismiss.
 */
package com.brireno.moduleuser.ui.views

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduleuser.R
import app.user.listener.PickerListener
import com.brireno.moduleuser.data.bean.PendingCheckData
import com.brireno.moduleuser.ui.adapter.PendingCheckAdapter

class PendingCheckPopup(
    private val context: Context,
    private val pendingList: List<PendingCheckData>,
    val dismissListener: PickerListener,
    selectPos: Int = 0
) {

    /**
     * This holds the index that was last shown or picked. The adapter keeps its own copy of the
     * index, so changing this field alone does not move the highlight.
     */
    var selectedPosition: Int = 0
    val popupWindow: PopupWindow
    private val recyclerView: RecyclerView
    private val backView: View
    private val adapter: PendingCheckAdapter

    init {
        this.selectedPosition = selectPos

        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_pending_check, null)

        // The last argument makes the popup focusable, so it receives key events such as Back
        // while it is open.
        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        recyclerView = popupView.findViewById(R.id.pendingRecycle)
        backView = popupView.findViewById(R.id.back)
        // A tap on the popup's root view that no child consumes closes the popup.
        popupView.setOnClickListener {
            popupWindow.dismiss()
        }

        adapter = PendingCheckAdapter(
            context,
            pendingList,
            object : PendingCheckAdapter.OnCheckClickListener {
                // The index is stored and reported before dismiss() runs, so onSelect fires ahead
                // of onDismiss for the same tap.
                override fun onItemClick(bean: PendingCheckData, i: Int) {
                    selectedPosition = i
                    dismissListener.onSelect(i)
                    popupWindow.dismiss()
                }
            },
            selectedPosition
        )

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        popupWindow.setOnDismissListener {
            dismissListener.onDismiss()
        }
    }

    /**
     * This syncs the adapter highlight to a selection that may have changed since construction.
     * notifyDataSetChanged redraws every row, because only the index changed.
     */
    fun showAt(selectedPosition: Int, anchorView: View) {
        this.selectedPosition = selectedPosition
        adapter.setSelectedPosition(selectedPosition)
        adapter.notifyDataSetChanged()
        popupWindow.showAsDropDown(anchorView, Gravity.END, 0, 0)
    }

}

/*
 * Shows a full-width popup list of PopupWindowData at the bottom of the window for a single pick,
 * and dims the activity while it is open. The init block builds the popup, RecyclerView and
 * adapter once. Each show call refills the shared items list, marks the entry matching the given
 * name, caps the height and displays the popup. Picking an item reports it to the
 * OnItemSelectedListener and dismisses.
 */
package com.brireno.moduletravel.dialog

import android.app.Activity
import android.graphics.Point
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduletravel.R
import app.travel.adapter.PopupItemAdapter
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.moduletravel.data.PopupWindowData

class PopupWindowSelector(private val activity: Activity) {

    private var popupWindow: PopupWindow? = null
    private var adapter: PopupItemAdapter? = null
    /**
     * This is the same list instance given to PopupItemAdapter in initView; show changes it in
     * place instead of replacing it.
     */
    private val items = mutableListOf<PopupWindowData>()
    private var listener: OnItemSelectedListener? = null

    private fun initView() {
        val popupView = LayoutInflater.from(activity).inflate(
            R.layout.precinct_popup_window,null
        )
        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // Undoes the 0.7 dimming set in show on every dismissal, including the cancel button and
        // item clicks.
        popupWindow?.setOnDismissListener {
            setWindowAlpha(1.0f)
        }
        popupWindow?.isFocusable = true
        val closeButton: TextView = popupView.findViewById(R.id.cancelTv)
        val listRv: RecyclerView = popupView.findViewById(R.id.listRv)

        closeButton.setOnClickListener {
            popupWindow?.dismiss()
        }

        adapter = PopupItemAdapter(activity, items)
        listRv.layoutManager = LinearLayoutManager(activity)
        listRv.adapter = adapter
        adapter?.setItemClickListener(object :RcyclerViewAdapter.OnItemClickListener<PopupWindowData>{
            override fun onItemClicked(position: Int, item: PopupWindowData) {
                listener?.onItemSelected(item)
                popupWindow?.dismiss()
            }

        })
    }

    private fun setWindowAlpha(alpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = alpha
        activity.window.attributes = lp
    }

    init {
        initView()
    }

    fun setListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    fun show(selected:String?,view:View,list: List<PopupWindowData>) {
        items.clear()
        items.addAll(list)
        // A null selection leaves the isCheck flags as the caller set them. Otherwise each item is
        // cleared and any item whose name equals selected is checked, e.g. "B" over A, B, C checks
        // only B.
        if (selected != null){
            for (item in items){
                item.isCheck = false
                if (item.name == selected){
                    item.isCheck = true
                }
            }
        }
        adapter?.notifyDataSetChanged()

        // Limit the popup to half of the screen height
        val height = popupWindow?.contentView?.measuredHeight
        val wm = activity.windowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val screenHeight = size.y
        if ((height?:0) > screenHeight /2){
            popupWindow?.height = screenHeight /2
        }
        popupWindow?.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        setWindowAlpha(0.7f)
    }

    interface OnItemSelectedListener {
        fun onItemSelected(item: PopupWindowData)
    }
}

/*
 * Shows a full-screen popup listing PopupWindowBean choices at the bottom of the screen, with the
 * entry whose title matches a key marked as checked. The host activity's window is dimmed while
 * the popup is open. A tap on an item passes that item to the listener and then closes the popup.
 * The views are inflated when the object is built, because init reaches the list and cancel views,
 * while the PopupWindow itself is created on the first show or dismiss. Every dismissal restores
 * full window alpha.
 */
package com.brireno.moduleuser.until

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduleuser.R
import com.brireno.modulebase.interfaces.AdapterItemClickListener
import com.brireno.moduleuser.data.bean.PopupWindowBean
import com.brireno.moduleuser.ui.adapter.PopupWindowAdapter

class CalendarPopup(private val context: Activity, private val items: List<PopupWindowBean>, private val listener: ItemClickListener) {
    /**
     * The window is MATCH_PARENT in both directions and focusable. Its dismiss listener resets the
     * alpha to 1.0 however it closes: cancel, item click or the PopupWindow's own outside or back
     * handling.
     */
    private val popupWindow by lazy {
        PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true).also {
            it.setOnDismissListener {
                setBackgroundAlpha(1.0f)
            }
            it.isFocusable = true
        }
    }
    private val contentView by lazy { LayoutInflater.from(context).inflate(R.layout.user_popup_window, null) }
    private val listView by lazy { contentView.findViewById<RecyclerView>(R.id.listRv) }
    private val cancelView by lazy { contentView.findViewById<TextView>(R.id.cancelTv) }

    private val adapter by lazy {
        // The listener is called before dismiss, so it runs while the background is still dimmed.
        PopupWindowAdapter(context, items, object : AdapterItemClickListener<PopupWindowBean>{
            override fun onItemClick(result: PopupWindowBean) {
                listener.onClick(result)
                popupWindow.dismiss()
            }

        })
    }

    init {
        // The cancel view and list view are lazy, so touching them here inflates contentView
        // during construction.
        cancelView.setOnClickListener { popupWindow.dismiss() }

        listView.apply {
            layoutManager = LinearLayoutManager(context).also { manager ->
                manager.orientation = LinearLayoutManager.VERTICAL
            }
            adapter = this@CalendarPopup.adapter
        }
    }

    /**
     * Window attributes must be assigned back for the new alpha to take effect. Changing the
     * returned object alone does not apply it.
     */
    private fun setBackgroundAlpha(backgroundAlpha: Float) {
        val lp = context.window.attributes
        lp.alpha = backgroundAlpha
        context.window.attributes = lp
    }


    fun show(key: String?, anchor: View) {
        // A null key leaves the check flags from the previous show unchanged. Otherwise every item
        // is cleared first, and each one whose title equals the key is checked. With titles Day,
        // Week, Month and key "Week", only Week is checked. With no match, nothing is checked.
        key?.also {
            items.forEach { item ->
                item.isCheck = false
                if (item.title == it) {
                    item.isCheck = true
                }
            }
        }

        // Items were changed in place, so the whole list has to be rebound.
        adapter.notifyDataSetChanged()
        // The anchor only supplies the window token. The position is bottom centre with zero
        // offsets.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        setBackgroundAlpha(0.7f)
    }

    interface ItemClickListener {
        fun onClick(result: PopupWindowBean)
    }

}

/*
 * Shows a popup listing DayData summaries, with a "more" action, through a SchedulePopupWindow.
 * The content view and list are set up in the constructor, and the height is fixed there from the
 * list size. The window is created on the first show, with a width of the screen width minus 20dp,
 * and reused after that. Item clicks go to a listener handed straight to the adapter. A "more"
 * click runs its listener and then closes the popup.
 */
package com.brireno.moduleuser.until

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.bean.schedule.DayData
import com.brireno.moduleuser.ui.adapter.ScheduleSummaryAdapter
import com.brireno.moduleuser.ui.adapter.ScheduleSummaryAdapter.OnSummaryItemClickListener
import com.brireno.moduleuser.ui.views.schedule.SchedulePopupWindow

class SchedulePopup(private val activity: Activity, list: List<DayData>) {
    private val contentView: View = LayoutInflater.from(activity).inflate(R.layout.user_popup_schedule, null)
    private val moreTextView by lazy { contentView.findViewById<TextView>(R.id.moreTv) }
    private val recyclerView by lazy { contentView.findViewById<RecyclerView>(R.id.pRv) }
    private val adapter by lazy { ScheduleSummaryAdapter(activity, list) }
    /**
     * This is computed once at construction, so later changes to the list do not resize the popup.
     */
    private val popupHeight: Int

    private var listener: OnSummaryItemClickListener? = null

    private var schedulePopup: SchedulePopupWindow? = null

    init {
        listener?.also {
            adapter.setSummaryListener(it)
        }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(activity).also { manager ->
                manager.orientation = LinearLayoutManager.VERTICAL
            }
            adapter = this@SchedulePopup.adapter
        }

        // At most five rows are sized for: 45dp plus 52dp per row. For 3 items that is 201dp,
        // which at density 2 is 402px after dpToPx's +0.5 and truncation. For 8 items it is 305dp.
        val showSize = if (list.size >= 5) 5 else list.size
        popupHeight = DateFormatter.dpToPx(45f + 52f * showSize)

    }

    /**
     * This does nothing before the first show.
     */
    fun dismiss() {
        schedulePopup?.dismiss()
    }

    fun setListener(listener: OnSummaryItemClickListener) {
        adapter.setSummaryListener(listener)
    }

    /**
     * The caller's listener runs before the popup closes.
     */
    fun setMoreClickListener(listener: View.OnClickListener) {
        moreTextView.setOnClickListener {
            listener.onClick(it)
            schedulePopup?.dismiss()
        }
    }

    /**
     * The offsets, side length, gap and width offset are passed unchanged to showAt. The screen
     * width is read only when the window is first created. The returned content view lets the
     * caller reach the popup's views.
     */
    fun show(anchor: View, offsetX: Int, offsetY: Int, sideLength: Int, gap: Int, widthOffset: Int): View {
        if (schedulePopup == null) {
            schedulePopup = SchedulePopupWindow(activity, DateFormatter.getScreenWidth(activity) - DateFormatter.dpToPx(20f), popupHeight)
        }
        schedulePopup?.showAt(contentView, anchor, offsetX, offsetY, sideLength, gap, widthOffset)
        schedulePopup?.showDimmed()
        return contentView
    }
}

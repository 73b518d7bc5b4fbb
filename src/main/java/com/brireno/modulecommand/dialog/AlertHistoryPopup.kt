/*
 * Shows a drop-down list of past alerts. The constructor inflates one row per AlertBean into a
 * vertical container, formats each value by its unit, and wires each row to open that alert's
 * detail screen. The whole list is built once at construction, so it shows only the data passed in
 * then. Touches below the list close the popup, and toggle shows or hides it under an anchor view.
 */
package com.brireno.modulecommand.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.alert.AlertBean
import com.brireno.modulecommand.ui.alert.AlertDetailActivity
import app.format.NumberFormats

class AlertHistoryPopup(context: Context, datas: List<AlertBean>) :
    PopupWindow() {
    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentView = layoutInflater.inflate(R.layout.popup_alert_history, null)

        val historyLt: LinearLayout = contentView.findViewById(R.id.history_lt)

        for (alert in datas) {
            val rootView = LayoutInflater.from(context).inflate(R.layout.item_alert_history, null)
            val cycleIdTv: TextView = rootView.findViewById(R.id.cycle_id_tv)
            val indexValTv: TextView = rootView.findViewById(R.id.index_val_tv)
            val createDateTv: TextView = rootView.findViewById(R.id.create_date_tv)
            cycleIdTv.text = alert.cycleId
            createDateTv.text = alert.createDate

            // The unit string selects the formatting. The combined money unit rescales the value
            // through NumberFormats.formatMoney and replaces the unit with getMoneyUnit for that
            // value. "%" converts the value through toPercentValue and keeps the unit. Any other
            // unit shows the raw indexVal.
            var indexUnit: String = alert.indexUnit.orEmpty()
            var width = ""
            when (indexUnit) {
                "总计-亿元、城市/项目-万元" -> {
                    width = NumberFormats.formatMoney(alert.indexVal).toString()
                    indexUnit = NumberFormats.getMoneyUnit(alert.indexVal)
                }
                "%" -> {
                    width = NumberFormats.toPercentValue(alert.indexVal).toString()
                }
                else -> {
                    width = alert.indexVal
                }
            }

            // Value and unit are joined with no separator. A null unit shows the value alone
            // because of orEmpty above.
            indexValTv.text = width + indexUnit
            rootView.findViewById<View>(R.id.item_lt).setOnClickListener {
                // Launches the detail screen for this row's alert id with false as the flag, then
                // closes the popup.
                AlertDetailActivity.start(context, alert.id, false)
                dismiss()
            }

            historyLt.addView(rootView)
        }

        // Consumes every touch on the content view. Only touches whose y lies below the bottom
        // edge of the history list dismiss the popup.
        contentView.setOnTouchListener { v, event ->
            val touchY = event.y
            if (touchY > historyLt.y + historyLt.height) {
                dismiss()
            }
            true
        }

        isOutsideTouchable = true
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(-0x50000000))
        setContentView(contentView)
        isTouchable = true
        isFocusable = true
        update()
    }

    /**
     * Shows the popup as a drop-down under parent, or dismisses it if it is already showing.
     */
    fun toggle(parent: View) {
        if (!isShowing) {
            showAsDropDown(parent)
        } else {
            dismiss()
        }
    }

}

/*
 * Shows a confirmation dialog that lists label/value rows and only lets the user proceed once a
 * declaration checkbox is ticked. The nested builder stores a map and a click listener, and
 * build() creates the dialog and copies both into it. Confirming while unticked shows a toast and
 * keeps the dialog open; confirming while ticked calls the listener, then dismisses.
 */
package com.brireno.modulebusiness.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import business.res.ids.LayoutIds
import business.res.ids.ViewIds

import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.dialog.BaseDialog

class BorrowInfoDialog(context: Context) : BaseDialog(context) {

    /**
     * Mirrors the checkbox through the change listener below; the confirm handler reads this flag,
     * not the checkbox.
     */
    private var agreed: Boolean = false

    private var borrowListener: View.OnClickListener? = null
    private var info: Map<String, String>? = null

    private var checkBox: CheckBox? = null
    private var cancelButton: Button? = null
    private var confirmButton: Button? = null
    private var infoContainer: LinearLayout? = null

    init {
        setContentView(LayoutIds.dialog_borrow_info)
        checkBox = findViewById(ViewIds.agreeCb)
        cancelButton = findViewById(ViewIds.cancelBt)
        confirmButton = findViewById(ViewIds.confirmBt)
        infoContainer = findViewById(ViewIds.infoLl)

        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            agreed = isChecked
        }
        cancelButton?.setOnClickListenerWithTrigger {
            dismiss()
        }
        confirmButton?.setOnClickListenerWithTrigger {
            if (!agreed) {
                Toast.makeText(context, "请勾选个人申明", Toast.LENGTH_SHORT).show()
            } else {
                borrowListener?.onClick(it)
                dismiss()
            }
        }
    }

    override fun show() {
        super.show()
        // Rows are built here rather than in init because the builder assigns info only after the
        // constructor has run. One row is inflated per entry in the map's iteration order, with
        // the key as title and the value as text.
        info?.forEach {
            val v = LayoutInflater.from(context)
                .inflate(LayoutIds.item_borrow_info, infoContainer, false)
            val tv_title_info: TextView = v.findViewById(ViewIds.titleTv)
            val tv_info: TextView = v.findViewById(ViewIds.infoTv)
            tv_title_info.text = it.key
            tv_info.text = it.value
            infoContainer?.addView(v)
        }
    }

    class BorrowInfoBuilder(mContext: Context) {
        private val context: Context = mContext
        private var dialog: BorrowInfoDialog? = null

        fun build(): BorrowInfoDialog {
            dialog = BorrowInfoDialog(context)
            // These private fields are set after construction, so the dialog reads them only
            // later, at show and click time.
            dialog?.borrowListener = borrowListener
            dialog?.info = info
            return dialog!!
        }

        private var info: Map<String, String>? = null

        fun setInfo(map: Map<String, String>): BorrowInfoBuilder {
            this.info = map
            return this
        }

        private var borrowListener: View.OnClickListener? = null

        fun setBorrowListener(mBorrowListener: View.OnClickListener): BorrowInfoBuilder {
            this.borrowListener = mBorrowListener
            return this
        }
    }
}

/*
 * Shows a dialog asking for a remark alongside a location, with close, choose and confirm
 * controls. ApplyForDialogBuild collects the title, location texts and listeners, and build()
 * copies them into a fresh dialog's private fields. show() then writes those fields into the
 * views. Confirm only dismisses and notifies when the trimmed remark is non-empty, and
 * getInputText returns that trimmed text.
 */
package com.brireno.moduleuser.ui.views

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.view.dialog.BaseDialog
import com.brireno.modulebase.widget.EmojiExcludeFilter

class ApplyForDialog(context: Context) : BaseDialog(context) {

    private val titleView: TextView
    private val applyEditText: EditText
    private val closeView: ImageView
    private val locationView: TextView
    private val preciseView: TextView
    private val confirmView: Button
    private val chooseView: TextView
    private var title: String? = null
    private var location: String? = null
    private var preciseLocation: String? = null
    private var confirmListener: View.OnClickListener? = null
    private var chooseListener: View.OnClickListener? = null

    init {
        setContentView(LayoutRes.dialog_apply_for)
        titleView = findViewById(ViewIds.location_title)
        applyEditText = findViewById(ViewIds.location_apply)
        closeView = findViewById(ViewIds.location_close)
        locationView = findViewById(ViewIds.location_text)
        preciseView = findViewById(ViewIds.location_precise)
        confirmView = findViewById(ViewIds.confirm)
        chooseView = findViewById(ViewIds.location_choose)

        // Assignment replaces any filters the layout declared, leaving EmojiExcludeFilter as the
        // only one.
        applyEditText.filters = arrayOf(EmojiExcludeFilter())
        closeView.setOnClickListener {
            dismiss()
        }
        confirmView.setOnClickListener {
            // Whitespace-only input counts as empty: a toast appears and the dialog stays open
            // without calling confirmListener.
            if (applyEditText.text.trim().isEmpty()) {
                Toast.makeText(context, "不能提交,请输入备注", Toast.LENGTH_LONG).show()
            } else {
                dismiss()
                confirmListener?.onClick(it)
            }
        }

        // Choosing does not dismiss; the text setters below can update the location lines while
        // the dialog shows.
        chooseView.setOnClickListener {
            chooseListener?.onClick(it)
        }
    }

    fun getInputText(): String {
        return applyEditText.text.trim().toString()
    }

    fun setLocationText(str: String) {
        locationView.text = str
    }

    fun setPreciseText(str: String) {
        preciseView.text = str
    }

    /**
     * Runs after super.show() and overwrites the three texts with the stored fields, so
     * setLocationText or setPreciseText calls made before show are replaced; a field never set on
     * the builder leaves its view empty.
     */
    override fun show() {
        super.show()

        titleView.text = title
        preciseView.text = preciseLocation
        locationView.text = location
    }

    class ApplyForDialogBuild(private val mContext: Context) {

        private var title: String? = null
        private var dialog: ApplyForDialog? = null
        private var location: String? = null
        private var preciseLocation: String? = null
        private var confirmListener: View.OnClickListener? = null
        private var chooseListener: View.OnClickListener? = null

        /**
         * Each call builds a new dialog, so later setter calls on the builder do not reach dialogs
         * already built.
         */
        fun build(): ApplyForDialog {
            val buildDialog = ApplyForDialog(mContext)
            dialog = buildDialog
            buildDialog.location = location
            buildDialog.title = title
            buildDialog.preciseLocation = preciseLocation
            buildDialog.confirmListener = confirmListener
            buildDialog.chooseListener = chooseListener
            return buildDialog
        }

        fun setChooseListener(click: View.OnClickListener): ApplyForDialogBuild {
            chooseListener = click
            return this
        }

        fun setConfirmListener(click: View.OnClickListener): ApplyForDialogBuild {
            confirmListener = click

            return this
        }

        fun setPreciseLocation(location: String): ApplyForDialogBuild {
            this.preciseLocation = location

            return this
        }

        fun setTitle(title: String): ApplyForDialogBuild {
            this.title = title

            return this
        }

        fun setLocation(location: String): ApplyForDialogBuild {
            this.location = location

            return this
        }
    }
}

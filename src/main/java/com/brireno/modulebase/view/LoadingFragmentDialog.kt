/*
 * Shows a LoadingDialog inside a DialogFragment with no background dimming and passes cancellation
 * on to an optional listener. showDialog has to set the title before the fragment is shown,
 * because onCreateDialog reads it when building the dialog.
 */
package com.brireno.modulebase.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.brireno.modulebase.view.dialog.LoadingDialog

class LoadingFragmentDialog : DialogFragment() {
    private var onCancelListener: OnCancelListener? = null
    var title: String? = null

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelListener?.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val loadingDialog = LoadingDialog(activity, title)
        return loadingDialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = requireDialog()
        val window = dialog.window ?: return
        val layoutParams = window.attributes
        // Zero dim keeps the screen behind the dialog undarkened.
        layoutParams.dimAmount = 0f
        window.attributes = layoutParams
    }

    fun setOnCancelListener(onCancelListener: OnCancelListener) {
        this.onCancelListener = onCancelListener
    }

    fun showDialog(manager: FragmentManager, tag: String?, title:String? = null) {
        this.title = title
        // Does nothing when this instance is already added, visible or being removed; otherwise it
        // commits a removal of this fragment before the show transaction.
        if (!isAdded && !isVisible && !isRemoving) {
            val trans: FragmentTransaction
            trans = manager.beginTransaction()
            trans.remove(this)
            trans.commit()
            this.show(manager.beginTransaction(), tag)
        }
    }

    interface OnCancelListener {
        fun onCancel(dialog: DialogInterface)
    }
}

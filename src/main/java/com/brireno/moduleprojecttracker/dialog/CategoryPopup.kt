/*
 * Shows a list of category strings as a full-width drop-down popup and reports which row was
 * tapped. The constructor inflates the layout, binds a CategoryAdapter with the starting selection
 * and sets up the window. toggle then opens the popup under an anchor or closes it. A row tap goes
 * to the listener given to setListener and then closes the popup; lifting a finger below the list
 * also closes it.
 */
package com.brireno.moduleprojecttracker.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.adapter.CategoryAdapter

/**
 * Lint is silenced because the content view's touch listener handles events without calling
 * performClick.
 */
@SuppressLint("ClickableViewAccessibility")
class CategoryPopup(private val activity: Activity, categories: List<String>, selectedIndex: Int) : PopupWindow() {
    /**
     * Stays null until setListener runs, so a row tapped before that still closes the popup but
     * reports nothing.
     */
    private var listener: CategoryAdapter.CategoryItemSelectedListener? = null

    init {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated with no parent, so its root layout params are dropped and the
        // width and height set below decide the size.
        contentView = inflater.inflate(R.layout.layout_one_level_popup, null)

        val textRv: RecyclerView = contentView.findViewById(R.id.textRv)
        val adapter = CategoryAdapter(activity, categories, selectedIndex)
        adapter.setSelectedListener(object : CategoryAdapter.CategoryItemSelectedListener {
            override fun onItemSelected(position: Int) {
                listener?.onItemSelected(position)
                dismiss()
            }
        })
        textRv.adapter = adapter
        textRv.layoutManager = LinearLayoutManager(activity)

        // Being outside-touchable, focusable and given a background drawable lets touches outside
        // the popup and the back key close it.
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(-0x50000000))

        animationStyle = R.style.PopupAnimationDown
        isTouchable = true
        isFocusable = true

        update()

        // Dismiss when the touch is released below the list
        contentView.setOnTouchListener { v, event ->
            val bottom: Int = textRv.bottom
            val y = event.y
            if (event.action == MotionEvent.ACTION_UP) {
                if (y > bottom) {
                    dismiss()
                }
            }
            // Returning true claims ACTION_DOWN, which the view needs in order to receive the
            // ACTION_UP checked above.
            true
        }
    }

    fun setListener(onItemSelectedListener: CategoryAdapter.CategoryItemSelectedListener) {
        listener = onItemSelectedListener
    }

    /**
     * Two calls with the same anchor open and then close the popup.
     */
    fun toggle(parent: View){
        if (!isShowing){
            showAsDropDown(parent)
        }else{
            dismiss()
        }
    }
}

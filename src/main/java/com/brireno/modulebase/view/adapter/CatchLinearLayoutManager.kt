package com.brireno.modulebase.view.adapter

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager that swallows IndexOutOfBoundsException thrown while laying out children.
 */
class CatchLinearLayoutManager : LinearLayoutManager {
    /**
     * Creates a LinearLayoutManager
     *
     * @param context Current context, will be used to access resources.
     */
    constructor(context: Context) : super(context) {}
    /**
     * @param context       Current context, will be used to access resources.
     * @param orientation   Layout orientation. Should be [.HORIZONTAL] or [.VERTICAL].
     * @param reverseLayout When set to true, layouts from end to start.
     */
    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(
        context,
        orientation,
        reverseLayout
    ) {
    }

    /**
     * @param context      Current context, will be used to access resources.
     * @param attrs        AttributeSet.
     * @param defStyleAttr Style annotation that contains default values for a view. Pass 0 to
     * avoid default values(0 is not a valid ID).
     * @param defStyleRes  Style resource ID which contains default values for a view. Pass 0 to
     * avoid default values.
     */
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
    }

    /**
     * If the adapter's data and item count disagree during layout, this pass is dropped instead of
     * crashing. The exception is only printed, so rows may stay stale or partial until the next
     * layout.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}

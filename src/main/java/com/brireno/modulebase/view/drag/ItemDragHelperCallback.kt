/*
 * Sets the ItemTouchHelper rules for dragging RecyclerView items. Long-press start and swiping are
 * both off, so a drag runs only when other code starts it on the helper. A move is allowed only
 * between items of the same view type, and its two positions go to the adapter if the adapter
 * implements OnItemMoveListener. View holders that implement OnDragVHListener are told when a drag
 * starts and ends. The picked-up view is scaled to 1.1 while selected and set back to 1.0 in
 * clearView.
 */
package com.brireno.modulebase.view.drag

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class ItemDragHelperCallback : ItemTouchHelper.Callback() {
    override fun isLongPressDragEnabled() = false
    override fun isItemViewSwipeEnabled() = false
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Grid and staggered-grid layouts can drag in all four directions; any other layout
        // manager, including none, allows only up and down.
        val dragFlags = when (recyclerView.layoutManager) {
            is GridLayoutManager -> ItemTouchHelper.LEFT or ItemTouchHelper.UP or
                    ItemTouchHelper.RIGHT or ItemTouchHelper.DOWN
            is StaggeredGridLayoutManager -> ItemTouchHelper.LEFT or ItemTouchHelper.UP or
                    ItemTouchHelper.RIGHT or ItemTouchHelper.DOWN
            else -> ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        val swipeFlags = 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Returning false rejects the swap, so the dragged item cannot cross into a different view
        // type.
        if (viewHolder.itemViewType != target.itemViewType) {
            return false
        }
        // This callback only passes the two adapter positions; the adapter must reorder its own
        // data and notify the change.
        if (recyclerView.adapter is OnItemMoveListener) {
            (recyclerView.adapter as OnItemMoveListener?)?.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        }
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder is OnDragVHListener) {
                viewHolder.onItemSelected()
            }
        }
        super.onSelectedChanged(viewHolder, actionState)
        // When the helper goes idle it passes a null holder, so this enlarges only a newly
        // selected view; clearView undoes it.
        viewHolder?.itemView?.run {
            scaleX = 1.1f
            scaleY = 1.1f
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is OnDragVHListener) {
            viewHolder.onItemFinish()
        }
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.run {
            scaleX = 1.0f
            scaleY = 1.0f
        }
    }
}

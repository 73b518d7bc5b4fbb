/*
 * Contract for dismissing an item by position and moving one item to another position.
 */
package com.brireno.modulebase.view.drag

interface OnMoveAndSwipedListener {
    fun onItemDismiss(position: Int)
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
}

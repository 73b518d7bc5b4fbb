/*
 * Gives an adapter the from and to positions of each drag step.
 */
package com.brireno.modulebase.view.drag

interface OnItemMoveListener {
    fun onItemMove(fromPosition: Int, toPosition: Int)
}

/*
 * Implemented by view holders that react when a drag starts and finishes.
 */
package com.brireno.modulebase.view.drag

interface OnDragVHListener {
    fun onItemSelected()
    fun onItemFinish()
}

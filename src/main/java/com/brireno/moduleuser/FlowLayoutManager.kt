/*
 * Subclasses RecyclerView.LayoutManager, giving only the generateDefaultLayoutParams override the
 * base class requires.
 */
package com.brireno.moduleuser

import androidx.recyclerview.widget.RecyclerView

class FlowLayoutManager:RecyclerView.LayoutManager(){
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        TODO("not implemented")
    }
}

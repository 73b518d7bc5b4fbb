/*
 * Inflates one layout for every row and passes the row view, the item at that index and the index
 * to a caller-supplied ItemBinder. Callers fill rows of any item type without subclassing the
 * adapter, and the row count follows beans.size.
 */
package com.brireno.oneapp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class GenericAdapter<T>(
    private val context: Context,
    private val beans: List<T>,
    private val layoutId: Int,
    private val baseAdapter: ItemBinder<T>
) : RecyclerView.Adapter<GenericAdapter<T>.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.init(position)

    override fun getItemCount() = beans.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun init(position: Int) {
            // The item is read from beans by index at bind time, so it reflects the list's
            // contents at that moment.
            baseAdapter.bind(itemView, beans[position], position)
        }
    }

    /**
     * Implementations are given the whole row view and find their own child views within it.
     */
    abstract class ItemBinder<T> {
        abstract fun bind(view: View, item: T, position: Int)
    }
}

/*
 * Renders a list of PopupWindowData as a mix of plain label rows and tappable selectable rows,
 * choosing the row type from each item's name. Selectable rows toggle on tap, up to three at once,
 * and report each change to the listener with the item's code. Selection lives in the adapter
 * rather than in the views, so a row rebound after scrolling restores its highlighted state from
 * selectedPositions.
 */
package app.travel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduletravel.IdRes
import com.brireno.moduletravel.LayoutIds
import com.brireno.moduletravel.data.PopupWindowData

class MultiSelectAdapter(private val context: Context, val items: List<PopupWindowData>)
    : RcyclerViewAdapter<RecyclerView.ViewHolder>(){
    /**
     * Receives 0 with the item's code when a row becomes selected and 1 when it is deselected.
     */
    private var itemClickListener: RcyclerViewAdapter.OnItemClickListener<String>? = null
    /**
     * Count of selectable rows that are currently selected, across the whole list. The click
     * handler keeps it at 3 or below.
     */
    private var selectedCount = 0
    private val selectedPositions = mutableSetOf<Int>()

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // Only items whose name exactly matches one of these two strings become type 0 label rows;
        // every other item is type 1 and selectable.
        return if (item.name == "文旅行业" || item.name == "产城行业") 0 else 1
    }

    fun setItemClickListener(listener: RcyclerViewAdapter.OnItemClickListener<String>) {
        itemClickListener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LabelViewHolder){
            holder.init(position)
        }else if (holder is SelectableViewHolder){
            holder.init(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0){
            val labelView = LayoutInflater.from(context).inflate(LayoutIds.item_label,parent, false)
            LabelViewHolder(labelView)
        }else{
            val selectableView = LayoutInflater.from(context).inflate(LayoutIds.item_selectable,parent, false)
            SelectableViewHolder(selectableView)
        }
    }

    inner class SelectableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val labelView: TextView = itemView.findViewById(IdRes.labelTv)

        /**
         * Selection is held in selectedPositions and mirrored on the label view's isSelected flag.
         */
        fun init(position: Int){
            labelView.text = items[position].name
            labelView.isSelected = position in selectedPositions
            // The listener is replaced on every bind, so the closure always uses the position this
            // holder was last bound to.
            labelView.setOnClickListenerWithTrigger {
                // With three already selected, tapping an unselected row only shows a toast and
                // returns, leaving both the count and the set unchanged; tapping a selected row
                // still deselects it, so three drops to two.
                if (!it.isSelected && selectedCount >= 3){
                    val msg = "最多只能选择3个类型"
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    return@setOnClickListenerWithTrigger
                }
                it.isSelected = !it.isSelected
                if (it.isSelected){
                    ++selectedCount
                    selectedPositions.add(position)
                    itemClickListener?.onItemClicked(0, items[position].code)
                }else{
                    --selectedCount
                    selectedPositions.remove(position)
                    itemClickListener?.onItemClicked(1, items[position].code)
                }
            }
        }
    }

    inner class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private val labelView: TextView = itemView.findViewById(IdRes.labelTv)

        fun init(position: Int){
            labelView.text = items[position].name
        }
    }
}

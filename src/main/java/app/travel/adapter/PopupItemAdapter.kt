/*
 * Shows PopupWindowData items as single-line rows in a RecyclerView and forwards a tap on a row to
 * the listener registered with setItemClickListener, passing the row's position and its data. Each
 * click reads the listener field at click time, so the listener can be set after rows are bound;
 * while none is set, taps do nothing.
 */
package app.travel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduletravel.IdRes
import com.brireno.moduletravel.LayoutIds
import com.brireno.moduletravel.data.PopupWindowData

class PopupItemAdapter(private val context: Context, private val items : MutableList<PopupWindowData>)
    : RcyclerViewAdapter<PopupItemAdapter.PopupItemViewHolder>(){
    private var itemClickListener : RcyclerViewAdapter.OnItemClickListener<PopupWindowData>? = null

    override fun onBindViewHolder(holder: PopupItemViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopupItemViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutIds.item_popup, parent, false)
        return PopupItemViewHolder(view)
    }

    override fun getItemCount() = items.size

    fun setItemClickListener(listener: RcyclerViewAdapter.OnItemClickListener<PopupWindowData>) {
        itemClickListener = listener
    }

    inner class PopupItemViewHolder(view: View) : RecyclerView.ViewHolder(view){
        private val contentView: TextView = view.findViewById(IdRes.contentTv)
        private val itemLayout: RelativeLayout = view.findViewById(IdRes.itemRl)

        /**
         * The click listener is attached to the whole row layout and replaced on each bind, so a
         * recycled holder reports the item it now shows.
         */
        fun bind(data: PopupWindowData, position: Int){
            contentView.text = data.name
            itemLayout.setOnClickListenerWithTrigger {
                itemClickListener?.onItemClicked(position, data)
            }
        }
    }
}

/*
 * Shows saved search-history entries as labels in a RecyclerView, each row with a delete icon. The
 * adapter inflates each row, the holder writes the entry's name, and both the row and its icon
 * pass the tapped entry to a single listener. That listener must be set through
 * setOnItemSelectedListener before taps do anything.
 */
package app.travel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.travel.IdRes
import app.travel.LayoutIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduletravel.db.SearchHistory

/**
 * 标签列表适配器
 */
class LabelListAdapter(private val context:Context
                        ,private val labels:List<SearchHistory>): RecyclerView.Adapter<LabelListAdapter.LabelViewHolder>() {

    /**
     * Null until set; taps on a row or its delete icon are ignored while it is null.
     */
    private var selectedListener:OnLabelActionListener? = null

    /**
     * Both click handlers are reattached on every bind, so a recycled holder reports the entry for
     * the position it was last bound to.
     */
    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        holder.init(position)
        holder.itemView.setOnClickListenerWithTrigger {
            selectedListener?.onLabelClick(labels[position])
        }

        holder.deleteIv.setOnClickListenerWithTrigger {
            selectedListener?.onLabelDelete(labels[position])
        }
    }

    override fun getItemCount() = labels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val itemView = LayoutInflater.from(context).inflate(LayoutIds.itemLabel, parent, false)
        return LabelViewHolder(itemView)
    }

    fun setOnItemSelectedListener(onItemSelectedListener: OnLabelActionListener) {
        selectedListener = onItemSelectedListener
    }

    /**
     * Inner so that init can read the adapter's labels list directly.
     */
    inner class LabelViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        private val labelView: TextView = itemView.findViewById(IdRes.labelTv)
        val deleteIv: View = itemView.findViewById(IdRes.deleteIv)

        fun init(position: Int) {
            labelView.text = labels[position].name
        }
    }

    interface OnLabelActionListener{
        fun onLabelClick(label:SearchHistory)
        fun onLabelDelete(label: SearchHistory)
    }
}

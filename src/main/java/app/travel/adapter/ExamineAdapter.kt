/*
 * Shows examine records in a RecyclerView, one item_examine row per entry in the caller's mutable
 * list. That list is held without copying, so updateItems changes the caller's object too. Each
 * bind turns the status and type codes into labels from ResourceStatus and ResourceCategory and
 * picks an approval icon. Taps on a row's check area go to whatever listener setItemClickListener
 * last stored.
 */
package app.travel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduletravel.R
import com.brireno.moduletravel.net.data.ExamineData

import app.resource.model.ResourceCategory
import app.resource.model.ResourceStatus

class ExamineAdapter(private val context: Context, private val items: MutableList<ExamineData>) : RcyclerViewAdapter<ExamineAdapter.ExamineViewHolder>() {
    /**
     * Stays null until setItemClickListener is called; taps before that do nothing.
     */
    private var itemClickListener: OnItemClickListener<ExamineData>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamineViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_examine, parent, false)
        return ExamineViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExamineViewHolder, i: Int) {
        val data = items[i]
        holder.bind(data)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ExamineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView = view.findViewById<TextView>(R.id.titleTv)
        private val typeView = view.findViewById<TextView>(R.id.typeTv)
        private val typeView2 = view.findViewById<TextView>(R.id.typeTv2)
        private val synopsisView = view.findViewById<TextView>(R.id.synopsisTv)
        private val industryView = view.findViewById<TextView>(R.id.industryTv)
        private val natureView = view.findViewById<TextView>(R.id.natureTv)
        private val stateIcon = view.findViewById<ImageView>(R.id.stateIv)
        private val checkLayout = view.findViewById<ConstraintLayout>(R.id.checkCv)
        fun bind(data: ExamineData) {
            // The click lambda is set again on every bind, so a recycled row reports the record it
            // shows now. The position argument is always 0, not the row index.
            checkLayout.setOnClickListenerWithTrigger {
                itemClickListener?.onItemClicked(0, data)
            }
            titleView.text = data.resourceName
            // Codes with no match give an empty label, so a recycled row never keeps the previous
            // record's text; the same holds for the type label below.
            val typeName = when (data.status) {
                ResourceStatus.NewInt.code -> ResourceStatus.NewInt.label
                ResourceStatus.UpDateInt.code -> ResourceStatus.UpDateInt.label
                ResourceStatus.ViewInt.code -> ResourceStatus.ViewInt.label
                else -> ""
            }
            typeView.text = typeName

            val typeName2 = when (data.type) {
                ResourceCategory.OneResource.code -> ResourceCategory.OneResource.label
                ResourceCategory.TwoResource.code -> ResourceCategory.TwoResource.label
                ResourceCategory.ThreeResource.code -> ResourceCategory.ThreeResource.label
                else -> ""
            }
            typeView2.text = typeName2

            synopsisView.text = "简介: ${data.description}"
            industryView.text = "所属行业: ${data.property}"
            natureView.text = "企业性质: ${data.trade}"
            // Only 2 and 3 set an icon. Other values and null show no icon.
            stateIcon.setImageDrawable(null)
            data.approvalStatus?.let {
                when (it) {
                    2 -> stateIcon.setImageResource(R.drawable.ic_icon_tongguo)
                    3 -> stateIcon.setImageResource(R.drawable.ic_icon_tuihui)
                }
            }

        }
    }

    /**
     * Mode 1 replaces the contents and any other mode appends. For example, 10 items plus 5 in
     * mode 2 gives 15, and mode 1 with an empty list gives 0. The whole list is redrawn either
     * way.
     */
    fun updateItems(list: List<ExamineData>, mode: Int) {
        if (mode == 1) {
            items.clear()
            items.addAll(list)
        } else {
            if (list.isNotEmpty())
                items.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: OnItemClickListener<ExamineData>) {
        itemClickListener = listener
    }
}

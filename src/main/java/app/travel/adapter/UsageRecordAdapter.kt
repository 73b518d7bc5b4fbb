/*
 * Lists usage records as text rows using item_usage_records. Each row joins who applied with the
 * project the resource was used for and shows the record's creation date. The list is read as
 * given on each bind.
 */
package app.travel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brireno.moduletravel.R
import com.brireno.moduletravel.net.data.resource.UsageRecordData

class UsageRecordAdapter(private val context: Context, private val records: List<UsageRecordData>) : RecyclerView.Adapter<UsageRecordAdapter.UsageRecordViewHolder>() {

    override fun onBindViewHolder(holder: UsageRecordViewHolder, i: Int) {
        val data = records[i]
        holder.bind(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsageRecordViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_usage_records, parent, false)
        return UsageRecordViewHolder(view)
    }

    override fun getItemCount(): Int {
        return records.size
    }

    inner class UsageRecordViewHolder(view: View): RecyclerView.ViewHolder(view){
        private val contentView:TextView = view.findViewById(R.id.contentTv)
        private val timeView:TextView = view.findViewById(R.id.timeTv)

        fun bind(data: UsageRecordData){
            // The job and name are joined with no separator before "用于" and the project name. For
            // example, job "A", name "B" and project "C" give "AB用于C".
            contentView.text = data.applyJob+data.applyName+"用于"+data.projectName
            timeView.text = data.createDate

        }
    }


}

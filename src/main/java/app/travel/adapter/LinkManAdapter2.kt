/*
 * Shows LinkManData contacts in a RecyclerView, one row per element of linkManList, with the job,
 * name and phone text views looked up once when each holder is created. bind fills them, shows two
 * dashes for a null or empty name or phone, and hides the job view when there is no job.
 */
package app.travel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduletravel.IdRes
import com.brireno.moduletravel.LayoutIds
import com.brireno.moduletravel.net.data.resource.LinkManData

class LinkManAdapter2(private val context: Context, private val linkManList: List<LinkManData>)
    : RecyclerView.Adapter<LinkManAdapter2.LinkManViewHolder>(){

    override fun onBindViewHolder(holder: LinkManViewHolder, position: Int) {
        holder.bind(linkManList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkManViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutIds.item_link_man, parent, false)
        return LinkManViewHolder(view)
    }

    override fun getItemCount() = linkManList.size

    inner class LinkManViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val positionView: TextView = view.findViewById(IdRes.positionTv)
        private val nameView: TextView = view.findViewById(IdRes.nameTv)
        private val numberView: TextView = view.findViewById(IdRes.numberTv)

        /**
         * Null and empty both map to "--"; any other string, even one made only of spaces, is
         * shown as it is.
         */
        private fun valueToText(value: String?) = if (value == null || value.isEmpty()) "--" else value

        fun bind(data : LinkManData){
            if (data.job.isNullOrEmpty()){
                // INVISIBLE rather than GONE keeps the job view's space in the layout.
                positionView.visibility = View.INVISIBLE
            }else{
                positionView.visibility = View.VISIBLE
                positionView.text = valueToText( data.job)
            }
            nameView.text = valueToText( data.name)
            numberView.text = valueToText( data.phone)
        }
    }

}

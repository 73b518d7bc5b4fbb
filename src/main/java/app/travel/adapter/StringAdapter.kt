/*
 * Shows the caller's list of strings as plain text rows using item_people_number. The list is held
 * as given and the adapter has no update method of its own, so changing the list needs a notify
 * call from the caller.
 */
package app.travel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brireno.moduletravel.R

class StringAdapter(private val context: Context, private val items: List<String>) : RecyclerView.Adapter<StringAdapter.StringViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StringViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_people_number, parent, false)
        return StringViewHolder(view)
    }

    override fun onBindViewHolder(holder: StringViewHolder, i: Int) {
        holder.textView.text = items[i]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class StringViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Public so onBindViewHolder can set the text directly without a bind method.
         */
        val textView: TextView = view.findViewById(R.id.textView)
    }
}

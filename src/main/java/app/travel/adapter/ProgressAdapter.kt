/*
 * Lists HomeData entries, each row showing its trade followed by its input count, plus a progress
 * bar and a percentage giving that count's share of the total over all items. The total is summed
 * once in init from the constructor's list, and every bind divides by it.
 */
package app.travel.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduletravel.IdRes
import com.brireno.moduletravel.LayoutIds
import com.brireno.moduletravel.net.data.HomeData
import com.brireno.moduletravel.widget.HorizontalProgressVIew

class ProgressAdapter(private val context: Context, private val items: List<HomeData>)
    : RecyclerView.Adapter<ProgressAdapter.ProgressViewHolder>() {

    /**
     * Sum of inputCount over all items, filled once at construction; nothing here updates it
     * afterwards.
     */
    private var totalInputCount = 0

    init {
        sumInputCounts(items)
    }

    private fun sumInputCounts(list: List<HomeData>){
        for (item in list){
            totalInputCount += item.inputCount
        }
    }

    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutIds.item_progress, parent, false)
        return ProgressViewHolder(view)
    }

    inner class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val iconView: ImageView = view.findViewById(IdRes.iconIv)
        private val titleView: TextView = view.findViewById(IdRes.titleTv)
        private val progressView: HorizontalProgressVIew = view.findViewById(IdRes.mView)
        private val percentageView: TextView = view.findViewById(IdRes.percentageTv)

        fun bind(data: HomeData){
            val sb = StringBuffer()
            sb.append(data.trade)
            sb.append(" ${data.inputCount}")
            val builder = SpannableString(sb)

            // The gray color starts at the first space in the text and runs to the end; for trade
            // "A" and count 30 the text is "A 30", and indices 1 to 4, the space and the digits,
            // turn gray.
            builder.setSpan(ForegroundColorSpan(Color.parseColor("#808080")),
                sb.indexOf(" "), sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            titleView.text = builder
            //进度条百分比
            val percentage = data.inputCount.toFloat() / totalInputCount
            progressView.setPercentage(percentage)
            // Example: counts of 30 and 70 give a total of 100, so the first row passes 0.3 to the
            // bar and shows 30.00%.
            percentageView.text = String.format("%.2f",percentage*100)+"%"
        }
    }
}

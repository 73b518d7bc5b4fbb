/*
 * Lists places with one checked entry, tracked both by each item's isCheck flag and by
 * selectedIndex, the row last picked. A row tap, selectItem and replaceData each update these
 * together and call the narrowest RecyclerView notify they can. A tap also reports the tapped item
 * to PoiClickListener.
 */
package com.brireno.moduleuser.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ColorRes
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleuser.data.bean.PoiData
import kotlin.math.abs

class PoiAdapter(
    private val context: Context,
    val poiList: MutableList<PoiData>,
    val clickListener: PoiClickListener
) : RecyclerView.Adapter<PoiAdapter.PoiViewHolder>() {

    /**
     * Index of the row last picked by a tap or selectItem, or null when none; replaceData resets
     * it.
     */
    private var selectedIndex: Int? = null

    interface PoiClickListener {
        fun onPoiSelected(data: PoiData)
    }

    class PoiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(ViewIds.poi_name)
        val addressView: TextView = itemView.findViewById(ViewIds.poi_address)
        val checkView: ImageView = itemView.findViewById(ViewIds.poi_check)
        val itemLayout: RelativeLayout = itemView.findViewById(ViewIds.poi_layout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutRes.item_poi, parent, false)
        return PoiViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PoiViewHolder, position: Int) {
        holder.run {
            nameView.text = poiList[position].name
            // City, province and address are joined with no separator between them.
            addressView.text = poiList[position].city + poiList[position].province + poiList[position].address

            if (poiList[position].isCheck) {
                // Checked rows draw the check icon; unchecked rows set the view to skip drawing,
                // so the icon is not shown while the view keeps its place.
                checkView.setWillNotDraw(false)
                checkView.setImageResource(ColorRes.icon_checked)
            } else {
                checkView.setWillNotDraw(true)
            }

            itemLayout.setOnClickListenerWithTrigger {
                // Example: with row 1 selected, tapping row 3 checks row 3, unchecks row 1 and
                // refreshes rows 1 to 3 as one range of 3. Tapping row 3 again unchecks it and
                // clears selectedIndex, so no other row is touched. Only row 3 is refreshed, and
                // then 3 is stored again.
                poiList[position].isCheck = !poiList[position].isCheck
                if (selectedIndex != null && selectedIndex == position) {
                    selectedIndex = null
                }
                // The size check keeps an index from a longer, earlier list from being used.
                if (selectedIndex != null && (selectedIndex ?: 0) < poiList.size) {
                    poiList[selectedIndex!!].isCheck = false
                    notifyItemRangeChanged(
                        if (selectedIndex!! < position) selectedIndex!! else position,
                        abs(selectedIndex!! - position) + 1
                    )
                } else {
                    notifyItemChanged(position)
                }
                selectedIndex = position
                clickListener.onPoiSelected(poiList[position])
            }
        }
    }

    override fun getItemCount(): Int = poiList.size

    fun selectItem(index: Int) {
        // Unchecks the earlier pick only if it differs from the new index and still fits the list.
        selectedIndex?.let { previous ->
            if (previous != index && previous < poiList.size) {
                poiList[previous].isCheck = false
                notifyItemChanged(previous)
            }
        }
        selectedIndex = null
        // On an empty list nothing is selected and selectedIndex stays null.
        if (poiList.isNotEmpty()) {
            selectedIndex = index
            poiList[index].isCheck = true
            notifyItemChanged(index)
        }
    }

    /**
     * Clears selectedIndex first because old indexes do not refer to the new items.
     */
    fun replaceData(list: List<PoiData>) {
        selectedIndex = null
        poiList.clear()
        poiList.addAll(list)
        notifyDataSetChanged()
    }
}

/*
 * Lists organisations with one row marked as selected. setData stores the full list and a visible
 * copy. filterByStatus narrows the visible copy using the projects cached in CityCache.projectMap,
 * keyed by org code. The selected row is highlighted and its tagView shown. A tap or a non-empty
 * refilter reports the selected city through CitySelectionListener, and an empty filter result
 * reports onCancel instead.
 */
package com.brireno.moduleprojecttracker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.net.data.CityBean
import app.util.CityCache

class ItemsCityAdapter(private val context: Context) : RecyclerView.Adapter<ItemsCityAdapter.CityViewHolder>() {

    /**
     * Unfiltered source kept by setData, so that filterByStatus can always rebuild cities from it.
     */
    private val allCities: MutableList<CityBean> = ArrayList()

    /**
     * Rows now shown; adapter positions and selectedPosition index into this list.
     */
    private val cities: MutableList<CityBean> = ArrayList()
    /**
     * setData leaves this unchanged; filterByStatus resets it to 0 only when at least one city
     * remains.
     */
    private var selectedPosition = 0
    private var listener: CitySelectionListener? = null

    inner class CityViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView
        private val tagView: View

        /**
         * Both states are set in each branch because recycled views keep the state of their
         * previous row.
         */
        fun init(position: Int) {
            if (selectedPosition == position) {
                nameView.isSelected = true
                tagView.visibility = View.VISIBLE
            } else {
                nameView.isSelected = false
                tagView.visibility = View.GONE
            }
            nameView.text = cities[position].orgname
        }

        init {
            nameView = itemView.findViewById(R.id.cityNameTv)
            tagView = itemView.findViewById(R.id.tagView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        return CityViewHolder(LayoutInflater.from(context).inflate(R.layout.item_city, parent, false))
    }

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        val city = cities[position]
        holder.init(position)
        // The position is captured at bind time; notifyDataSetChanged rebinds every row so the
        // highlight moves before the listener hears of the choice.
        holder.itemView.setOnClickListener {
            selectedPosition = position
            notifyDataSetChanged()
            listener?.onCitySelected(city)
        }
    }

    override fun getItemCount(): Int {
        return cities.size
    }

    fun setOnItemSelectedListener(onItemSelectedListener: CitySelectionListener) {
        listener = onItemSelectedListener
    }

    fun setData(list: List<CityBean>?) {
        cities.clear()
        allCities.clear()
        if (list != null) {
            cities.addAll(list)
            allCities.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * A null or empty status restores all cities. Otherwise a city is kept only if projectMap has
     * a list for its org code with at least one level "2" project of that status. For example,
     * with status "S", a city whose only "S" project is level "1" is dropped, and cities absent
     * from the map are dropped too.
     */
    fun filterByStatus(status: String?) {
        cities.clear()
        if (status.isNullOrEmpty()) {
            cities.addAll(allCities)
        } else {
            val projectMap = CityCache.projectMap
            //筛选出合适的公司组织
            for (city in allCities) {
                val projectList = projectMap?.get(city.orgcode)
                if (projectMap != null && projectMap.containsKey(city.orgcode)&& projectList!=null) {
                    var shouldAdd = false
                    for (projectBean in projectList) {
                        if(projectBean.level=="2"){
                            if(projectBean.status==status){
                                shouldAdd = true
                            }
                        }
                    }
                    if (shouldAdd){
                        cities.add(city)
                    }
                }
            }
        }
        // With an empty result selectedPosition is left as it was and only onCancel is sent;
        // otherwise the first city is selected and reported.
        if (cities.isEmpty()){
            notifyDataSetChanged()
            listener?.onCancel()
        }else{
            selectedPosition = 0
            listener?.onCitySelected(cities[selectedPosition])
            notifyDataSetChanged()
        }
    }

    interface CitySelectionListener {
        fun onCitySelected(city: CityBean)
        fun onCancel()
    }
}

/*
 * Drives an ExpandableListView of managers grouped by city: each ManagerData in managers is a
 * group row showing city, count and an arrow, and its projects list gives the child rows with
 * project names. Both view methods inflate only when no recycled view is supplied and keep their
 * holder in the view's tag for reuse. updateData swaps the contents of the list in place and asks
 * the list view to redraw, so every later count and lookup reads the new data.
 */
package app.travel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.brireno.moduletravel.AvatarPlaceholder
import com.brireno.moduletravel.IdRes
import com.brireno.moduletravel.LayoutIds
import com.brireno.moduletravel.net.data.manager.ManagerData
import com.brireno.moduletravel.net.data.manager.ProjectData

class ManagerExpandAdapter(private val context: Context, private val managers: MutableList<ManagerData>)
    : BaseExpandableListAdapter(){

    /**
     * Replaces the contents rather than the reference, so the list object passed to the
     * constructor is the one changed, and any other holder of that list sees the new elements.
     */
    fun updateData(list: MutableList<ManagerData>){
        managers.clear()
        managers.addAll(list)
        notifyDataSetChanged()
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // projects is nullable in the data, and every child access asserts it is non-null, so a
        // group whose projects is null throws when its children are counted or drawn.
        return managers[groupPosition].projects!![childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ChildViewHolder
        if (convertView == null){
            view = LayoutInflater.from(context).inflate(LayoutIds.item_manager_child, parent, false)
            viewHolder = ChildViewHolder()
            viewHolder.projectNameView = view.findViewById(IdRes.projectNameTv)
            view.tag = viewHolder
        }else{
            view = convertView
            viewHolder = convertView.tag as ChildViewHolder
        }

        viewHolder.bind(managers[groupPosition].projects!![childPosition])

        return view
    }

    override fun getChildrenCount(groupPosition: Int) = managers[groupPosition].projects!!.size

    override fun getGroup(groupPosition: Int): Any = managers[groupPosition]

    override fun getGroupCount() = managers.size

    /**
     * Group and child ids are plain positions, which is why hasStableIds reports false.
     */
    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: GroupViewHolder
        if (convertView == null){
            view = LayoutInflater.from(context).inflate(LayoutIds.item_manager_group, parent, false)
            viewHolder = GroupViewHolder()
            viewHolder.countView = view.findViewById(IdRes.countTv)
            viewHolder.arrowView = view.findViewById(IdRes.arrowIv)
            viewHolder.cityView = view.findViewById(IdRes.nameTv)
            view.tag = viewHolder
        }else{
            view = convertView
            viewHolder = view.tag as GroupViewHolder
        }

        viewHolder.bind(managers[groupPosition], isExpanded)

        return view
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    inner class ChildViewHolder{
        var projectNameView : TextView? = null

        fun bind(data : ProjectData){
            projectNameView?.text = data.name
        }
    }

    inner class GroupViewHolder{
        var cityView: TextView? = null
        var countView: TextView? = null
        var arrowView: ImageView? = null

        /**
         * The arrow is set on every bind from isExpanded, so a recycled group view never keeps the
         * icon of the group it showed before; count is shown through toString.
         */
        fun bind(data: ManagerData, isExpanded: Boolean){
            cityView?.text = data.city
            countView?.text = data.count.toString()
            arrowView?.setImageResource(
                if (isExpanded) AvatarPlaceholder.ic_arrow_expanded else AvatarPlaceholder.ic_arrow_collapsed)
        }
    }
}

/*
 * Feeds an ExpandableListView with records grouped by progress stage: each RecordProgressData in
 * groups is one group row, and its records list supplies that group's child rows. The list calls
 * getGroupCount and getChildrenCount to size itself, then getGroupView and getChildView for each
 * visible row. Both view methods inflate a layout only when no recycled view is offered, store a
 * holder in the view's tag, and reuse that holder later, so findViewById runs once per inflated
 * view. The holders copy text from the data and turn hyphens in dates into slashes.
 */
package app.travel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.brireno.moduletravel.IdRes
import com.brireno.moduletravel.LayoutIds
import com.brireno.moduletravel.net.data.resource.RecordDetail
import com.brireno.moduletravel.net.data.resource.RecordProgressData

class InputRecordAdapter(private val context: Context, private val groups: List<RecordProgressData>)
    : BaseExpandableListAdapter(){


    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return groups[groupPosition].records[childPosition]
    }

    /**
     * Child ids are just the index within the group, so the same id appears in every group;
     * hasStableIds returns false so the list does not rely on them.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ChildViewHolder
        // Inflate and look up the text views once; later calls reuse the holder kept in the
        // recycled view's tag.
        if (convertView == null){
            view = LayoutInflater.from(context).inflate(LayoutIds.item_record_child, parent, false)
            viewHolder = ChildViewHolder()
            viewHolder.contentView = view.findViewById(IdRes.contentTv)
            viewHolder.dateView = view.findViewById(IdRes.dateTv)
            view.tag = viewHolder
        }else{
            view = convertView
            viewHolder = convertView.tag as ChildViewHolder
        }

        viewHolder.bind(groups[groupPosition].records[childPosition])

        return view
    }

    override fun getChildrenCount(groupPosition: Int) = groups[groupPosition].records.size

    override fun getGroup(groupPosition: Int): Any {
        return groups[groupPosition]
    }

    override fun getGroupCount() = groups.size

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: GroupViewHolder
        if (convertView == null){
            view = LayoutInflater.from(context).inflate(LayoutIds.item_record_group, parent, false)
            viewHolder = GroupViewHolder()
            // The group's progress text is shown in the view with id nameTv.
            viewHolder.progressView = view.findViewById(IdRes.nameTv)
            viewHolder.dateView = view.findViewById(IdRes.dateTv)
            view.tag = viewHolder
        }else{
            view =convertView
            viewHolder = convertView.tag as GroupViewHolder
        }

        viewHolder.bind(groups[groupPosition])

        return view
    }

    override fun hasStableIds() = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    inner class ChildViewHolder{
        var contentView : TextView? = null
        var dateView : TextView? = null

        /**
         * Every hyphen in createDate becomes a slash, so a value like a-b-c is shown as a/b/c;
         * other text passes through unchanged.
         */
        fun bind(data : RecordDetail){
            contentView?.text = data.content
            dateView?.text = data.createDate.replace("-","/")
        }
    }

    inner class GroupViewHolder{
        var progressView : TextView? = null
        var dateView : TextView? = null

        fun bind(data: RecordProgressData){
            progressView?.text = data.progress
            dateView?.text = data.applyDate.replace("-","/")
        }
    }
}

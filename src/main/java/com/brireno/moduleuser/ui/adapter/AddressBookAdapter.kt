/*
 * Shows an organization list in which row 0 is a header titled by the first entry's name and each
 * later row is an entry with an optional check icon. Tapping a row reports the entry to the tree
 * listener. Tapping the icon either moves a single selection (ORG state with mode 1) or toggles a
 * multi-selection capped at mode, counted in checkedCount, and then redraws the whole list.
 * selectedPosition holds the single selected row; appendData resets it and binding updates it. The
 * list passed in is edited in place.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2

class AddressBookAdapter(private val context: Context, private val data: MutableList<OrgInfoDtoData>, private val activityState: AddressBookActivity2.ActivityState, private val mode: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var treeListener: OnTreeClickListener? = null
    private var itemListener: OnItemClickListener? = null
    private var selectListener: OnSelectListener? = null
    /**
     * Running total of checked entries in multi-select; it starts at zero and ignores isCheck
     * values already present in the data.
     */
    var checkedCount = 0  // 被选中的数量
    /**
     * Index of the selected row in single-select; it defaults to 0, which is the header row.
     */
    private var selectedPosition = 0

    fun setItemListener(listener: OnItemClickListener) {
        itemListener = listener
    }

    fun setTreeListener(listener: OnTreeClickListener) {
        treeListener = listener
    }

    fun setSelectListener(listener: OnSelectListener) {
        selectListener = listener
    }

    fun clear() {
        data.clear()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Only position 0 is a header, so the first element of data supplies the header title rather
     * than a normal row.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return ItemType.HEAD.ordinal
        } else {
            return ItemType.NORMAL.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.itemView.setOnClickListenerWithTrigger {
                // The position was captured at bind time, so this guards against the list having
                // shrunk since then.
                if (position < data.size) {
                    treeListener?.onTreeClick(data[position])
                }
            }

            holder.nameView.text = data[position].name
            if (activityState == AddressBookActivity2.ActivityState.MIXTURE || activityState == AddressBookActivity2.ActivityState.ORG) {
                // The entry with this fixed name gets no check icon.
                if (data[position].name == "组织架构") {
                    holder.checkBox.visibility = View.GONE
                } else {
                    holder.checkBox.visibility = View.VISIBLE
                }

                holder.checkBox.setOnClickListenerWithTrigger {
                    // Single-select clears the previous row's flag, marks this row and reports it,
                    // with no count limit.
                    if (activityState == AddressBookActivity2.ActivityState.ORG && mode == 1) {
                        data[selectedPosition].isCheck = false
                        selectedPosition = position
                        data[selectedPosition].isCheck = true
                        selectListener?.onSelect(data[position])
                    } else {
                        // 未选中时
                        if (data[position].isCheck == false) {
                            // mode is the cap; for example, with mode 3 and three rows checked, a
                            // fourth tap shows the toast and changes nothing.
                            if (mode != checkedCount) {
                                checkedCount += 1
                            } else {
                                Toast.makeText(context, "已到组织最大选择数量", Toast.LENGTH_SHORT).show()
                                return@setOnClickListenerWithTrigger
                            }
                        } else {
                            checkedCount -= 1
                        }
                        data[position].isCheck = !data[position].isCheck
                        itemListener?.onItemClick(data[position])
                    }
                    // A full refresh is needed so the previously selected row's icon is redrawn as
                    // well.
                    notifyDataSetChanged()
                }
                holder.checkBox.setImageResource(if (data[position].isCheck) {
                    if (activityState == AddressBookActivity2.ActivityState.ORG && mode == 1) {
                        // Binding a checked row in single-select records it as selectedPosition,
                        // so a preselected entry is cleared on the next tap.
                        selectedPosition = position
                    }
                    R.drawable.icon_checked
                } else R.drawable.icon_unchecked)
            }
        } else if (holder is HeadViewHolder) {
            holder.titleView.text = data[position].name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        if (viewType == ItemType.HEAD.ordinal) {
            holder = HeadViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_head_item, parent, false))
        } else {
            holder = ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_item_father, parent, false))
        }
        return holder
    }


    enum class ItemType {
        HEAD, NORMAL
    }

    fun appendData(data: List<OrgInfoDtoData>) {
        // The single-select index goes back to 0 before appending and is set again when a checked
        // row is bound.
        if (activityState == AddressBookActivity2.ActivityState.ORG || mode == 1) {
            selectedPosition = 0
        }
        val orgSize = this.data.size
        this.data.addAll(data)
        // Rows before orgSize keep their bound state.
        notifyItemRangeChanged(orgSize, this.data.size)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.user_tree_content)
        val checkBox: ImageView = view.findViewById(R.id.user_contacts_check)
    }

    class HeadViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.user_head_text)
    }

    interface OnTreeClickListener {
        fun onTreeClick(orgInfo: OrgInfoDtoData)
    }

    interface OnItemClickListener {
        fun onItemClick(orgInfo: OrgInfoDtoData)
    }

    interface OnSelectListener {
        fun onSelect(orgInfo: OrgInfoDtoData)
    }

}

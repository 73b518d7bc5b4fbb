/*
 * Lists organization units below a header row, so positions are shifted by one: position 0 is the
 * header and position p shows orgList[p - 1]. Tapping a row reports its unit to the click
 * listener. When showCheckBox is true, tapping the icon flips isCheck on the entry and reports a
 * CheckBean, the new state and the list index to the optional check listener. Neither the toggle
 * nor replaceData notifies RecyclerView, so the caller must refresh the view after either change.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData
import app.user.holder.UserHeadViewHolder

class OrgTreeAdapter(private val context: Context, val orgList: MutableList<OrgInfoDtoData>, val clickListener: OnOrgItemClickListener, private var checkListener: OnOrgCheckListener?, private val showCheckBox: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A read-only view of the same list, not a copy.
     */
    val orgs: List<OrgInfoDtoData>
        get() = orgList

    private var headerText: String? = null

    override fun getItemCount(): Int {
        // The extra item is the header row.
        return orgList.size + 1
    }

    /**
     * Replaces the contents of the shared list in place; nothing is notified here.
     */
    fun replaceData(list: List<OrgInfoDtoData>) {
        orgList.clear()
        orgList.addAll(list)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserHeadViewHolder) {
            // A null or empty header text falls back to the fixed default label.
            if (headerText.isNullOrEmpty()) {
                holder.bind("示例公司", R.mipmap.org_logo)
            } else {
                holder.bind(headerText!!, R.mipmap.org_logo)
            }
        } else if (holder is OrgViewHolder) {
            // Skips the header by shifting one place; for example, position 3 shows orgList[2].
            val bean = orgList[position - 1]
            holder.nameView.setText(bean.name)
            if (showCheckBox) {
                holder.checkBox.visibility = View.VISIBLE
                if (bean.isCheck) {
                    holder.checkBox.setImageResource(R.drawable.icon_checked)
                } else {
                    holder.checkBox.setImageResource(R.drawable.icon_unchecked)
                }
                holder.checkBox.setOnClickListenerWithTrigger {
                    // The icon is not redrawn here; it shows the new state only after the row is
                    // bound again.
                    orgList[position - 1].isCheck = !orgList[position - 1].isCheck
                    // The CheckBean's second argument is always true and its last two fields are
                    // empty strings; the position passed is the list index, not the adapter
                    // position.
                    checkListener?.onCheck(CheckBean(orgList[position - 1].id, true, orgList[position - 1].name, "", ""), orgList[position - 1].isCheck, position - 1)
                }
            }
            holder.itemLayout.setOnClickListenerWithTrigger {
                clickListener.onOrgItemClick(bean)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        // View type 1 is what getItemViewType returns for position 0.
        if (viewType == 1) {
            val view = LayoutInflater.from(context).inflate(R.layout.user_head_item, parent, false)
            viewHolder = UserHeadViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.user_item_father, parent, false)
            viewHolder = OrgViewHolder(view)
        }
        return viewHolder
    }

    class OrgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.user_tree_content)
        private val llytItem: LinearLayout = itemView.findViewById(R.id.user_item_ll)
        val itemLayout: RelativeLayout = itemView.findViewById(R.id.user_item_rl)
        val checkBox: ImageView = itemView.findViewById(R.id.user_contacts_check)
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return 1
        } else {
            return 2
        }

    }

    interface OnOrgItemClickListener {
        fun onOrgItemClick(orgInfo: OrgInfoDtoData)
    }

    interface OnOrgCheckListener {
        fun onCheck(checkBean: CheckBean, isChecked: Boolean, position: Int)
    }

}

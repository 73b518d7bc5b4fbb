/*
 * Binds contacts from a list that a Filter can narrow by search text, and renders each row in one
 * of two modes. When selectable, rows show check state and pass taps to SelectionListener along
 * with the new state wanted. Otherwise a tap opens the user detail screen, and a call button may
 * appear. userList holds all contacts and filteredList holds what is shown; positions in binding
 * and in selection callbacks index filteredList. Until the first filter run, and after any empty
 * search, filteredList is the same list object as userList.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ColorRes
import app.resources.DimenIds
import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.ViewIds
import app.user.listener.GenericListener
import app.user.listener.SelectionListener
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.AppSettingUtil
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.view.TextImageView
import com.brireno.moduleuser.data.bean.alluser.UserDtoData
import com.brireno.moduleuser.ui.activity.organization.UserPeopleDetailActivity
import com.brireno.moduleuser.until.ContactUtils

class UserContactAdapter(
    val context: Context,
    val userList: MutableList<UserDtoData>,
    private val selectCallback: GenericListener<UserDtoData>?,
    private val selectable: Boolean,
    val selectListener: SelectionListener?,
    val multiSelect: Boolean
) : RecyclerView.Adapter<UserContactAdapter.UserContactViewHolder>(), Filterable {

    //保存搜索之后的的数据
    var filteredList: MutableList<UserDtoData> = userList

    inner class UserContactViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        val avatarView: TextImageView = itemview.findViewById(ViewIds.user_contacts_icon)
        val nameView: TextView = itemview.findViewById(ViewIds.user_contacts_name)
        val remarksView: TextView = itemview.findViewById(ViewIds.user_contacts_remarks)
        val phoneView: ImageView = itemview.findViewById(ViewIds.user_contacts_phone)
        val itemLayout: RelativeLayout = itemview.findViewById(ViewIds.user_contacts_rl)
        val checkView: ImageView = itemview.findViewById(ViewIds.user_contacts_check)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserContactViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutRes.item_user_contacts, parent, false)
        return UserContactViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filteredList.size
    }

    override fun onBindViewHolder(holder: UserContactViewHolder, position: Int) {
        val userData = filteredList[position]
        val avatar = userData.avatar
        // With an image URL the avatar is loaded as a circle and its text is cleared, so a
        // recycled row keeps no earlier name. Without one, the name is drawn over a default image.
        if (!avatar.isNullOrEmpty()) {
            GlideImageLoader.displayCircleImage(
                context,
                avatar,
                holder.avatarView
            )
            holder.avatarView.text = ""
        } else {
            holder.avatarView.text = userData.name ?: ""
            holder.avatarView.setImageResource(DrawableRes.default_avatar)
        }
        holder.nameView.text = userData.name ?: ""
        holder.remarksView.text = userData.pathName
        // In selectable mode the row does not open the detail screen and the call button is
        // hidden.
        if (selectable) {
            bindCheckState(holder, position)
        } else {
            holder.itemLayout.setOnClickListenerWithTrigger {
                context.startActivity(
                    Intent(
                        context,
                        UserPeopleDetailActivity::class.java
                    ).apply {
                        putExtra("id", userData.id)
                    }
                )
            }
            val phone = userData.phone
            // A phone stored as the literal text "null" counts as missing.
            if (!phone.isNullOrEmpty() && userData.phone != "null") {
                // Users whose rank is in the app-wide ranks setting get no call button; a null
                // rank is looked up as an empty string.
                val ranks = AppSettingUtil.getInstance().ranks
                val rank = userData.rank
                if (ranks.contains(rank ?: "")) {
                    holder.phoneView.visibility = View.GONE
                } else {
                    holder.phoneView.visibility = View.VISIBLE
                    holder.phoneView.setOnClickListenerWithTrigger {
                        ContactUtils.callPhone(
                            userData.phone!!,
                            context
                        )
                    }
                }
            } else {
                holder.phoneView.visibility = View.GONE
            }
        }
    }

    private fun bindCheckState(holder: UserContactViewHolder, position: Int) {
        // Only multi-select shows the check box and shifts the avatar by the avatar_left_margin
        // dimension. In single-select this code leaves the check view's visibility as the layout
        // sets it.
        if (multiSelect) {
            holder.checkView.visibility = View.VISIBLE
            (holder.avatarView.layoutParams as RelativeLayout.LayoutParams).run {
                this.leftMargin = context.resources.getDimensionPixelSize(
                    DimenIds.avatar_left_margin
                )
                holder.avatarView.layoutParams = this
            }
            if (filteredList[position].isCheck) {
                holder.checkView.setImageResource(ColorRes.icon_checked)
            } else {
                holder.checkView.setImageResource(ColorRes.icon_unchecked)
            }
        }
        holder.phoneView.visibility = View.GONE
        // Both the check icon and the whole row respond to a tap in the same way.
        bindClick(position, holder.checkView)
        bindClick(position, holder.itemLayout)
    }

    /**
     * 绑定点击
     */
    private fun bindClick(position: Int, view: View) {
        // isCheck is not changed here. The position and the opposite of the current flag go to
        // singular or multi, so the icon changes only after the flag is changed elsewhere and the
        // row is bound again. selectListener must be non-null whenever selectable is true, or the
        // !! throws on the first tap.
        view.setOnClickListenerWithTrigger {
            if (filteredList[position].isCheck) {
                //取消选中
                if (!multiSelect) {
                    selectListener!!.singular(position, false)
                } else {
                    selectListener!!.multi(position, false)
                }
            } else {
                //选中
                if (!multiSelect) {
                    selectListener!!.singular(position, true)
                } else {
                    selectListener!!.multi(position, true)
                }
            }
        }
    }

    /**
     * 返回实际显示的列表
     */
    fun getVisibleList(): List<UserDtoData> {
        // Returns filteredList itself, not a copy, so its indexes match the positions given to the
        // listeners.
        return filteredList
    }

    /**
     * 更新原始数据集
     */
    fun replaceUsers(list: List<UserDtoData>) {
        // Rewrites userList in place and calls no notify method. While filteredList is the same
        // object, the shown rows change as well; otherwise they change only at the next filter
        // run.
        userList.clear()
        userList.addAll(list)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Android's Filter runs this step off the main thread, and it runs publishResults on
             * the main thread.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // An empty search returns userList itself, so filteredList and userList become one
                // list again. Any other search keeps userList's order and leaves the matching to
                // ContactUtils.matchesContact.
                val result: MutableList<UserDtoData> = if (constraint.toString().isEmpty()) {
                    userList
                } else {
                    ArrayList<UserDtoData>().apply {
                        userList.forEach {
                            if (ContactUtils.matchesContact(constraint.toString(), it)) {
                                this.add(it)
                            }
                        }
                    }
                }
                return FilterResults().apply { values = result }
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Swaps in the result and redraws every row, since rows can appear, vanish or move
                // between searches.
                filteredList = results!!.values as MutableList<UserDtoData>
                notifyDataSetChanged()
            }
        }
    }

}

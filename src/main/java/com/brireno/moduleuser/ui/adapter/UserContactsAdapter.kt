/*
 * Lists user contacts, each row showing an avatar (either an image, or the name over a default
 * picture), the name and the pathName line. In the MIXTURE and PEOPLE states the rows act as a
 * selector: taps toggle each user's isCheck, capped at maxSelect through the selectedCount
 * counter, and every toggle is reported to the OnUserCheckListener. In any other state the rows
 * offer a call button instead, shown only for users with a usable phone whose rank is not listed
 * in AppSettingUtil's ranks. setListener has to be called before the first row tap.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.resources.ColorRes
import app.resources.DimenIds
import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.AppSettingUtil
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.view.TextImageView
import com.brireno.moduleuser.data.bean.alluser.UserDtoData
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2
import com.brireno.moduleuser.until.ContactUtils

class UserContactsAdapter(
    private val context: Context,
    private val userList: List<UserDtoData>,
    private val activityState: AddressBookActivity2.ActivityState,private val maxSelect : Int
) : RecyclerView.Adapter<UserContactsAdapter.UserContactsViewHolder>() {

    /**
     * This is dereferenced with !! on every accepted tap, so it must be set first.
     */
    private var listener: OnUserCheckListener? = null
    /**
     * Counts only the selections made through taps on this adapter; it starts at 0 and is not
     * derived from the isCheck values already in userList.
     */
    var selectedCount  = 0

    override fun onBindViewHolder(holder: UserContactsViewHolder, position: Int) {
        // Taps toggle selection in every state, even when the check icon is hidden. With maxSelect
        // 3 and selectedCount 3, tapping an unchecked user shows a toast and changes nothing,
        // while tapping a checked user unchecks it and lowers the count to 2.
        holder.itemView.setOnClickListenerWithTrigger {
            if (position<userList.size){
                if (!userList[position].isCheck){
                    if (maxSelect == selectedCount){
                        Toast.makeText(context,"已到人员最大选择数量",Toast.LENGTH_SHORT).show()
                        return@setOnClickListenerWithTrigger
                    }else{
                        selectedCount++
                    }
                }else{
                    selectedCount--
                }
                userList[position].isCheck = !userList[position].isCheck
                // Rebinds this row so the check icon reflects the new isCheck before the listener
                // is told of the change.
                notifyItemChanged(position)
                listener!!.onUserChecked(userList[position])
            }
        }
        // Both branches set the text and the image, so a recycled view does not keep the previous
        // user's name or picture.
        if (userList[position].avatar.isNullOrEmpty()) {
            holder.avatarView.text = userList[position].name ?: ""
            holder.avatarView.setImageResource(DrawableRes.default_avatar)
        } else {
            GlideImageLoader.displayCircleImage(
                context,
                userList[position].avatar!!,
                holder.avatarView
            )
            holder.avatarView.text = ""
        }
        holder.nameText.text = userList[position].name ?: ""
        holder.remarksText.text = userList[position].pathName
        if (activityState == AddressBookActivity2.ActivityState.MIXTURE || activityState == AddressBookActivity2.ActivityState.PEOPLE) {
            holder.phoneIcon.visibility = View.GONE
            // A single-select list (maxSelect 1) leaves the check icon and the avatar margin
            // untouched.
            if (maxSelect!= 1){
                holder.checkIcon.visibility = View.VISIBLE
                val layoutParams = holder.avatarView.layoutParams as RelativeLayout.LayoutParams
                layoutParams.leftMargin = context.resources.getDimensionPixelSize(DimenIds.contacts_avatar_margin_start)
                holder.avatarView.layoutParams = layoutParams
                bindCheckState(holder, position)
            }
        } else {
            // The literal string "null" is treated like a missing number.
            if (userList[position].phone.isNullOrEmpty() || userList[position].phone == "null") {
                holder.phoneIcon.visibility = View.GONE
            } else {
                // A null rank is checked as an empty string, and a rank found in ranks hides the
                // call button.
                if (AppSettingUtil.getInstance().ranks.contains(userList[position].rank ?: "")) {
                    holder.phoneIcon.visibility = View.GONE
                } else {
                    holder.phoneIcon.visibility = View.VISIBLE
                    holder.phoneIcon.setOnClickListenerWithTrigger {
                        ContactUtils.callPhone(userList[position].phone!!, context)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = userList.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): UserContactsViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(LayoutRes.item_user_contacts, parent, false)
        return UserContactsViewHolder(itemView)
    }

    class UserContactsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: TextImageView = itemView.findViewById(ViewIds.user_contacts_icon)
        val nameText: TextView = itemView.findViewById(ViewIds.user_contacts_name)
        val remarksText: TextView = itemView.findViewById(ViewIds.user_contacts_remarks)
        val checkIcon: ImageView = itemView.findViewById(ViewIds.user_contacts_check)
        val phoneIcon: ImageView = itemView.findViewById(ViewIds.user_contacts_phone)

    }

    fun setListener(listener: OnUserCheckListener) {
        this.listener = listener
    }

    interface OnUserCheckListener {
        fun onUserChecked(user: UserDtoData)
    }

    private fun bindCheckState(holder: UserContactsViewHolder, position: Int) {
        if (userList[position].isCheck) {
            holder.checkIcon.setImageResource(ColorRes.checked)
        } else {
            holder.checkIcon.setImageResource(ColorRes.unchecked)
        }
    }

}

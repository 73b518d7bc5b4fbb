/*
 * Lists users returned by a search with an avatar, name, organization path and a call icon, and
 * colors the first keyword match in the name. setSearchResults swaps the items and keyword
 * together and redraws all rows. Each bind picks the avatar source and decides whether the call
 * icon is shown. It hides the icon when the phone is missing or the user's rank is in the ranks
 * from AppSettingUtil. It also wires the icon to ContactUtils.callPhone and the row to
 * UserPeopleDetailActivity.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.AppSettingUtil
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.view.TextImageView
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.bean.alluser.UserDtoData
import com.brireno.moduleuser.ui.activity.organization.UserPeopleDetailActivity
import com.brireno.moduleuser.until.ContactUtils

class SearchUserAdapter(private val context: Context) :
    RcyclerViewAdapter<SearchUserAdapter.UserViewHolder>() {

    val mContext: Context get() = context

    private val items = mutableListOf<UserDtoData>()

    /**
     * A null or empty keyword means names are shown with no coloring.
     */
    private var keyword: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.user_item_search_user, parent, false)
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = items[position]
        // 设置头像
        if (!user.avatar.isNullOrEmpty()) {
            // With an avatar URL, the circular image is loaded and the text is cleared, so a
            // recycled row does not keep a name from an earlier user.
            GlideImageLoader.displayCircleImage(context, user.avatar ?: "", holder.avatarView)
            holder.avatarView.text = ""
        } else {
            // With no avatar, the user's name becomes the view's text and the default drawable its
            // image.
            holder.avatarView.text = user.name ?: ""
            holder.avatarView.setImageResource(R.drawable.user_default_avatar)
        }
        // 设置姓名
        holder.nameView.text = user.name ?: ""
        // 设置路径
        holder.pathView.text = user.pathName ?: ""

        // 设置关键字
        if (keyword != null && keyword!!.isNotEmpty() && user.name != null && user.name?.contains(
                keyword!!
            ) == true
        ) {
            // At this point the condition has established that keyword and name are non-null and
            // that the name contains the keyword, so indexOf returns a real position.
            val color: Int = Color.parseColor("#F35A58")
            val foregroundColorSpan = ForegroundColorSpan(color)
            val spannableString = SpannableString(user.name)
            // Only the first, case-sensitive occurrence is colored. For example, name "Li Ming"
            // with keyword "Ming" gives start 3 and end 7.
            val start = user.name?.indexOf(keyword!!)
            val end = start?.plus(keyword?.length!!)
            spannableString.setSpan(
                foregroundColorSpan,
                start!!,
                end!!,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            holder.nameView.text = spannableString
        }

        // 设置电话
        val phone = user.phone
        // The literal text "null" is treated the same as a missing number.
        if (phone.isNullOrEmpty() || phone == "null") {
            holder.phoneView.visibility = View.GONE
        } else {
            val ranks = AppSettingUtil.getInstance().ranks
            // A user with no rank is checked against the ranks as the empty string.
            val rank = user.rank ?: ""
            if (ranks.contains(rank)) {
                holder.phoneView.visibility = View.GONE
            } else {
                // Visibility is set in every branch because rows are recycled. The call listener
                // is set only here, and in the other branches the icon is GONE, so it receives no
                // taps.
                holder.phoneView.visibility = View.VISIBLE
                holder.phoneView.setOnClickListenerWithTrigger {
                    ContactUtils.callPhone(phone, mContext)
                }
            }
        }

        // 点击跳转详情
        holder.rootView.setOnClickListenerWithTrigger {
            val intent = Intent(mContext, UserPeopleDetailActivity::class.java)
            // The detail screen receives the user's id under the key "id".
            intent.putExtra("id", user.id)
            mContext.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A null or empty list leaves no rows, and any other list is copied in. Every row is redrawn,
     * so the new keyword reaches all of them.
     */
    fun setSearchResults(list: List<UserDtoData>?, keyword: String?) {
        this.keyword = keyword
        items.clear()
        if (!list.isNullOrEmpty()) {
            items.addAll(list)
        }
        notifyDataSetChanged()
    }

    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: TextImageView = itemView.findViewById(R.id.user_contacts_icon)
        val nameView: TextView = itemView.findViewById(R.id.user_contacts_name)
        val pathView: TextView = itemView.findViewById(R.id.user_contacts_remarks)
        val phoneView: ImageView = itemView.findViewById(R.id.user_contacts_phone)
        val rootView: RelativeLayout = itemView.findViewById(R.id.user_contacts_rl)
    }
}

/*
 * Shows user detail rows as title and content pairs, splitting content separated by a comma and
 * space onto separate lines. Only the row at position 3 may show a phone icon that dials its
 * content through ContactUtils. That icon appears only when actions are not hidden, the adapter is
 * not readOnly and the content holds a number. Tapping content whose last line is ellipsized opens
 * one shared TextPopupWindow with the full, unsplit text.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.TextPopupWindow
import com.brireno.moduleuser.data.bean.UserDetailTextData
import com.brireno.moduleuser.until.ContactUtils

class UserDetailAdapter(
    val context: Context,
    val detailList: List<UserDetailTextData>,
    private val hideActions: Boolean,
    private val readOnly :Boolean
) : RecyclerView.Adapter<UserDetailAdapter.UserDetailViewHolder>() {
    /**
     * Created on the first truncated-text tap and reused for every later one, across all rows.
     */
    private var popupWindow: TextPopupWindow? = null


    override fun getItemCount(): Int {
        return detailList.size
    }

    override fun onBindViewHolder(holder: UserDetailViewHolder, position: Int) {

        detailList[position].content?.let { text ->
            if (text.contains(",")) {
                // 使用 "\n" 替换 ", " （包括逗号和空格）
                val modifiedText = text.replace(", ", "\n")
                // Only ", " is replaced, so "Sales, Support" becomes "Sales\nSupport", while
                // content with a bare comma such as "A,B" passes through unchanged.
                holder.contentText.text = modifiedText.trim()
            } else {
                holder.contentText.text = text
            }
        }

        holder.titleText.text = detailList[position].title

        // The phone row is fixed by index, so reordering detailList changes which row can dial.
        if (position == 3) {
            if (hideActions) {
                holder.phoneIcon.visibility = View.GONE
            } else {

                // Content that is empty, the literal "null" or "--" counts as having no number.
                if (detailList[position].content.isNullOrEmpty()|| detailList[position].content=="null"||detailList[position].content=="--"){
                    holder.phoneIcon.visibility = View.GONE
                }else{
                    if (!readOnly){
                       holder.phoneIcon.visibility = View.VISIBLE
                       holder.phoneIcon.setOnClickListenerWithTrigger {
                           detailList[position].content?.let {phone->
                               ContactUtils.callPhone(phone,context)
                           }
                       }
                   }else{
                       holder.phoneIcon.visibility = View.GONE
                   }
                }
            }
        } else {
            holder.phoneIcon.visibility = View.GONE
        }

        holder.contentText.setOnClickListenerWithTrigger {
            // 判断最后一行是否被省略（文本被截断）
            val lineSup = holder.contentText.layout.getEllipsisCount(holder.contentText.lineCount - 1) > 0
            // lineSup is true when the layout cut characters from the last visible line: an
            // ellipsis count of 5 there opens the popup, while 0 leaves the tap without effect.
            if (lineSup) {
                detailList[position].content?.let { text ->
                    if (popupWindow == null) {
                        popupWindow = TextPopupWindow(context)
                    }
                    popupWindow?.showText(text, holder.contentText)
                }
            }
        }


    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): UserDetailViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(LayoutRes.item_user_detail, parent, false)
        return UserDetailViewHolder(itemView)
    }

    class UserDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = itemView.findViewById(ViewIds.user_detil_title)
        val contentText: TextView = itemView.findViewById(ViewIds.user_detil_content)
        val phoneIcon: ImageView = itemView.findViewById(ViewIds.phone)
    }
}

/*
 * Binds sign-in records to a timeline-style list where row 0 is drawn as the highlighted entry and
 * every later row is dimmed. onBindViewHolder picks the first-row or other-row styling, then fills
 * the title and time, and hides the divider on the last row. Holders are recycled, so each styling
 * path sets every view property the other path changes. It uses defaults captured when the holder
 * was built. replaceData refills the same list instance the adapter was constructed with.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ColorRes
import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.moduleuser.data.bean.SignRecordListData

/**
 * signRecords is held by reference, so getItemCount and onBindViewHolder read the caller's list,
 * including changes made through replaceData.
 */
class SignRecordAdapter(
        private var context: Context,
        private var signRecords: MutableList<SignRecordListData> // 考勤记录数据列表
) : RecyclerView.Adapter<SignRecordAdapter.SignRecordViewHolder>() {

    /**
     * ViewHolder类，保存列表项的视图引用
     */

    class SignRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivStartIcon: ImageView = itemView.findViewById<ImageView>(ViewIds.iv_start_icon)
        val ivTopLine: ImageView = itemView.findViewById<ImageView>(ViewIds.iv_top_line)
        val ivStatusIcon: ImageView = itemView.findViewById<ImageView>(ViewIds.iv_status_icon)
        val tvSignTime: TextView = itemView.findViewById<TextView>(ViewIds.tv_sign_time)

        val tvTitle: TextView = itemView.findViewById<TextView>(ViewIds.tv_title)
        val ivArrow: ImageView = itemView.findViewById<ImageView>(ViewIds.iv_arrow)
        val layoutContent: RelativeLayout = itemView.findViewById<RelativeLayout>(ViewIds.layout_content)
        val dividerLine: View = itemView.findViewById<View>(ViewIds.divider_line)

        // Layout defaults, restored when a holder that showed the first row is reused.
        val defaultTimeTextSize: Float = tvSignTime.textSize
        /**
         * The drawable object itself is kept, so setImageDrawable can later put back the layout's
         * own arrow after ic_sign_arrow_first replaced it.
         */
        val defaultArrowDrawable = ivArrow.drawable
        val defaultTitleVisibility: Int = tvTitle.visibility
        val defaultArrowVisibility: Int = ivArrow.visibility

    }

    /**
     * 更新第一个签到项的样式
     * @param position 列表位置
     * @param holder ViewHolder实例
     */
    private fun updateFirstItemViews(position: Int, holder: SignRecordViewHolder) {

        // Both branches set the same title visibility, arrow visibility and 20sp time size. Only
        // the start icon, top line and status icon depend on ifOutSide.
        val ifOutSide = signRecords[position].ifOutSide

        if (ifOutSide) {
            holder.ivStartIcon.setImageResource(DrawableRes.ic_sign_start_outside)
            holder.ivTopLine.setImageResource(ColorRes.sign_line_first_outside)
            holder.ivStatusIcon.setImageResource(DrawableRes.ic_sign_status_outside)
            holder.tvTitle.visibility = View.VISIBLE
            holder.ivArrow.visibility = View.VISIBLE
            holder.tvSignTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
        } else {
            holder.ivStatusIcon.setImageResource(DrawableRes.ic_sign_status_inside)
            holder.ivTopLine.setImageResource(ColorRes.sign_line_first_inside)
            holder.ivStartIcon.setImageResource(DrawableRes.ic_sign_start_inside)
            holder.tvTitle.visibility = View.VISIBLE
            holder.ivArrow.visibility = View.VISIBLE
            holder.tvSignTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
        }
    }



    /**
     * Only the status icon and the top line are set here. The start icon, alpha and the layout
     * defaults of the time text, title and arrow are restored by onBindViewHolder.
     */
    private fun updateOtherItemViews(position: Int, holder: SignRecordViewHolder) {

        val ifOutSide = signRecords[position].ifOutSide
        if (ifOutSide) {
            holder.ivStatusIcon.setImageResource(DrawableRes.ic_sign_status_outside)
            holder.ivTopLine.setImageResource(ColorRes.sign_line_outside)
        } else {
            holder.ivStatusIcon.setImageResource(DrawableRes.ic_sign_status_inside)
            holder.ivTopLine.setImageResource(ColorRes.sign_line_inside)
        }
    }

    override fun onBindViewHolder(holder: SignRecordViewHolder, position: Int) {

        // Row 0 keeps the content at full alpha and fades the top line to 0.1. Other rows do the
        // opposite: the content fades to 0.1 and the top line is fully shown.
        if (position == 0) {
            updateFirstItemViews(position, holder)
            // 设置第一项的箭头图标
            holder.ivTopLine.alpha = 0.1F
            holder.layoutContent.alpha = 1F
            holder.ivArrow.setImageResource(DrawableRes.ic_sign_arrow_first)

        } else {
            updateOtherItemViews(position, holder)
            holder.layoutContent.alpha = 0.1F
            holder.ivTopLine.alpha = 1F
            holder.ivStartIcon.setImageResource(DrawableRes.ic_sign_start_other)
            // textSize reports pixels, so the captured default is restored with COMPLEX_UNIT_PX.
            // Using SP here would scale the value a second time.
            holder.tvSignTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTimeTextSize)
            holder.ivArrow.setImageDrawable(holder.defaultArrowDrawable)
            holder.tvTitle.visibility = holder.defaultTitleVisibility
            holder.ivArrow.visibility = holder.defaultArrowVisibility

        }

        // 绑定数据到视图
        holder.tvTitle.setText(signRecords[position].title)
        holder.tvSignTime.setText(signRecords[position].signTime)

        // 处理分割线显示（最后一项不显示分割线）
        if (position == signRecords.size - 1) {
            // With three records, positions 0 and 1 show the divider and position 2 hides it. A
            // single record is both first and last, so it gets first-row styling and no divider.
            holder.dividerLine.visibility = View.GONE
        } else {
            holder.dividerLine.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignRecordViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutRes.item_sign_record, parent, false)
        return SignRecordViewHolder(view)
    }

    override fun getItemCount() = signRecords.size

    /**
     * Returns the live backing list rather than a copy, typed only as read-only.
     */
    fun getData(): List<SignRecordListData> = signRecords

    /**
     * 更新列表数据
     * @param list 新的数据列表
     */
    fun replaceData(list: List<SignRecordListData>) {
        // Clearing and refilling keep the list instance the adapter shares with its creator. If
        // list is that same instance, for example the result of getData, clear empties it before
        // addAll runs, and the adapter ends with no records.
        signRecords.clear()
        signRecords.addAll(list)
    }



}

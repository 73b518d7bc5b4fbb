/*
 * Shows sign-in records as a vertical timeline in a RecyclerView. The adapter keeps its own
 * mutable copy of the records. Each bind passes the whole list to the holder so it can hide the
 * connector line above the first row and below the last. Callers change the data through
 * addRecord, which prepends one record, or replaceRecords, which swaps in a new list, and both
 * redraw every row. hasRecentOutsideRecord reads the same list to tell whether the outside-work
 * record nearest its end was signed under three hours ago.
 */
package com.brireno.moduleuser.ui.adapter.attendance

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ColorRes
import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.ViewIds
import app.user.enums.ApprovalResult
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.moduleuser.data.bean.signin.SameRecordsData
import java.text.SimpleDateFormat

class SignInRecordAdapter(private val mContext: Context, mList: List<SameRecordsData>) :
    RecyclerView.Adapter<SignInRecordAdapter.RecordViewHolder>() {

    /**
     * Filled by copying the constructor list's elements, so adding and clearing here never touch
     * the caller's list.
     */
    private var mData: MutableList<SameRecordsData> = mutableListOf()

    init {
        mData.addAll(mList)

    }

    fun addRecord(data: SameRecordsData?) {
        data?.let {
            // Index 0 puts the newest record at the top. The full refresh is needed because the
            // row that was first must now show its top line.
            mData.add(0, data)
            notifyDataSetChanged()
        }
    }

    // Looks for an outside record from the end of the list and checks whether it is less than three hours old
    fun hasRecentOutsideRecord(): Boolean {

        // Only the outside record nearest the end decides the result: the loop returns on the
        // first match without checking the others, and a list with none gives false.
        for (i in mData.lastIndex downTo 0) {

            val data = mData[i]

            if (data.ifOutSide != null && data.ifOutSide!!) {

                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

                val now: Long = System.currentTimeMillis()
                val dateStamp: Long = sdf.parse(data.signTime).getTime()

                // Three hours is 10,800,000 ms, so a record signed 2 h 59 min ago gives true and
                // one signed exactly 3 h ago gives false.
                return now - dateStamp < 3 * 60 * 60 * 1000
            }

        }

        return false
    }

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        holder.bind(position, mData);
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(
            LayoutRes.itemSignInRecord,
            parent, false
        );
        return RecordViewHolder(inflate);
    }

    fun replaceRecords(list: List<SameRecordsData>?) {
        mData.clear()
        // A null or empty list leaves the adapter empty rather than keeping the old rows.
        if (!list.isNullOrEmpty()){
            mData.addAll(list)
        }
        notifyDataSetChanged()
    }

    class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val topLine: View = itemView.findViewById(ViewIds.topLine)
        private val bottomLine: View = itemView.findViewById(ViewIds.bottomLine)
        private val pointIv: ImageView = itemView.findViewById(ViewIds.pointIv)
        private val auditTv: TextView = itemView.findViewById(ViewIds.auditTv)
        private val signInTimeTv: TextView = itemView.findViewById(ViewIds.signInTimeTv)
        private val signInAddressTv: TextView = itemView.findViewById(ViewIds.signInAddressTv)
        private val remarksTv: TextView = itemView.findViewById(ViewIds.remarksTv)
        private val outsideTv: TextView = itemView.findViewById(ViewIds.outsideTv)

        @SuppressLint("SetTextI18n")
        fun bind(position: Int, list: List<SameRecordsData>) {

            val data = list[position]

            // With a single row, both connector lines are hidden.
            topLine.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            bottomLine.visibility = if (position == list.size - 1) View.INVISIBLE else View.VISIBLE

            // Only an explicit false shows the inside dot; null and true both show the outside
            // dot.
            pointIv.setImageResource(
                if (data.ifOutSide == false) DrawableRes.pointInside else DrawableRes.pointOutside
            )

            signInTimeTv.text = TimeFomateUtils.DateToTime(data.signTime)

            if (!data.title.isNullOrEmpty()) {
                signInAddressTv.visibility = View.VISIBLE
                signInAddressTv.text = data.title
            } else {
                signInAddressTv.visibility = View.GONE
            }

            // When ifOutSide is null, this bind leaves outsideTv and remarksTv untouched.
            if (data.ifOutSide != null) {
                outsideTv.text = if (data.ifOutSide == true) "(外勤)" else "(内勤)"
                if (data.ifOutSide == true) {
                    remarksTv.visibility = View.VISIBLE
                    remarksTv.text = "外勤事由:${data.remark}"
                } else {
                    remarksTv.visibility = View.GONE
                }
            }

            if (data.processStatus.isNullOrEmpty()) {
                auditTv.visibility = View.GONE
            } else {
                auditTv.visibility = View.VISIBLE

                // Any non-empty code other than in-approval or refused is shown as passed.
                val label: String = when (data.processStatus) {
                    ApprovalResult.IN_APPROVAL.code -> ApprovalResult.IN_APPROVAL.label
                    ApprovalResult.REFUSED.code -> ApprovalResult.REFUSED.label
                    else -> ApprovalResult.PASS.label
                }

                auditTv.text = label

                // Only refused rows get the refused background; every other status, unknown codes
                // included, uses the normal one.
                if (data.processStatus == ApprovalResult.REFUSED.code) {
                    auditTv.setBackgroundResource(ColorRes.auditRefusedBg)
                } else {
                    auditTv.setBackgroundResource(ColorRes.auditBg)
                }

            }

        }

    }

}

/*
 * Shows a fixed list of borrow records as a vertical timeline in a RecyclerView. The constructor
 * copies the given list once, onCreateViewHolder inflates the record layout, and onBindViewHolder
 * passes each position and record to BorrowViewHolder.bind. bind reads the record's borrowStatus
 * text to pick both icons and to decide whether the use and return times appear, and reads the
 * position to hide the connecting line above the first row and below the last. A listener set
 * through setListener gets the record when a row's renew button is tapped; it is looked up at
 * click time, so it may be set after rows are bound.
 */
package com.brireno.modulebusiness.archives.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebusiness.archives.net.data.BorrowData
import com.brireno.modulebusiness.R

class BorrowListAdapter(private val context: Context, list: List<BorrowData>) :
    RecyclerView.Adapter<BorrowListAdapter.BorrowViewHolder>() {

    /**
     * The adapter's own copy of the records, filled once in init; later changes to the caller's
     * list are not seen.
     */
    private val data = arrayListOf<BorrowData>()

    /**
     * Stays null until setListener is called, and the safe call at click time drops taps made
     * before that.
     */
    private var listener: OnBorrowClickListener? = null

    init {
        data.addAll(list)
    }

    override fun onBindViewHolder(holder: BorrowViewHolder, position: Int) {
        holder.bind(position, data[position])
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BorrowViewHolder {
        val convertView =
            LayoutInflater.from(context).inflate(R.layout.item_borrow_record, parent, false)
        return BorrowViewHolder(convertView)
    }

    fun setListener(listener: OnBorrowClickListener) {
        this.listener = listener
    }

    /**
     * Callback for the renew button, which receives the same BorrowData instance the row was bound
     * with.
     */
    interface OnBorrowClickListener {

        fun onBorrowClick(data: BorrowData)

    }

    inner class BorrowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val stateIcon: ImageView = itemView.findViewById(R.id.stateIv)

        private val timeLayout: LinearLayout = itemView.findViewById(R.id.timeLl)

        private val actualTimeText: TextView = itemView.findViewById(R.id.actualTimeTv)

        private val statusIcon: ImageView = itemView.findViewById(R.id.statusIv)

        private val borrowTypeText: TextView = itemView.findViewById(R.id.borrowTypeTv)

        private val dayText: TextView = itemView.findViewById(R.id.dayTv)

        private val countText: TextView = itemView.findViewById(R.id.countTv)

        private val useDateText: TextView = itemView.findViewById(R.id.useDateTv)

        private val reasonText: TextView = itemView.findViewById(R.id.reasonTv)

        private val bottomLine: View = itemView.findViewById(R.id.lineBottom)

        private val topLine: View = itemView.findViewById(R.id.lineTop)

        private val timeTitleText: TextView = itemView.findViewById(R.id.timeTitleTv)

        private val typeTitleText: TextView = itemView.findViewById(R.id.typeTitleTv)

        private val renewButton: Button = itemView.findViewById(R.id.renewBt)


        /**
         * Fills every view of one row from one record; position is used only for the timeline
         * lines.
         */
        @SuppressLint("CutPasteId")
        fun bind(position: Int, data: BorrowData) {


            // With three records, row 0 hides the top line, row 1 shows both lines and row 2 hides
            // the bottom line; a single record hides both lines.
            topLine.visibility = if (position != 0) View.VISIBLE else View.GONE

            bottomLine.visibility = if (position != this@BorrowListAdapter.data.size - 1) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // The left state icon tells apart only the failure and under-review statuses; every
            // other status, including unknown text, gets the normal icon.
            when (data.borrowStatus) {
                "借阅失败" -> stateIcon.setImageResource(R.drawable.ic_borrow_state_fail)
                "借阅审核中" -> stateIcon.setImageResource(R.drawable.ic_borrow_state_review)
                else -> stateIcon.setImageResource(R.drawable.ic_borrow_state_normal)
            }

            //借阅状态
            val statusDrawable = when (data.borrowStatus) {
                "借阅中" -> R.drawable.ic_borrow_status_borrowing
                "借阅失败" -> R.drawable.ic_borrow_status_fail
                "借阅审核中" -> R.drawable.ic_borrow_status_review
                "已超期" -> R.drawable.ic_borrow_status_overdue
                "待领用" -> R.drawable.ic_borrow_status_to_collect
                "已续借" -> R.drawable.ic_borrow_status_renewed
                "已归还" -> R.drawable.ic_borrow_status_returned
                else -> -1
            }
            statusIcon.setImageResource(statusDrawable)


            //借阅方式
            if (!data.brrows.isNullOrEmpty() && !data.brrowe.isNullOrEmpty()) {
                typeTitleText.text = "借阅方式（混合）"
                borrowTypeText.text = "${data.brrowe},${data.brrows}"
            } else {
                if (!data.brrowe.isNullOrEmpty()) {
                    borrowTypeText.text = data.brrowe
                    typeTitleText.text = "借阅方式（电子）"
                } else if (!data.brrows.isNullOrEmpty()) {
                    borrowTypeText.text = data.brrows
                    typeTitleText.text = "借阅方式（实物）"
                }
            }

            //预计时间
            dayText.text = data.brrowDay ?: "--"
            // Missing day count and reason show the dash placeholder.
            reasonText.text = data.brrowReason ?: "--"

            //使用时间
            useDateText.text =
                if (data.borrowStatus == "借阅审核中" || data.borrowStatus == "借阅失败" || data.borrowStatus == "待领用") {
                    "--"
                } else {
                    // For failure, under review and awaiting collection, the start time shows
                    // dashes; any other status has its startUseTime string reformatted by
                    // TimeFomateUtils.stringToString.
                    TimeFomateUtils.stringToString(data.startUseTime)
                }

            //实际时间
            actualTimeText.text =
                if (data.borrowStatus == "借阅审核中" || data.borrowStatus == "借阅失败" || data.borrowStatus == "待领用") {
                    "--"
                } else {
                    // The same three statuses blank the return time; all others reformat
                    // returnTime.
                    TimeFomateUtils.stringToString(data.returnTime)
                }

            //按钮
            renewButton.visibility = if (data.showButton) View.VISIBLE else View.GONE
            // The button text depends on parentBorrowId: a record with a non-empty parent id is
            // offered a repeat renewal, otherwise a first renewal.
            if (data.showButton) {
                renewButton.text = if (!data.parentBorrowId.isNullOrEmpty()) {
                    "再次续借"
                } else {
                    "续借"
                }

                // The lambda captures this row's record, so the callback receives the item that
                // was bound here.
                renewButton.setOnClickListenerWithTrigger {
                    listener?.onBorrowClick(data)
                }

            }

            // A null borrow count shows the dash placeholder.
            countText.text = data.brrowNum ?: "--"

        }

    }
}

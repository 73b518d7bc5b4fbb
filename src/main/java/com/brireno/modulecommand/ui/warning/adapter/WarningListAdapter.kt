/*
 * Shows a paged list of warnings of one type in a RecyclerView, with a text view that replaces the
 * list when nothing is found. The adapter builds each page request from the current type, and
 * after every load it toggles the two views, sorts the rows by status and redraws them. Each row
 * shows a group header above the first row with status 2 that follows a row of another status.
 * Tapping a row opens the detail screen for that row's task id.
 */
package com.brireno.modulecommand.ui.warning.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brireno.modulebase.base.BaseListAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.CommandDataManager
import com.brireno.modulecommand.net.data.warning.WarningBean
import com.brireno.modulecommand.ui.warning.WarningDetailActivity

import io.reactivex.Observable

import java.util.Comparator

/**
 * 预警列表适配器
 */
class WarningListAdapter(
    context: Context,
    recycleView: RecyclerView,
    emptyTv: TextView
) : BaseListAdapter<WarningBean, WarningListAdapter.ViewHolder>(context, false) {

    private var recyclerView: RecyclerView = recycleView
    private var emptyView: TextView = emptyTv
    /**
     * Type sent with every page request; "0" until filterByType sets another.
     */
    private var warningType: String = "0"

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.init(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(R.layout.item_warning, parent, false)
        return ViewHolder(view)
    }

    /**
     * The type is stored before refresh, so the reload's requests already use it.
     */
    fun filterByType(type: String) {
        this.warningType = type
        refresh(null)
    }

    /**
     * Builds the request for a given page from the current warningType.
     */
    override fun getObservable(page: Int): Observable<ResponseModel<ResponseModelPage<WarningBean>>> {
        return CommandDataManager.instance(mContext).getWarningList(warningType, page)
    }

    override fun loadComplete(isPullRefresh: Boolean) {
        super.loadComplete(isPullRefresh)
        // An empty result hides the list and shows the empty text; any other count does the
        // reverse.
        recyclerView.visibility = if (mTotalCount == 0) View.GONE else View.VISIBLE
        emptyView.visibility = if (mTotalCount == 0) View.VISIBLE else View.GONE
        // Sorting happens after the base load completes, so newly loaded rows are included, and
        // before the redraw so rows show in sorted order. Statuses [2,0,2,1] become [0,1,2,2].
        if (mDatas.size > 1) {
            mDatas.sortWith(StatusComparator())
        }
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleTv: TextView = itemView.findViewById(R.id.titleTv)
        private val dateTv: TextView = itemView.findViewById(R.id.dateTv)
        private val statusIcon: ImageView = itemView.findViewById(R.id.statusIv)
        private val headerLayout: View = itemView.findViewById(R.id.headerLt)

        init {
            itemView.setOnClickListenerWithTrigger {
                // Reads adapterPosition at click time, not the bound position, because holders are
                // reused for other rows.
                WarningDetailActivity.start(mContext, mDatas[adapterPosition].taskId)
            }
        }

        fun init(position: Int) {
            val bean = mDatas[position]
            // 状态为2的第一项上方显示分组标题
            val top = if (position > 0) {
                val bean1 = mDatas[position - 1]
                bean.status == 2 && bean1.status != 2
            } else {
                bean.status == 2
            }
            if (top) {
                headerLayout.visibility = View.VISIBLE
            } else {
                headerLayout.visibility = View.GONE
            }

            val name = bean.name
            // A 20-character name shows its first 14 characters followed by "..."; names of 14 or
            // fewer are shown whole.
            if (name.length > 14) {
                titleTv.text = name.subSequence(0, 14).toString() + "..."
            } else {
                titleTv.text = name
            }
            dateTv.text = TimeFomateUtils.formatTime(bean.createDate)
            if (bean.status == 2) {
                statusIcon.setBackgroundResource(R.drawable.ic_warning_handled)
            } else {
                statusIcon.setBackgroundResource(R.drawable.ic_warning_pending)
            }
        }
    }

    private class StatusComparator : Comparator<WarningBean> {
        override fun compare(first: WarningBean, second: WarningBean): Int {
            // Ascending by status, with a stable sort keeping server order within each status.
            return compareValues(first.status, second.status)
        }
    }
}

/*
 * Base RecyclerView adapter that shows a single empty-state row when its list is empty and one row
 * per item otherwise, with subclasses supplying the row layout and the binding. getItemCount,
 * getItemViewType and onCreateViewHolder all decide by whether mDatas is empty. An empty list
 * therefore yields one EmptyHolder inflated from the shared empty layout. A non-empty list yields
 * ContentHolders that pass each position and item to initContent. The update methods change mDatas
 * and then notify RecyclerView, and the stored listener is read only when the empty row's icon is
 * clicked.
 */
package com.brireno.modulebase.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.brireno.modulebase.R
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger

abstract class BaseRecycleAdapter<T>(context: Context, list: List<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks for item and empty-state clicks; within this class only emptyClick is called, from
     * the empty row's icon.
     */
    interface OnItemListener<T> {
        fun onItemClick(position: Int, item: T)
        fun emptyClick()
    }

    /**
     * No-op implementation, so callers override only the callback they need.
     */
    open class ItemListener<T> : OnItemListener<T> {
        override fun onItemClick(position: Int, item: T) {
        }

        override fun emptyClick() {
        }
    }

    companion object {
        /**
         * View types from getItemViewType; onCreateViewHolder inflates the empty layout only for
         * EMPTY_LAYOUT and the subclass layout for any other type.
         */
        const val EMPTY_LAYOUT = 0
        const val CONTENT_LAYOUT = 1
    }

    protected var listener: ItemListener<T>? = null
    protected var mContext: Context
    /**
     * The adapter's own list, filled by copying entries in, so later structural changes to the
     * caller's list do not reach it.
     */
    protected val mDatas: MutableList<T> = mutableListOf()

    init {
        mContext = context
        mDatas.addAll(list)
    }

    override fun getItemCount(): Int {
        // An empty list still reports one row so the empty state can be shown; for example, 0
        // items gives 1 row and 3 items give 3 rows.
        if (mDatas.isEmpty()) return 1
        return mDatas.size
    }

    abstract fun getLayoutId(): Int

    abstract fun initContent(view: View, position: Int, item: T)

    fun setListener1(listener: ItemListener<T>) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on emptiness, not on position, so all rows share one type at any
        // given time.
        return if (mDatas.isNotEmpty()) CONTENT_LAYOUT else EMPTY_LAYOUT
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseRecycleAdapter<*>.ContentHolder) {
            holder.init(position)
        } else if (holder is BaseRecycleAdapter<*>.EmptyHolder) {
            holder.initEmpty()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 加载布局文件
        return if (viewType == EMPTY_LAYOUT) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.common_item_empty, parent, false)
            EmptyHolder(view)
        } else {
            val view = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false)
            ContentHolder(view)
        }
    }

    /**
     * 刷新列表数据 默认清除原数据
     */
    fun upDateList(list: List<T>?, clear: Boolean = true) {
        // With clear set to false, the new items are appended. A null or empty list changes
        // nothing beyond the optional clear, and the whole list is redrawn either way.
        if (clear) {
            this.mDatas.clear()
        }
        list?.let {
            if (it.isNotEmpty()) {
                this.mDatas.addAll(it)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 添加数据
     */
    fun addData(list: List<T>?) {
        val size = mDatas.size
        list?.let {
            if (it.isNotEmpty()) {
                this.mDatas.addAll(it)
                // If the list was empty, position 0 held the empty row, so a full refresh replaces
                // it. Otherwise the items are announced as inserted after the old ones; for
                // example, size 5 plus 3 new items gives an inserted range starting at 5 with
                // count 3.
                if (size == 0) notifyDataSetChanged() else notifyItemRangeInserted(size, it.size)
            }
        }
    }

    /**
     * 删除数据根据下标
     */
    fun removeData(postion: Int, data: T) {
        mDatas.remove(data)
        // The item is removed by value (the first equal element), while the notification uses the
        // given position. Emptying the list triggers a full refresh so the empty row appears.
        if (mDatas.isEmpty()) notifyDataSetChanged() else notifyItemRangeRemoved(postion, 1)
    }

    /**
     * 删除数据根据对象
     */
    fun removeData(data: T) {
        notifyDataSetChanged()
        mDatas.remove(data)
    }

    /**
     * 删除数据根据列表
     */
    fun removeDatas(datas: ArrayList<T>) {
        notifyDataSetChanged()
        mDatas.removeAll(datas)
    }

    /**
     * 正常状态视图持有者
     */
    inner class ContentHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun init(position: Int) {
            // The position indexes mDatas directly; ContentHolders are created only while the list
            // is non-empty.
            initContent(view, position, mDatas[position])
        }
    }

    /**
     * 空状态视图持有者
     */
    inner class EmptyHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val iconIv: ImageView = view.findViewById(R.id.iconIv)

        fun initEmpty() {
            // The listener is read at click time, so setting it after binding still takes effect.
            iconIv.setOnClickListenerWithTrigger {
                listener?.emptyClick()
            }
        }

    }
}

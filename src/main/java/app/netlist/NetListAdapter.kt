/*
 * Shows NetData rows in a RecyclerView, followed by one extra row. That row is a trailing add row,
 * or an empty placeholder when there is no data. getItemViewType picks the row kind from the list
 * size and position, and onCreateViewHolder inflates the matching layout. The inner holders bind
 * the data and forward clicks to a single OnNetActionListener. The holders share the adapter's
 * items list and its selected field, so toggling a row's switch enables that row, turns the
 * previously selected row off and reports both to the listener. insertItem and removeItem also
 * rebind the extra row when the list changes between empty and non-empty, because its view type
 * depends on that.
 */
package app.netlist

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.albenex.netc.room.NetData
import com.brireno.oneapp.R

/**
 *  RecyclerView适配器, 包含多种item类型, 用来显示网络数据列表,
 * 其包含每一项的点击事件, 通过一个操作接口回调处理对应逻辑
 */
class NetListAdapter(private val context: Context, list: List<NetData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter's own list, filled from the constructor list; row indices change only through
     * the insert, remove and update calls here.
     */
    private val items = mutableListOf<NetData>()

    /**
     * The only receiver for click callbacks; while it is null, clicks do nothing because every
     * call goes through a safe call.
     */
    private var listener: OnNetActionListener? = null

    // 缺省item文本
    private var emptyText: String? = null

    // 缺省item图片
    private var emptyIconRes: Int? = null

    // 当前选中的item数据
    private var selected: NetData? = null

    init {
        items.addAll(list)
    }

    fun insertItem(data: NetData) {
        items.add(0, data)
        notifyItemRangeInserted(0, 1)
        // When the list goes from empty to one item, the old placeholder row is shifted to
        // position 1; rebinding it makes getItemViewType report the add row there instead.
        if (items.size == 1) notifyItemChanged(1)
    }

    fun removeItem(data: NetData) {
        // Matches by equals, so data that is not in the list is ignored.
        val index = items.indexOf(data)
        if (index < 0) return
        items.removeAt(index)
        notifyItemRangeRemoved(index, 1)
        // With the last item gone, the trailing add row moves to position 0, and rebinding it
        // turns it into the empty placeholder.
        if (items.isEmpty()) notifyItemChanged(0)
    }

    /**
     * position must be a current data index, otherwise the list assignment throws.
     */
    fun updateItem(position: Int, data: NetData) {
        items[position] = data
        notifyItemRangeChanged(position, 1)
    }

    fun setListener(listener: OnNetActionListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // 缺省item
            1 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_empty, parent, false)
                EmptyViewHolder(view)
            }
            // 添加item
            3 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_add, parent, false)
                AddViewHolder(view)
            }
            // 数据item
            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_net, parent, false)
                NetViewHolder(view)
            }
        }
    }

    /**
     * Example with three items: the count is 4, positions 1 and 2 give 2, position 3 gives the add
     * row 3, and position 0 falls through to 4, which onCreateViewHolder also inflates as a data
     * row. With no items the only position, 0, gives 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            items.size == 0 -> 1 // 缺省item
            position in 1 until items.size -> 2 // 数据item
            position == items.size -> 3 // 末尾添加
            else -> 4 // 其他位置, 按数据item处理
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EmptyViewHolder -> holder.bind(emptyIconRes, emptyText)
            is NetViewHolder -> {
                holder.bind(position, items[position])
            }
            is AddViewHolder -> holder.bind()
        }
    }

    /**
     *   item总数, 由于要显示add item, 所以数据长度加一
     */
    override fun getItemCount(): Int {
        return items.size + 1
    }

    /**
     *   数据item, 显示数据内容名称和url
     */
    inner class NetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView = view.findViewById<TextView>(R.id.netNameTv)
        private val urlView = view.findViewById<TextView>(R.id.urlTv)
        private val itemLayout = view.findViewById<ConstraintLayout>(R.id.netCl)
        private val checkSwitch = view.findViewById<SwitchCompat>(R.id.checkSv)

        /**
         *  绑定数据, 并设置选中状态和点击事件
         */
        @SuppressLint("SetTextI18n")
        fun bind(position: Int, data: NetData) {
            data.apply {
                // The enabled row seen during binding becomes the current selection, so selectItem
                // can later find it and switch it off.
                if (enabled) {
                    selected = data
                    checkSwitch.isChecked = true
                } else checkSwitch.isChecked = false
                checkSwitch.setOnCheckedChangeListener(null)
                checkSwitch.setOnClickListener { selectItem(data) }
            }
            nameView.text = if (data.name.isNullOrEmpty()) {
                "${data.httpType}${data.url}/"
            } else data.name
            urlView.text = "${data.httpType}${data.url}/"
            // adapterPosition is read at click time for both the click and the long click.
            itemLayout.setOnClickListener {
                listener?.onItemClick(adapterPosition, data)
            }
            itemLayout.setOnLongClickListener {
                listener?.onItemLongClick(adapterPosition, data)
                true
            }
        }

        /**
         *   将选中的item设置为使用状态, 恢复原本选中的item为关闭状态, 并调用listener的回调
         * onItemSelected方法接收三个值，adapterPosition代表当前选中的position
         * data代表当前选中的数据，selected代表之前选中的数据
         */
        private fun selectItem(data: NetData) {
            data.enabled = true
            // Index of the previous selection, taken before it changes; -1 when nothing was
            // selected or it is no longer in items.
            val u = items.indexOf(selected)
            selected?.enabled = false
            // Rebinds the previous row so its switch shows the cleared enabled flag.
            notifyItemChanged(u)
            // Called before selected is reassigned, so the listener receives the old selection as
            // previous.
            listener?.onItemSelected(adapterPosition, data, selected)
            selected = data
        }
    }

    /**
     *   缺省item, 显示特定引导, 点击后第一次添加
     */
    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val emptyTextView = view.findViewById<TextView>(R.id.emptyTv)
        private val emptyImage = view.findViewById<ImageView>(R.id.emptyIv)
        private val addButton = view.findViewById<Button>(R.id.addBt)

        /**
         *  可以通过设置特定的影像或文字来自定义缺省item
         */
        fun bind(iconRes: Int?, text: String?) {
            // A null icon or empty text keeps whatever the item_empty layout already shows.
            if (iconRes != null) {
                emptyImage.setImageResource(iconRes)
            }
            if (!text.isNullOrEmpty()) {
                emptyTextView.text = text
            }
            addButton.setOnClickListener {
                listener?.onAddClick()
            }
        }
    }

    /**
     *   尾部添加item, 点击后调用添加回调
     */
    inner class AddViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val addTextView = view.findViewById<TextView>(R.id.addTv)

        fun bind() {
            // Only the text view reacts to clicks, not the whole row.
            addTextView.setOnClickListener {
                listener?.onAddClick()
            }
        }
    }

    /**
     *   列表项被点击, 长按, 添加的操作回调
     */
    interface OnNetActionListener {
        /**
         *   当点击item时调用,会返回当前的位置和点击的item数据
         */
        fun onItemClick(position: Int, data: NetData)

        /**
         *   当在item上长时间按下调用, 原理和点击函数相同
         */
        fun onItemLongClick(position: Int, data: NetData)

        /**
         *   item的开关被点击时调用, 返回当前position, 当前数据, 以及上一次选中数据
         */
        fun onItemSelected(position: Int, data: NetData, previous: NetData?)

        /**
         *   添加选项被点击, 无数据
         */
        fun onAddClick()
    }
}

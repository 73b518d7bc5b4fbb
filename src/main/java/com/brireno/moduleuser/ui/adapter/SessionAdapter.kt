/*
 * Shows message sessions as swipeable rows with a title, time label, last message, unread badge
 * and module icon. setData replaces the list. The adapter keeps one SwipeLayout reference shared
 * by all holders to remember which row was swiped open. Holders set it from their swipe listener
 * and read or clear it on content taps, so a tap first closes an open row before it can open a
 * session. The top button moves a session to the front and stores the whole list as JSON in
 * SharePreHelper. A plain content tap opens MessageListActivity for the session.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.google.gson.Gson
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.view.BadgeView
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.bean.SessionInfo
import app.user.enums.MessageType
import com.brireno.moduleuser.ui.activity.message.MessageListActivity

class SessionAdapter(private val context: Context) :
    RcyclerViewAdapter<SessionAdapter.SessionViewHolder>() {

    /**
     * List order is both the display order and the order saved when a session is moved to the top.
     */
    private val sessions = ArrayList<SessionInfo>()

    /**
     * Adapter-wide record of one row's SwipeLayout. Each holder has its own private field with the
     * same name, so the code uses this@SessionAdapter and this@SessionViewHolder to tell them
     * apart.
     */
    private var swipeLayout: SwipeLayout? = null

    override fun getItemCount(): Int {
        return sessions.size
    }

    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {
        holder.bind(sessions[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.user_item_session, parent, false)
        return SessionViewHolder(itemView)
    }

    /**
     * The list is replaced wholesale; the recorded SwipeLayout is left as it is.
     */
    fun setData(sessionInfos: List<SessionInfo>) {
        sessions.clear()
        sessions.addAll(sessionInfos)
        notifyDataSetChanged()
    }

    inner class SessionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val swipeLayout: SwipeLayout = itemView.findViewById(R.id.swipe_layout)
        private val contentView: View = itemView.findViewById(R.id.content_layout)
        private val topButton: TextView = itemView.findViewById(R.id.top_tv)

        private val iconView: ImageView = itemView.findViewById(R.id.icon_iv)
        private val titleView: TextView = itemView.findViewById(R.id.title_tv)
        private val messageView: TextView = itemView.findViewById(R.id.message_tv)
        private val timeView: TextView = itemView.findViewById(R.id.time_tv)
        private val badgeView: BadgeView = itemView.findViewById(R.id.badge_view)
        /**
         * Set in bind. The listeners created once in init read it, so they act on whichever
         * session the holder currently shows.
         */
        private var session: SessionInfo? = null
        /**
         * This is true after onOpen and false after onClose for this row's own layout.
         */
        private var open = false

        init {
            // The listener is registered once per holder in init, not in bind, so rebinding a
            // recycled holder does not add listeners.
            swipeLayout.addSwipeListener(object : SimpleSwipeListener() {
                override fun onOpen(layout: SwipeLayout?) {
                    super.onOpen(layout)
                    open = true
                    // When a different row fires onOpen, close() is called on the recorded row. This row
                    // becomes the recorded one only after 100 ms, so a content tap inside that
                    // window still sees the old record.
                    if (this@SessionAdapter.swipeLayout != this@SessionViewHolder.swipeLayout) {
                        this@SessionAdapter.swipeLayout?.close()
                        this@SessionViewHolder.swipeLayout.postDelayed({
                            this@SessionAdapter.swipeLayout =
                                this@SessionViewHolder.swipeLayout
                        }, 100)
                    }
                }

                override fun onClose(layout: SwipeLayout?) {
                    super.onClose(layout)
                    // Closing a row clears only its own flag. The adapter record keeps pointing at
                    // it until a content tap clears it or another row replaces it.
                    open = false
                }
            })
            topButton.setOnClickListenerWithTrigger {
                session?.let {
                    // realIndex is the position before the move. For example, a session at index 3
                    // is removed and inserted at 0, and notifyItemMoved(3, 0) moves that row to
                    // the top without rebinding the others.
                    val realIndex = sessions.indexOf(it)
                    // The swipe is closed before the row moves, so it arrives at the top showing
                    // its content.
                    swipeLayout.close()
                    sessions.remove(it)
                    sessions.add(0, it)
                    this@SessionAdapter.notifyItemMoved(realIndex, 0)
                    // The whole reordered list is serialized, so the saved order matches what is
                    // on screen after the move.
                    val data = Gson().toJson(sessions)
                    SharePreHelper.getInstance()
                        .setTextData("_message_category4", data)
                }
            }
            contentView.setOnClickListenerWithTrigger {
                // If a row is recorded, the tap only calls close() on it and clears the record. If
                // this row's own open flag is set, the tap calls close() and stops. Only otherwise
                // does it open the message list.
                if (this@SessionAdapter.swipeLayout != null) {
                    this@SessionAdapter.swipeLayout?.close()
                    this@SessionAdapter.swipeLayout = null
                } else {
                    if (open) {
                        swipeLayout.close()
                        return@setOnClickListenerWithTrigger
                    }
                    // The app name is passed as its string form together with the module name.
                    session?.let {
                        MessageListActivity.start(
                            this@SessionAdapter.context,
                            it.appName.toString(),
                            it.moduleName
                        )
                    }
                }
            }
        }

        fun bind(sessionInfo: SessionInfo) {
            session = sessionInfo
            titleView.text = sessionInfo.title
            timeView.text = TimeFomateUtils.getTimeLabel(sessionInfo.date)
            // A session with an empty message shows fixed placeholder text instead of a blank
            // line.
            if (sessionInfo.message.isEmpty()) {
                messageView.text = "暂无消息"
            } else {
                messageView.text = sessionInfo.message
            }
            if (sessionInfo.notRead > 0) {
                // Counts above 99 are capped in the label. For example, 150 shows "99+" and 7
                // shows "7". INVISIBLE keeps the badge's space in the layout.
                badgeView.text = (if (sessionInfo.notRead > 99) "99+" else sessionInfo.notRead).toString()
                badgeView.visibility = View.VISIBLE
            } else {
                badgeView.visibility = View.INVISIBLE
            }
            val moduleName: String = sessionInfo.moduleName
            // The module name is compared with each MessageType module in turn, and the first
            // equal one picks the drawable. An unmatched name sets no image.
            if (moduleName == MessageType.Alert.module) {
                iconView.setImageResource(R.drawable.ic_message_alert)
            } else if (moduleName == MessageType.Task.module) {
                iconView.setImageResource(R.drawable.ic_message_task)
            } else if (moduleName == MessageType.BPM.module) {
                iconView.setImageResource(R.drawable.ic_message_bpm)
            } else if (moduleName == MessageType.INVEST.module) {
                iconView.setImageResource(R.drawable.ic_message_invest)
            } else if (moduleName == MessageType.FEEDBACK.module) {
                iconView.setImageResource(R.drawable.ic_message_feedback)
            } else if (moduleName == MessageType.SYSTEM.module) {
                iconView.setImageResource(R.drawable.ic_message_system)
            } else if (moduleName == MessageType.TRAVEL.module) {
                iconView.setImageResource(R.drawable.ic_message_travel)
            } else if (moduleName == MessageType.WARNING.module) {
                iconView.setImageResource(R.drawable.ic_message_warning)
            }
        }
    }
}

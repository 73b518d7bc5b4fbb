/*
 * Builds a notice panel in code: it inflates the notice layout into itself, opens
 * MessageListActivity with two empty strings when the panel is tapped, and adds one message item
 * into the panel's notice_container. getCachedView looks views up by id and keeps them in a lazily
 * created map.
 */
package com.brireno.moduleuser.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.moduleuser.ui.activity.message.MessageListActivity
import java.util.HashMap

class MessageNoticeLayout : LinearLayout {

    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context) : super(context) {
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setupViews()
    }

    private fun setupViews() {
        val notice = LayoutInflater.from(context).inflate(LayoutRes.layout_message_notice, this, false)
        notice.setOnClickListener {
            MessageListActivity.start(context, "", "")
        }

        this.addView(notice)

        // notice_container is searched for under this layout, so the panel must be added first,
        // and that view must be a LinearLayout for the cast.
        val container =
            LayoutInflater.from(context!!).inflate(LayoutRes.item_message_notice, null)

        (getCachedView(ViewIds.notice_container) as LinearLayout).addView(container)
    }

    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        if (viewCache!![id] == null) {
            viewCache!![id] = findViewById(id)
        }
        return viewCache!![id]
    }
}

/*
 * Extends RecyclerView with a list field mDatas that starts empty, routing every constructor
 * through initView so setup placed there runs whichever constructor inflation uses.
 */
package com.brireno.moduleuser.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList

class MessageSessionView : RecyclerView {
    private var mDatas = ArrayList<Any>()

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {

    }

}

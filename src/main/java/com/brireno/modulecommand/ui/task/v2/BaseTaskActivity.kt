/*
 * Gives task screens a helper that makes one view show or hide another on each click.
 */
package com.brireno.modulecommand.ui.task.v2

import android.view.View
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.L

abstract class BaseTaskActivity : BaseActivity() {
    /**
     * 绑定View  item1 item2 展开事件
     */
    fun extendLayout(item1: View, item2: View) {
        // The open state lives in item1's tag and starts false, so the first click always shows
        // item2, whatever its starting visibility.
        item1.tag = false
        item1.setOnClickListenerWithTrigger {
            try {
                // If something else sets a non-Boolean tag, the cast throws; the error is logged
                // and visibility stays as it was.
                val tag = it.tag as Boolean
                it.tag = !tag
                if (!tag) {
                    item2.visibility = View.VISIBLE
                } else {
                    item2.visibility = View.GONE
                }
            }catch (e: Exception){
                L.e("请设置item1的tag 必须为boolean")
            }
        }
    }
}

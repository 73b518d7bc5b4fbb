/*
 * Shows a scrolling options picker from the pickerview library inside a caller-supplied layout,
 * with one, two or three columns. Callers fill a Builder with column data, a selection listener, a
 * layout id and an optional title, and create() copies these into a new PickUtils. showPick() then
 * builds the library picker, wires the layout's confirm, cancel and title views, loads the columns
 * and shows it. The layout must contain views with ids confirmTv and cancelTv, and titleTv when a
 * non-empty title is set.
 */
package com.brireno.modulebase.utils

import android.content.Context
import android.view.View
import android.widget.TextView
import com.brireno.modulebase.R
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger

/**
 * 类 名 称: PickUtils
 * 功能描述:  弹出选择工具类
 */
class PickUtils constructor(context: Context) {
    /**
     * Public, so the title can still be changed after create() and before showPick().
     */
    var titleStr: String? = null                            //自定义布局标题
    private var optionsItems: List<Any>? = null                   //第一列数据
    private var optionsItems2: List<List<Any>>? = null            //第二列数据
    private var optionsItems3: List<List<List<Any>>>? = null      //第三列数据
    private var listener: com.bigkoo.pickerview.listener.OnOptionsSelectListener? = null                       //滚轮控件监听
    private var resourceId: Int? = null                           //自定义布局ID
    private var mContext: Context? = context

    fun showPick() {
        // Without a layout id, showPick returns and nothing is built or shown.
        resourceId ?: return                                                                //自定义布局未配置直接返回
        // Declared before the build call so the click lambdas below can capture it. They only run
        // on a tap, after the assignment has finished.
        var pick: com.bigkoo.pickerview.view.OptionsPickerView<Any>? = null                                 //滚轮对象
        pick = com.bigkoo.pickerview.builder.OptionsPickerBuilder(mContext, listener).setLayoutRes(resourceId!!,
            object : com.bigkoo.pickerview.listener.CustomListener {                                                                                        //获取插叙对象布局
                override fun customLayout(v: View) {
                    val confirmTv = v.findViewById<TextView>(R.id.confirmTv)                                       //确认按钮
                    val cancelTv = v.findViewById<TextView>(R.id.cancelTv)                                         //取消按钮

                    // A null or empty title leaves titleTv untouched, and the layout's own text
                    // stays.
                    titleStr?.let {
                        if (it.isNotEmpty()) {                                                                          //存在标题
                            val titleTv = v.findViewById<TextView>(R.id.titleTv)                                    //标题
                            titleTv.text = titleStr
                        }
                    }
                    // returnData passes the current selection to the listener given to the
                    // builder. The picker is then dismissed.
                    confirmTv.setOnClickListenerWithTrigger { pick?.returnData(); pick?.dismiss() }                              //点击确认按钮
                    cancelTv.setOnClickListenerWithTrigger { pick?.dismiss() }                                          //点击取消按钮
                }
            }).build()                                                                                                      //构建对象

        //添加数据
        if (optionsItems != null && optionsItems2 != null && optionsItems3 != null) {            //第一列和第二列和第三列
            pick?.setPicker(optionsItems, optionsItems2, optionsItems3)
        } else if (optionsItems2 != null && optionsItems != null) {                               //第一列和第二列
            pick?.setPicker(optionsItems, optionsItems2)
        } else if (optionsItems != null) {                                                        //只有第一列数据
            pick?.setPicker(optionsItems)
        }

        //显示对象
        pick?.show()

    }


    /**
     * 建造者，设置滚轮数据
     */
    class Builder(var context: Context) {
        private var optionsItems: List<Any>? = null                   //第一列数据
        private var optionsItems2: List<List<Any>>? = null            //第二列数据
        private var optionsItems3: List<List<List<Any>>>? = null      //第三列数据
        private var listener: com.bigkoo.pickerview.listener.OnOptionsSelectListener? = null                       //滚轮控件监听
        private var pick: PickUtils? = null                           //滚轮对象
        private var resourceId: Int? = null                           //自定义布局id
        private var titleStr: String? = null                           //自定义布局标题


        /**
         * Each call makes a fresh PickUtils from the builder's current values. Values never set
         * stay null.
         */
        public fun create(): PickUtils {
            pick = PickUtils(context)
            pick?.optionsItems = optionsItems
            pick?.optionsItems2 = optionsItems2
            pick?.optionsItems3 = optionsItems3
            pick?.listener = listener
            pick?.resourceId = resourceId
            pick?.titleStr = titleStr
            return pick!!
        }

        fun setListener(listener: com.bigkoo.pickerview.listener.OnOptionsSelectListener): Builder {
            this.listener = listener
            return this
        }

        fun setOptionsItems(optionsItems: List<Any>): Builder {
            this.optionsItems = optionsItems
            return this
        }

        fun setOptionsItems2(optionsItems2: List<List<Any>>): Builder {
            this.optionsItems2 = optionsItems2
            return this
        }
        fun setOptionsItems3(optionsItems3: List<List<List<Any>>>): Builder {
            this.optionsItems3 = optionsItems3
            return this
        }

        /**
         * Required: without it, showPick on the created object does nothing.
         */
        fun setResourceId(id: Int): Builder {
            resourceId = id
            return this
        }

        fun setTitle(titleStr: String): Builder {
            this.titleStr = titleStr
            return this
        }

    }
}

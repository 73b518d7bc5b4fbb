/*
 * Abstract RecyclerView adapter base that only declares a typed item click callback for subclasses
 * and their users.
 */
package com.brireno.modulebase.base

import androidx.recyclerview.widget.RecyclerView

abstract class RcyclerViewAdapter<V : RecyclerView.ViewHolder> : RecyclerView.Adapter<V>() {

    interface OnItemClickListener<T> {
        /**
         * 点击事件
         *
         * @param position 下标
         * @param item     数据类
         */
        fun onItemClicked(position: Int, item: T)
    }
}

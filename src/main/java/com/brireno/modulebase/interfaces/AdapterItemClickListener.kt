package com.brireno.modulebase.interfaces

/**
 * T is the adapter's item type; the clicked item itself is passed.
 */
interface AdapterItemClickListener<T> {
    /**
     * 点击事件
     * @param items 当前item
     */
    fun onItemClick(items: T)
}

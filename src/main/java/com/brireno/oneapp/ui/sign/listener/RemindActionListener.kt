package com.brireno.oneapp.ui.sign.listener

/**
 *@param bean 回传当前点击对象
 *@desc 提醒操作监听
 */
interface RemindActionListener<in T> {
    fun onEditClicked(bean: T)
    fun onDeleteClicked(bean: T)
    /**
     * pos is the adapter position, used to revert the switch.
     */
    fun onStateChanged(data: T, enable: Boolean, pos: Int)
}

/*
 * Single-method listener that hands one selected string value to its receiver.
 */
package app.travel.callback

/**
 * 回调接口
 */
interface SelectionCallback {
    fun onSelected(value: String)
}

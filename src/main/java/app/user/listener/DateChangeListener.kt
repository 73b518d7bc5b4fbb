/*
 * Callback receiving a changed date as separate year, month and day values.
 */
package app.user.listener

interface DateChangeListener {
    fun onDayChange(year: Int, month: Int, day: Int)
}

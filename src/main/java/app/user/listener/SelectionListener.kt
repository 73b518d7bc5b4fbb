/*
 * Callbacks reporting a position's checked state in multi- or single-selection mode.
 */
package app.user.listener

interface SelectionListener {
    fun multi(position:Int,checked:Boolean)
    fun singular(position:Int,checked:Boolean)
}

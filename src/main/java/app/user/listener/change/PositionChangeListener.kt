/*
 * Callback reporting a move from an old position to a new one.
 */
package app.user.listener.change

interface PositionChangeListener {
    fun onChange(oldPosition: Int,newPosition: Int)
}

package app.user.listener

/**
 * An action on an item: the item and the action's code. Because of in T, a GenericListener<Any>
 * can be used as a GenericListener<String>.
 */
interface GenericListener<in T> {
    fun onclick(data: T, action: Int)
}

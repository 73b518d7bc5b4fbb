/*
 * Callbacks for adding an item and deleting the item at a position.
 */
package app.user.listener

interface ItemActionListener {
    fun onAddItemClick()
    fun onDeleteItemClick(position: Int)
}

/*
 * Callbacks for a picker: a selected position, and its dismissal.
 */
package app.user.listener

interface PickerListener {
    fun onSelect(position: Int)
    fun onDismiss();
}

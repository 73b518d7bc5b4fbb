/*
 * The host decides how the fragment is removed; the fragment passes itself as the argument.
 */
package com.brireno.modulebusiness.archives

import com.brireno.modulebusiness.archives.ui.borrowing.BorrowingFragment

/**
 * Implemented by the screen that pages through BorrowingFragments, so a fragment can ask to be
 * removed from it.
 */
interface FragmentListener {
    fun deleteFragment(fragment: BorrowingFragment)
}

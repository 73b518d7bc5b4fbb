/*
 * checkBorrow reads the signed-in user from UserHelper, shows three of its fields in
 * BorrowInfoDialog and runs the caller's block from the dialog's borrow listener. buildBorrowList
 * maps each CarDetailData, field by field, into a BorrowingData. prepare and toBorrowingList are
 * other names for these two methods.
 */
package com.brireno.modulebusiness.archives

import android.content.Context
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebusiness.archives.net.data.BorrowingData
import com.brireno.modulebusiness.archives.net.data.CarDetailData
import com.brireno.modulebusiness.dialog.BorrowInfoDialog

/**
 * Steps shared by the screens that start a borrowing: the borrower confirms the personal
 * statement in BorrowInfoDialog, and the chosen archives become BorrowingData items for the
 * borrowing form.
 */
class BorrowingHelper(private val context: Context) {

    /**
     * Shows the borrower's info with the personal statement; block runs once the user has ticked
     * the statement and confirmed.
     */
    fun checkBorrow(block: () -> Unit) {
        val user = UserHelper.getInstance()
        // linkedMapOf keeps insertion order, so the map holds name, organization and job in this
        // order.
        val info = linkedMapOf(
            "借阅人" to user.name,
            "所属单位" to user.organizationName,
            "岗位" to user.mainJob
        )
        BorrowInfoDialog.BorrowInfoBuilder(context)
            .setInfo(info)
            .setBorrowListener { block() }
            .build()
            .show()
    }

    fun prepare(block: () -> Unit) = checkBorrow(block)

    /**
     * New borrowings (no id, not a renewal) for the given archives.
     */
    fun buildBorrowList(list: List<CarDetailData>): ArrayList<BorrowingData> {
        val items = ArrayList<BorrowingData>()
        list.forEach {
            // A missing entitynum becomes 0 copies, and only an ifInbound equal to "1" marks the
            // archive as shelved; any other value, or null, leaves it unshelved.
            items.add(
                BorrowingData(
                    null,
                    it.sectId,
                    it.sectName,
                    it.archTableName,
                    it.archTypeId,
                    it.archTypeName,
                    it.archiveId,
                    it.name,
                    it.number,
                    it.entitynum ?: 0,
                    it.carrier,
                    isShelve = it.ifInbound == "1"
                )
            )
        }
        // The result keeps the order of the input list; an empty input gives an empty list.
        return items
    }

    fun toBorrowingList(list: List<CarDetailData>) = buildBorrowList(list)
}

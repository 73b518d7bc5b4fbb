/*
 * Shows archive records with a checkbox per row in three modes held in deleteMode and borrowMode;
 * initContent, selectAvailable and getSelectedItems all read these flags, and borrowMode wins when
 * both are set. In the normal mode the checkbox tracks ifCheck, and "实体" records that are not in
 * stock with a positive entitynum are locked. In delete and borrow mode the checkbox tracks
 * ifDelete. A tap only flips the drawn icon and reports the new state through OnItemCheckListener,
 * while selectAvailable and clearSelection write the flags for many rows and then refresh them.
 */
package com.brireno.modulebusiness.archives.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.brireno.modulebusiness.LayoutIds
import com.brireno.modulebusiness.ResDrawable
import com.brireno.modulebusiness.ViewIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.adapter.BaseRecycleAdapter
import com.brireno.modulebusiness.archives.net.data.CarDetailData

/**
 *
 * @desc 档案列表
 */
class CarArchiveAdapter(context: Context, list: List<CarDetailData>) :
    BaseRecycleAdapter<CarDetailData>(context, list) {

    private var deleteMode: Boolean = false
    private var borrowMode: Boolean = false

    private var checkListener: OnItemCheckListener? = null
    override fun getLayoutId(): Int {
        return LayoutIds.item_car_archive
    }

    //更新借阅车状态
    fun updateBorrowCar(position: Int, type: String, isBorrowCar: Boolean) {
        // Only type "search" writes the flag; any other type is ignored, and no row is refreshed
        // here.
        if (type == "search") {
            mDatas[position].isBorrowCar = isBorrowCar
        }
    }

    /**
     * Sets the current mode's flag to isSelected on every eligible record and returns those
     * records. Borrow mode takes records whose isBorrowCar is exactly false (null is skipped) and
     * whose number is non-empty. Delete mode takes every record. Normal mode skips locked "实体"
     * records and then requires a non-empty number. Example: carrier "实体", ifInbound "1",
     * entitynum 0 is skipped in normal mode but taken in delete mode.
     */
    fun selectAvailable(isSelected: Boolean): List<CarDetailData> {
        val items: MutableList<CarDetailData> = mutableListOf()
        for (item in mDatas) {
            if (borrowMode) {
                if (item.isBorrowCar == false && !item.number.isNullOrEmpty()) {
                    item.ifDelete = isSelected
                    items.add(item)
                }
            } else {
                if (deleteMode) {
                    item.ifDelete = isSelected
                    items.add(item)
                } else {
                    if (item.ifInbound != "1" || (item.entitynum ?: 0) <= 0) {
                        if (deleteMode == false && item.carrier == "实体") {
                            continue
                        }
                    }
                    if (!item.number.isNullOrEmpty()) {
                        item.ifCheck = isSelected
                        items.add(item)
                    }
                }
            }
        }
        // Rows are refreshed only when something matched. With nothing eligible, no flag is
        // written, a toast is shown and an empty list is returned.
        if (items.isNotEmpty()) {
            notifyItemRangeChanged(0, mDatas.size)
        } else {
            Toast.makeText(mContext, "没有可选择数据", Toast.LENGTH_SHORT).show()
        }
        return items
    }

    /**
     * Resets both flags on every record regardless of mode, then redraws all rows.
     */
    fun clearSelection() {
        for (data in mDatas) {
            data.ifDelete = false
            data.ifCheck = false
        }
        notifyItemRangeChanged(0, mDatas.size)
    }

    /**
     * Writes nothing and ignores ifCheck and ifDelete; it returns every record that is selectable
     * in the current mode.
     */
    fun getSelectedItems(): List<CarDetailData> {
        if (borrowMode) {
            // Here a null isBorrowCar counts as not in the borrow car, whereas selectAvailable
            // requires exactly false.
            return mDatas.filter { it.isBorrowCar != true && !it.number.isNullOrEmpty() }
        } else {
            if (deleteMode) {
                // Delete mode returns the backing list itself rather than a filtered copy.
                return mDatas
            }
            return mDatas.filter {
                ((it.carrier != "实体") || (it.ifInbound == "1" && (it.entitynum ?: 0) > 0)) && !it.number.isNullOrEmpty()
            }
        }
    }

    override fun initContent(view: View, position: Int, data: CarDetailData) {
        val checkIv = view.findViewById<ImageView>(ViewIds.checkIv)
        val contentRl = view.findViewById<RelativeLayout>(ViewIds.contentRl)
        val titleTv = view.findViewById<TextView>(ViewIds.titleTv)
        val companyTv = view.findViewById<TextView>(ViewIds.companyTv)
        val typeTv = view.findViewById<TextView>(ViewIds.typeTv)
        val typeTv2 = view.findViewById<TextView>(ViewIds.typeTv2)
        val countTv = view.findViewById<TextView>(ViewIds.countTv)
        val uncheckView = view.findViewById<View>(ViewIds.unCheckView)

        // The checkbox reflects ifDelete in borrow or delete mode and ifCheck in the normal mode.
        var isChecked = if (deleteMode || borrowMode) data.ifDelete else data.ifCheck
        checkIv.setImageResource(if (isChecked) ResDrawable.icon_checked else ResDrawable.icon_unchecked)

        // Locks the row only in the normal mode. A "实体" record whose ifInbound is not "1", or
        // whose entitynum is null, zero or negative, gets the overlay, has ifCheck cleared and
        // loses its checkbox click.
        if (!borrowMode && !deleteMode && (data.carrier == "实体" && (data.ifInbound != "1" || (data.entitynum
                ?: 0) <= 0))
        ) {
            uncheckView.visibility = View.VISIBLE
            data.ifCheck = false
            checkIv.setOnClickListener(null)
        } else {
            uncheckView.visibility = View.GONE
            // isChecked is captured by this listener, so repeated taps keep toggling it within one
            // binding. The record's flags are not written here; the listener receives the new
            // state instead.
            checkIv.setOnClickListenerWithTrigger {
                if (borrowMode && data.isBorrowCar == true) {
                    // 已加入借阅车了，不再允许选中
                    Toast.makeText(mContext, "该档案已经加入借阅车", Toast.LENGTH_SHORT).show()
                    return@setOnClickListenerWithTrigger
                }

                // The number check runs in the normal and borrow modes but not in pure delete
                // mode, where records without a number can still be ticked.
                if (!deleteMode || borrowMode) {
                    if (data.number.isNullOrEmpty()) {
                        // 档案数据有误的档案不能选中，点击提示数据有误
                        Toast.makeText(
                            mContext, if (borrowMode)
                                "该档案数据有误，无法加入借阅车，请联系系统管理员"
                            else
                                "该档案数据有误，无法发起借阅，请联系系统管理员", Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListenerWithTrigger
                    }
                }

                isChecked = !isChecked
                checkIv.setImageResource(if (isChecked) ResDrawable.icon_checked else ResDrawable.icon_unchecked)

                // deleteMode is passed as it stands, so in borrow mode the listener sees the
                // deleteMode value, not borrowMode.
                checkListener?.onCheckChanged(deleteMode, data, position, isChecked)
            }
        }

        contentRl.setOnClickListenerWithTrigger {
            listener?.onItemClick(position, data)
        }

        titleTv.text = data.name
        companyTv.text = data.sectName

        // The literal text "null" is treated like a missing value and hides the type label with
        // GONE.
        if (data.archTypeName.isNullOrEmpty() || data.archTypeName == "null") {
            typeTv.visibility = View.GONE
        } else {
            typeTv.visibility = View.VISIBLE
            typeTv.text = data.archTypeName
        }

        // The carrier label uses INVISIBLE instead, so it keeps its space in the layout when
        // empty.
        if (data.carrier.isNullOrEmpty() || data.carrier == "null") {
            typeTv2.visibility = View.INVISIBLE
        } else {
            typeTv2.visibility = View.VISIBLE
            typeTv2.text = data.carrier
        }

        // A null entitynum is shown as 0.
        countTv.text = (data.entitynum ?: 0).toString()
    }

    fun setCheckListener(listener: OnItemCheckListener) {
        checkListener = listener
    }


    /**
     * Redraws every row so checkbox state and locking follow the new mode.
     */
    fun setDeleteMode(isDeleteMode: Boolean) {
        deleteMode = isDeleteMode
        notifyDataSetChanged()
    }

    /**
     * Does not refresh rows, so rows show the new mode only when they are next bound.
     */
    fun setBorrowMode(isBorrowMode: Boolean) {
        borrowMode = isBorrowMode
    }

    /**
     * Fired after a permitted checkbox tap with the mode, the record, the row position and the new
     * checked state.
     */
    interface OnItemCheckListener {
        fun onCheckChanged(
            deleteMode: Boolean,
            data: CarDetailData,
            position: Int,
            checked: Boolean
        )
    }
}

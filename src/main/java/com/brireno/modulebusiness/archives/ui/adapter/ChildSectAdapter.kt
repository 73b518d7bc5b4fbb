/*
 * Shows one group of SectListData rows in a RecyclerView, with at most one row checked at a time.
 * Rows without childrenSect get a right-hand checkbox and toggle when tapped anywhere. Rows with
 * children get a left-hand checkbox and report plain row taps instead. Each toggle flips isCheck
 * on the shared data objects, tells the OnChildSectListener and redraws every row.
 */
package com.brireno.modulebusiness.archives.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebusiness.R
import com.brireno.modulebusiness.archives.net.data.SectListData

class ChildSectAdapter(private val context: Context, list: List<SectListData>) :
    RecyclerView.Adapter<ChildSectAdapter.ChildSectViewHolder>() {
    /**
     * Row last checked through toggleCheck here, or null when none is; its isCheck is cleared
     * before another row takes over.
     */
    private var selectedSect: SectListData? = null
    /**
     * Own copy of the incoming list, so later changes to the caller's list don't shift positions;
     * the SectListData objects are still shared.
     */
    private val sects = mutableListOf<SectListData>()
    private var listener: OnChildSectListener? = null

    init {
        sects.addAll(list)
    }

    override fun getItemCount(): Int {
        return sects.size
    }

    override fun onBindViewHolder(holder: ChildSectViewHolder, position: Int) {
        holder.bind(sects[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildSectViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_sect, parent, false)
        return ChildSectViewHolder(view)
    }

    /**
     * Redraws just the row equal to data, for a parent adapter that changed that item's isCheck
     * from outside.
     */
    fun updateItem(data: SectListData?) {
        notifyItemRangeChanged(sects.indexOf(data), 1)
    }


    inner class ChildSectViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        private val checkLeftIv = view.findViewById<ImageView>(R.id.checkIv1)
        private val leftIv = view.findViewById<ImageView>(R.id.leftIv)
        private val checkRightIv = view.findViewById<ImageView>(R.id.checkIv2)
        private val contentTv = view.findViewById<TextView>(R.id.contentTv)
        private val sectItem = view.findViewById<RelativeLayout>(R.id.sectItem)

        // Flips the item's check state and makes it the single selected sect (or clears the selection)
        private fun toggleCheck(data: SectListData) {
            // Example: with A selected, tapping B checks B, unchecks A and selects B; tapping B
            // again unchecks it and the selection becomes null.
            data.isCheck = !data.isCheck
            selectedSect?.isCheck = false
            selectedSect = if (selectedSect?.id == data.id) {
                null
            } else {
                data
            }
            listener?.onItemClick(data, true, data.isCheck)
            // Every row is rebound because the previously selected row may sit anywhere in the
            // list.
            notifyItemRangeChanged(0, sects.size)
        }

        fun bind(data: SectListData) {
            val childrenSect = data.childrenSect
            if (childrenSect.isNullOrEmpty()) {
                checkLeftIv.visibility = View.GONE
                checkRightIv.visibility = View.VISIBLE
                leftIv.visibility = View.GONE
                checkRightIv.setImageResource(if (data.isCheck) R.drawable.checked else R.drawable.unchecked)
                checkRightIv.setOnClickListenerWithTrigger {
                    toggleCheck(data)
                }
            } else {
                checkLeftIv.visibility = View.VISIBLE
                checkRightIv.visibility = View.GONE
                leftIv.visibility = View.VISIBLE
                checkLeftIv.setImageResource(if (data.isCheck) R.drawable.checked else R.drawable.unchecked)
                checkLeftIv.setOnClickListener { toggleCheck(data) }
            }
            contentTv.text = data.name

            // On a parent row the tap doesn't toggle; it is reported with fromCheck false and the
            // current check state.
            sectItem.setOnClickListenerWithTrigger {
                if (data.childrenSect.isNullOrEmpty()) {
                    toggleCheck(data)
                } else {
                    listener?.onItemClick(data, false, data.isCheck)
                }
            }

        }
    }


    fun setListener(listener: OnChildSectListener) {
        this.listener = listener
    }

    interface OnChildSectListener {
        /**
         * fromCheck is true for a toggle, with checkState the new isCheck, and false for a row tap
         * on a parent row.
         */
        fun onItemClick(data: SectListData, fromCheck: Boolean, checkState: Boolean?)
    }

}

/*
 * Lists top-level sect groups, and each row hosts a nested RecyclerView run by a ChildSectAdapter
 * built from that group's childrenSect. Child events come up through the listener set on each
 * child adapter: toggles become onSectClick, and taps on child rows that have children become
 * onSectRemove. Across all groups it tracks one selected sect and the child adapter showing it, so
 * a check under another parent clears the old one.
 */
package com.brireno.modulebusiness.archives.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebusiness.R
import com.brireno.modulebusiness.archives.net.data.SectListData

class SectAdapter(private val context: Context, list: List<SectListData>) :
    RecyclerView.Adapter<SectAdapter.SectViewHolder>() {
    private var selectedSect: SectListData? = null
    private val sects = mutableListOf<SectListData>()
    private var listener: OnSectListener? = null
    /**
     * Adapter that shows selectedSect, kept so a check elsewhere can clear and redraw that row.
     */
    private var childAdapter: ChildSectAdapter? = null

    init {
        sects.addAll(list)
    }

    fun addData(list: List<SectListData>) {
        sects.addAll(list)
        // The inserted range starts at the old size: 5 items plus 3 new gives start 5, count 3.
        notifyItemRangeInserted(sects.size - list.size, list.size)
    }

    override fun getItemCount(): Int {
        return sects.size
    }

    override fun onBindViewHolder(holder: SectViewHolder, position: Int) {
        holder.bind(context, position, sects[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.sect, parent, false)
        return SectViewHolder(view)
    }


    inner class SectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val sectRv = view.findViewById<RecyclerView>(R.id.sectRv)
        fun bind(context: Context, position: Int, data: SectListData) {
            val childrenSect = data.childrenSect
            if (!childrenSect.isNullOrEmpty()) {
                // A fresh child adapter is built on every bind; rows without children leave sectRv
                // as it is.
                val newChildAdapter = ChildSectAdapter(context, childrenSect)
                sectRv.layoutManager = LinearLayoutManager(context)
                newChildAdapter.setListener(object : ChildSectAdapter.OnChildSectListener {
                    override fun onItemClick(
                        data: SectListData,
                        fromCheck: Boolean,
                        checkState: Boolean?
                    ) {
                        if (!fromCheck) {
                            // position is the outer row index captured when this row was bound.
                            listener?.onSectRemove(position, data)
                        } else {
                            // A selection in another group clears the previously selected sect
                            if (selectedSect != null) {
                                // Only a previous selection with a different parent_erms_sect_id
                                // is cleared here; one with the same parent id is left to the
                                // child adapter's own toggleCheck.
                                if (selectedSect?.parent_erms_sect_id != data.parent_erms_sect_id) {
                                    selectedSect?.isCheck = false
                                    childAdapter?.updateItem(selectedSect)
                                }
                            }
                            if (checkState == true) {
                                selectedSect = data
                                childAdapter = newChildAdapter
                            } else {
                                selectedSect = null
                                childAdapter = null
                            }
                            listener?.onSectClick(position, data)
                        }
                    }
                })
                sectRv.adapter = newChildAdapter
            }
        }
    }

    fun removeSect(data: SectListData) {
        val indexOf = sects.indexOf(data)
        val sizeBefore = sects.size
        sects.remove(data)
        // Also drops every sect whose parent_erms_sect_id is data's id. The notified range starts
        // at data's former index and spans the size drop: losing data plus 3 children notifies 4
        // rows.
        sects.removeAll { sect -> sect.parent_erms_sect_id == data.id }
        notifyItemRangeRemoved(indexOf, sizeBefore - sects.size)
    }


    fun setListener(listener: OnSectListener) {
        this.listener = listener
    }

    interface OnSectListener {
        fun onSectClick(position: Int, data: SectListData)
        fun onSectRemove(position: Int, data: SectListData)
    }
}

/*
 * Presents a hierarchical section picker as pager pages with matching tabs, ending in a
 * placeholder tab titled "请选择". Adapter clicks record the selection; adapter removal of an item
 * with children inserts a tab for it before the placeholder, replacing any tab with the same
 * parent. tabTitles always holds one more entry than tabs, the trailing placeholder. Confirm
 * passes the selection to the listener, and reset unticks it and closes.
 */
package com.brireno.modulebusiness.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager2.widget.ViewPager2

import business.res.ids.LayoutIds
import business.res.ids.ViewIds

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.dialog.BaseDialog
import com.brireno.modulebusiness.archives.net.data.SectListData
import com.brireno.modulebusiness.archives.ui.adapter.SectAdapter

class SectDialog(context: Context) : BaseDialog(context) {

    private var sectList: List<SectListData>? = null
    private var title: String? = null

    private var confirmListener: View.OnClickListener? = null
    private var listener: SelectListener? = null

    private val tabTitles = arrayListOf("请选择")
    private val tabs = ArrayList<SectListData>()

    private var resetButton: TextView? = null
    private var confirmButton: TextView? = null
    private var titleView: TextView? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null

    private var adapter: SectAdapter? = null

    init {
        setContentView(LayoutIds.dialog_sect)
        resetButton = findViewById(ViewIds.resetTv)
        confirmButton = findViewById(ViewIds.confirmTv)
        titleView = findViewById(ViewIds.titleTv)
        tabLayout = findViewById(ViewIds.tabLayout)
        viewPager = findViewById(ViewIds.viewPager)
        resetButton?.setOnClickListenerWithTrigger {
            // Only clears the item's check flag, and selectedSect still points at the item.
            selectedSect?.isCheck = false
            dismiss()
        }
        //  默认显示“请选择”
        tabLayout?.let { tabLayout ->
            tabLayout.newTab()?.let { tab ->
                tab.setText("请选择")
                tab.setTag(0)
                tabLayout.addTab(tab)
            }
        }
        // Dismisses before notifying; with nothing selected it shows a toast and leaves the dialog
        // open.
        confirmButton?.setOnClickListenerWithTrigger {
            if (selectedSect != null) {
                dismiss()
                listener?.onSelect(selectedSect!!)
            } else {
                Toast.makeText(context, "请选择", Toast.LENGTH_SHORT).show()
            }
        }

        adapter = SectAdapter(context, ArrayList())
        adapter?.setListener(object : SectAdapter.OnSectListener {
            override fun onSectClick(position: Int, item: SectListData) {
                selectedSect = item
            }

            override fun onSectRemove(position: Int, item: SectListData) {
                // Only items with children that are not already a tab get one, so the same item
                // never gets two tabs.
                if (!item.childrenSect.isNullOrEmpty() && tabs.firstOrNull { it.id == item.id } == null) {
                    replaceTab(item, position)
                }
            }
        })
        viewPager?.adapter = adapter
        // The mediator titles each page from tabTitles by position, so tabTitles needs an entry
        // for every page the adapter exposes.
        TabLayoutMediator(tabLayout!!, viewPager!!) { tab: TabLayout.Tab, position: Int ->
            tab.setText(tabTitles[position])
        }.attach()
    }

    private fun replaceTab(item: SectListData, position: Int) {
        // 如果tab集合中已经存在父级id相同的Tab则移除原有Tab
        if (tabs.firstOrNull { it.parent_erms_sect_id == item.parent_erms_sect_id } != null) {
            adapter?.removeSect(tabs.first { it.parent_erms_sect_id == item.parent_erms_sect_id })
            val tempParent = tabs.first { it.parent_erms_sect_id == item.parent_erms_sect_id }
            tabs.remove(tempParent)
            tabTitles.remove(tempParent.name)
            // Also drops tabs whose parent is the removed tab, one level deep; each tab's index is
            // looked up in tabTitles before its title is removed, since removing first would lose
            // that index.
            val iterator = tabs.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.parent_erms_sect_id == tempParent.id) {
                    iterator.remove()
                    tabLayout?.let { it.removeTab(it.getTabAt(tabTitles.indexOf(next.name))!!) }
                    tabTitles.remove(next.name)
                }
            }
        }
        // Because tabs is one shorter than tabTitles, this appends to tabs and inserts just before
        // the placeholder title. Example: tabTitles [A, 请选择] and tabs [A] become [A, B, 请选择] and
        // [A, B], and the new tab goes in at index 2.
        tabs.add(tabTitles.size - 1, item)
        tabTitles.add(tabTitles.size - 1, item.name)
        tabLayout?.newTab()?.let {
            it.setText(item.name)
            it.setTag(tabTitles.size - 1)
            tabLayout?.addTab(it, tabTitles.size - 1)
        }
        adapter?.addData(arrayListOf(item))
        // Moves the pager to the placeholder title's position, the last entry in tabTitles.
        viewPager?.currentItem = tabTitles.indexOf("请选择")
    }

    /**
     * Its null initializer runs after the init block; only click callbacks set or read it.
     */
    private var selectedSect: SectListData? = null

    override fun show() {
        // Loads the top-level list on each show; a null or empty title leaves the layout's own
        // title text.
        adapter?.addData(sectList ?: emptyList())
        title?.let {
            if (it.isNotEmpty()) {
                titleView?.text = it
            }
        }
        super.show()
    }

    class SectBuilder(context: Context) {
        private val context: Context = context
        private var dialog: SectDialog? = null

        fun build(): SectDialog {
            dialog = SectDialog(context)
            dialog?.sectList = sectList
            dialog?.title = title
            dialog?.confirmListener = confirmListener
            dialog?.listener = listener
            return dialog!!
        }

        private var listener: SelectListener? = null

        fun setListener(listener: SelectListener): SectBuilder {
            this.listener = listener
            return this
        }

        private var sectList: List<SectListData>? = null

        fun setSectList(list: List<SectListData>): SectBuilder {
            this.sectList = list
            return this
        }

        private var confirmListener: View.OnClickListener? = null

        private var title: String? = null
    }

    interface SelectListener {
        fun onSelect(item: SectListData?)
    }
}

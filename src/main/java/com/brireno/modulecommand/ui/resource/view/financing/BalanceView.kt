/*
 * Loads the financing balance for the current organisation and shows it as a paged widget. getData
 * subscribes to the request and registers the callback as a disposable. On a "0000" response it
 * stores the project, its tab title and its users, then calls buildPager. buildPager makes one
 * ThreeItemWidget per stored project and wraps them in a PagerWidget, whose page changes come back
 * through onPageSelected.
 */
package com.brireno.modulecommand.ui.resource.view.financing

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulecommand.R
import app.bigdata.BigDataEndpoint.FinancingBalance
import com.brireno.modulecommand.net.CommandDataManager
import com.brireno.modulecommand.net.data.ProjectData
import com.brireno.modulecommand.net.data.ResourcePerson
import com.brireno.modulecommand.ui.resource.view.ResourceView
import app.format.NumberFormats
import com.brireno.modulecommand.widget.PagerWidget
import com.brireno.modulecommand.widget.ThreeItemWidget

class BalanceView(context: Context) : ResourceView(context), PagerWidget.PageSelectListener {

    private val projects = mutableListOf<ProjectData>()
    private val titles = mutableListOf<String>()
    private val userLists = mutableListOf<List<ResourcePerson>>()

    /**
     * Called by the PagerWidget with the users of the selected page; the index is ignored.
     */
    override fun onPageSelected(user: List<ResourcePerson>, index: Int) {
        setResourceUsers(user)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_resource_basic
    }

    private fun getData() {
        val observable = CommandDataManager.getOrCreate(context).getFinancingBalance(orgId, "AFTER", mResourceCode).compose(RxSchedulers.compose())

        val callBack = object : ResponseCallBack<ResponseModel<ProjectData>>() {

            override fun success(data: ResponseModel<ProjectData>) {
                // Any other code or a null body adds nothing and builds no pager.
                if (data.code == "0000") {
                    val project = data.body
                    project?.let {
                        projects.add(project)
                        titles.add("权益后")
                        it.users?.let { users -> userLists.add(users) }
                        buildPager(it, true)
                    }
                }
            }

            override fun failure(code: Int, message: String) {

            }
        }
        observable.subscribeWith(callBack)
        addDisposable(callBack)
    }

    /**
     * Pages come from the projects list, not from data; data only supplies the pager title and
     * users.
     */
    private fun buildPager(data: ProjectData, isTenMillion: Boolean) {
        val v = mutableListOf<View>()
        for ((index, entity) in projects.withIndex()) {
            val widget = ThreeItemWidget(context)
            widget.setOrgId(orgId)
            widget.setIsTenMillion(isTenMillion)
            widget.setIsTenMillion(isTenMillion)
            widget.setUrls(FinancingBalance.cityPath, FinancingBalance.projectPath)
            widget.setListener(listener)
            // The first data item is shown as the headline figure, in a fixed colour, with its own
            // title and unit.
            widget.bindData(
                    NumberFormats.getTitleAt(entity.data, 0),
                    NumberFormats.getValueAt(entity.data, 0),
                    "#FF4E36",
                    NumberFormats.getUnitAt(entity.data, 0),
                    false
            )
            if (index == 0) {
                widget.setSummaryType("BEFORE")
            } else {
                widget.setSummaryType("AFTER")
            }
            // The headline item is removed from the project's own list before the rest go to
            // setData, so building again from the same projects drops another item. A null data
            // list throws here.
            entity.data!!.removeAt(0)
            widget.setData(entity.data)
            v.add(widget)
        }
        val widget = PagerWidget(context)
        widget.setTitle(data.title)
        widget.setListener(this)
        widget.setChooseText(titles)
        // setPages gets two user lists, both the project's users or both one shared empty list.
        if (data.users != null && data.users!!.isNotEmpty()) {
            widget.setPages(v, listOf(data.users!!, data.users!!))
        } else {
            val emptyList = mutableListOf<ResourcePerson>()
            widget.setPages(v, listOf(emptyList, emptyList))
        }
        findViewById<LinearLayout>(R.id.referee).addView(widget)
    }

}

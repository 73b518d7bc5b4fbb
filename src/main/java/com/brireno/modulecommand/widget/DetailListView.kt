/*
 * Shows a titled vertical list of index rows and turns a row tap into a Bundle passed to the
 * listener's onDataReceived. Each bindList call installs a fresh IndexListAdapter and layout
 * manager. orgId, summaryType and type come from their setters and are read at tap time, so setter
 * calls made after bindList still reach later taps.
 */
package com.brireno.modulecommand.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.LayoutIds
import app.ViewIds
import app.bigdata.BigDataEndpoint
import app.bigdata.DrillScope
import com.brireno.modulecommand.adapter.IndexListAdapter
import com.brireno.modulecommand.net.data.completion.IndexOtherData
import com.brireno.modulecommand.ui.resource.view.ResourceView

/**
 * Detail list view backed by a RecyclerView; row clicks are passed on to the listener.
 */
class DetailListView @JvmOverloads constructor(
    context: Context,
    private val listener: ResourceView.ActivityListener?
) : LinearLayout(context) {

    private val titleView: TextView
    private val recyclerView: RecyclerView
    /**
     * Empty means not set, and the orgId and summaryType keys are then left out of the bundle.
     */
    private var orgId = ""
    private var summaryType = ""
    private var type = 0

    init {
        val view = LayoutInflater.from(context).inflate(LayoutIds.detail_list, this, false)
        titleView = view.findViewById(ViewIds.title)
        recyclerView = view.findViewById(ViewIds.recycleview)
        addView(view)
    }

    fun getListener(): ResourceView.ActivityListener? = listener

    /**
     * Binds the list rows.
     * @param list index rows
     * @param isProject true for project scope, false for city scope
     */
    @SuppressLint("WrongConstant")
    fun bindList(list: List<IndexOtherData>, isProject: Boolean) {
        val adapter = IndexListAdapter(context, list, 
            object : IndexListAdapter.OnRowClickListener{
                override fun onRowClick(url: String, url2: String, indexName: String) {
                    val bundle = Bundle()
                    // City scope uses url2 when it is non-empty, while project scope always sends
                    // url. url2 is also sent under its own key in both cases.
                    val _url = if(!isProject && url2.isNotEmpty()) url2 else url
                    bundle.putString("url", _url)
                    if (!isProject) { // city scope also passes the index name
                        bundle.putString("indexName", indexName)
                    }
                    if(summaryType.isNotEmpty()) {
                        bundle.putString("summaryType", summaryType)
                    }
                    if (orgId.isNotEmpty()) bundle.putString("orgId", orgId)
                    bundle.putString("url2", url2)
                    // Rows whose url is the ProjectFuture city path get DrillScope.NO.value. Other
                    // rows get the value from setType, or 0 if it was never called.
                    bundle.putInt("type",
                                  if(url == BigDataEndpoint.ProjectFuture.cityPath) {
                                      DrillScope.NO.value
                                  } else type)
                    bundle.putBoolean("isCity", !isProject)
                    this@DetailListView.listener?.onDataReceived(bundle)
                }
            }, isProject)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager


        recyclerView.adapter = adapter
    }

    fun setOrgId(orgId: String) {
        this.orgId = orgId
    }

    fun setType(type: Int) {
        this.type = type
    }

    fun setSummaryType(summaryType: String) {
        this.summaryType = summaryType
    }

    fun setTitle(titleStr: String) {
        // Made visible whatever its state in the layout.
        titleView.visibility = View.VISIBLE
        titleView.text = titleStr
    }
}

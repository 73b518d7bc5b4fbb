/*
 * Shows a list of documents that the caller supplies through setDocuments, with no paging or
 * network loading. Each row shows the subject, the category in brackets, the creator with the
 * publish date and a label whose visibility comes from the publish time. Tapping a row opens
 * viewUrl through the routed WebProvider, logs a stats event and replaces the document's
 * browse-history row, which is keyed by URL and stored with type 1. A non-zero mode hides the
 * category.
 */
package com.brireno.oneapp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.mobstat.StatService
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.oneapp.R
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.data.Document
import com.brireno.oneapp.net.data.ScanHistoryBean
import kotlinx.coroutines.runBlocking

class DocumentAdapter(private var context: Context, private var mode: Int = 0) : RcyclerViewAdapter<DocumentAdapter.ViewHolder>() {

    /**
     * Backing list for all positions; only setDocuments changes it.
     */
    private val documents: MutableList<Document>

    init {
        documents = ArrayList()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val document = documents[position]
        holder.subjectView.text = document.docSubject
        holder.categoryView.text = "【${document.docCategory}】"
        // If the time helpers throw on the publish time, the date is blanked and the label becomes
        // INVISIBLE, which still takes its space, unlike the GONE used when isTimes returns false.
        try {
            holder.labelView.visibility = if (TimeFomateUtils.isTimes(document.docPublishTime ?: "", 3)) View.VISIBLE else View.GONE
            holder.dateView.text = document.docCreator + "  " + TimeFomateUtils.formatDate(document.docPublishTime)
        } catch (e: Exception) {
            holder.dateView.text = ""
            holder.labelView.visibility = View.INVISIBLE
        }

        // Only mode 0 shows the category; every other value hides it.
        holder.categoryView.visibility = if (mode != 0) View.GONE else View.VISIBLE

        holder.itemView.setOnClickListenerWithTrigger {
            val provider = ARouter.getInstance().navigation(WebProvider::class.java)
            provider?.apply {
                jumpToWeb(mContext, document.docSubject, document.viewUrl)
            }
            StatService.onEvent(mContext, "event5001", "知识文档")
            // replace any earlier history entry for this document with a fresh one
            runBlocking {
                // The history key is viewUrl rather than an id, so two documents with the same URL
                // share one history row; type 1 separates them from course rows, which use type 0.
                AppDatabaseHolder.getDatabase(mContext).scanHistoryDao()
                        .deleteByKeys(UserHelper.instance.userId, document.viewUrl)
                val bean = ScanHistoryBean(type = 1, refreshTime = System.currentTimeMillis(), userId = UserHelper.instance.userId,
                        flag = document.viewUrl, course = null, document = document)
                AppDatabaseHolder.getDatabase(mContext).scanHistoryDao()
                        .insert(bean)
            }

        }
    }

    /**
     * Exposes the constructor context under the name the click handler uses.
     */
    val mContext: Context
        get() = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentAdapter.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_document_v2,
                parent, false)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val subjectView: TextView = itemView.findViewById<TextView>(R.id.subjectTv)
        val categoryView: TextView = itemView.findViewById<TextView>(R.id.docCategoryTv)
        val dateView: TextView = itemView.findViewById<TextView>(R.id.dateTv)
        val labelView: View = itemView.findViewById<View>(R.id.labelIv)
    }

    /**
     * Read-only view of the same list, so it reflects later setDocuments calls.
     */
    val mDatas: List<Document>
        get() = documents

    /**
     * A null or empty argument clears the list; the items are copied in, so later changes to the
     * caller's list don't reach the adapter.
     */
    fun setDocuments(documents: List<Document>?) {
        this.documents.clear()
        if (documents != null && documents.isNotEmpty()) {
            this.documents.addAll(documents)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return documents.size
    }
}

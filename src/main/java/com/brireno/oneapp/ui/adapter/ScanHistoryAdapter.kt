/*
 * Lists scan history entries of two kinds, courses and documents, and picks each row's layout from
 * the bean's type. Type 0 gets the course layout, and any other type gets the document layout.
 * Each holder fills its views only when its bean carries the matching course or document. A tap
 * opens the item's page through the WebProvider obtained from ARouter and logs a StatService
 * event. It then calls resetData, which moves the bean to the top with a new refresh time, in both
 * the list and the database.
 */
package com.brireno.oneapp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.mobstat.StatService
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleweb.ui.TokensUtils
import com.brireno.oneapp.R
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.data.ScanHistoryBean
import kotlinx.coroutines.runBlocking

class ScanHistoryAdapter(
        private val context: Context,
        private val datas: MutableList<ScanHistoryBean>
) : RcyclerViewAdapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = datas.size

    override fun getItemViewType(position: Int): Int {
        // The bean's type is used directly as the view type that onCreateViewHolder switches on.
        return datas[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder binds only its own kind. A bean whose type is not 0 always gets a
        // DocumentViewHolder, so it is filled only if it has a document.
        if (holder is CourseViewHolder) {
            holder.bind(datas[position])
        } else if (holder is DocumentViewHolder) {
            holder.bind(datas[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            CourseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_course, parent, false))
        } else {
            DocumentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_document, parent, false))
        }
    }

    // Moves the bean to the top of the list with a new refresh time and stores it again.
    private fun resetData(bean: ScanHistoryBean) {
        // runBlocking holds the calling thread until the database delete and insert return, so the
        // list and the table match before the move is notified.
        runBlocking {
            // The index is read before the bean is removed, so the move starts from the old
            // position; a bean at 3 is reported as moved from 3 to 0.
            val indexOf = datas.indexOf(bean)
            // The row is deleted and inserted again with the new refreshTime instead of being
            // updated in place.
            AppDatabaseHolder.getInstance(context).scanHistoryDao().delete(bean)
            datas.remove(bean)
            bean.refreshTime = System.currentTimeMillis()
            datas.add(0, bean)
            AppDatabaseHolder.getInstance(context).scanHistoryDao().insert(bean)
            // Only a move is notified: the items that were above the bean each shift down by one,
            // for example 0..2 become 1..3.
            notifyItemMoved(indexOf, 0)
        }
    }


    inner class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a missing view id fail when the holder is created rather than later, during
         * binding.
         */
        private val descView = itemView.findViewById<TextView>(R.id.descTv)!!
        private val nameView = itemView.findViewById<TextView>(R.id.nameTv)!!
        private val dateView = itemView.findViewById<TextView>(R.id.dateTv)!!
        private val avatarView = itemView.findViewById<ImageView>(R.id.avatarIv)!!
        private val dividerView = itemView.findViewById<View>(R.id.divide_line)!!
        fun bind(bean: ScanHistoryBean) {
            dividerView.visibility = View.VISIBLE
            val course = bean.course
            // Only a bean with a course fills the row and gets a click handler.
            if (course != null) {
                descView.text = course.title
                dateView.text = TimeFomateUtils.formatDate(course.uploadDate)
                // The uploader's name is prefixed with a fixed label.
                nameView.text = "主讲人：${course.uploadUserName}"
                GlideImageLoader.displayRoundedImage(context, course.photoUrl, avatarView, R.mipmap.bg_app_item_default, 26)
                itemView.setOnClickListenerWithTrigger {
                    // When yxtUrl is empty, a toast is shown and the course is neither opened nor
                    // moved to the top.
                    if (TokensUtils.yxtUrl.isEmpty()) {
                        Toast.makeText(context, "您当前无此查看权限", Toast.LENGTH_SHORT).show()
                        return@setOnClickListenerWithTrigger
                    }
                    //event5002 热门课程
                    StatService.onEvent(
                            context,
                            "event5002",
                            "热门课程"
                    )
                    // Joins the detail base URL, the course id, "/", the URL type and a fileType
                    // query; base "B", id 12, type "t" and fileType 3 give "B12/t?fileType=3".
                    val url = "${TokensUtils.yxtDetailUrl}${course.id}/${course.getUrlType()}?fileType=${course.fileType}"
                    // If no WebProvider is found, the safe call skips navigation, but resetData
                    // below still runs.
                    ARouter.getInstance().navigation(WebProvider::class.java)?.jumpToWeb(context, course.title, url)
                    resetData(bean)
                }
            }
        }
    }

    inner class DocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val subjectView = itemView.findViewById<TextView>(R.id.subjectTv)!!
        private val categoryView = itemView.findViewById<TextView>(R.id.docCategoryTv)!!
        private val dateView = itemView.findViewById<TextView>(R.id.dateTv)!!
        fun bind(bean: ScanHistoryBean) {
            val document = bean.document
            if (document != null) {
                subjectView.text = document.docSubject
                categoryView.text = "【${document.docCategory}】"
                // Shows the author label and name, two spaces, then the formatted publish date.
                dateView.text = "作者：${document.docCreator}" + "  " + TimeFomateUtils.formatDate(document.docPublishTime)
                itemView.setOnClickListenerWithTrigger {
                    // Unlike courses, documents open without any check of TokensUtils, straight to
                    // the document's viewUrl.
                    ARouter.getInstance().navigation(WebProvider::class.java)?.jumpToWeb(context, document.docSubject, document.viewUrl)
                    StatService.onEvent(
                            context,
                            "event5001",
                            "知识文档"
                    )
                    resetData(bean)
                }
            }
        }

    }

}

/*
 * Shows a paged list of courses fetched through BaseListAdapter, which calls getObservable with a
 * page index whenever refresh runs. Each row highlights the current search key in the title and
 * loads the cover image with Glide. Tapping a row opens the course's detail page through the
 * routed WebProvider, reports the view to the server, logs a stats event and rewrites the course's
 * entry in the local browse history. search() swaps the key and reloads from the server, while
 * setCourses() replaces the rows directly without a request. useV2Layout picks both the item
 * layout and the corner style of the image.
 */
package com.brireno.oneapp.ui.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.mobstat.StatService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.brireno.modulebase.Configuration
import com.brireno.modulebase.base.BaseListAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleweb.ui.TokensUtils
import com.brireno.oneapp.R
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.Course
import com.brireno.oneapp.net.data.ScanHistoryBean
import io.reactivex.Observable
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.runBlocking

/**
 * pageSize is sent as the page size of every searchCourses request (15 unless given); refreshNow
 * decides whether the first page loads during construction.
 */
class CourseAdapter(context: Context,
                    private var useV2Layout: Boolean,
                    private var searchKey: String?,
                    private var pageSize: Int = 15,
                    refreshNow: Boolean = true) : BaseListAdapter<Course, CourseAdapter.ViewHolder>(context, false) {

    init {
        // With refreshNow false, nothing shows until the caller runs search(), setCourses() or
        // refresh.
        if (refreshNow) {
            refresh(null)
        }
    }

    /**
     * Fire-and-forget report that the course was opened: both callbacks are empty, so a success or
     * failure changes nothing in the list.
     */
    private fun postCourseView(course: Course) {
        DataManager.getInstance(mContext).viewKnowledge(course.id)
                .compose(RxSchedulers.compose())
                .subscribe(object : ResponseCallBack<ResponseModelUnit>() {
                    override fun success(data: ResponseModelUnit) {
                    }

                    override fun failure(code: Int, message: String) {
                    }

                })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val course = mDatas[position]
        holder.descView.text = course.title
        holder.dateView.text = TimeFomateUtils.formatDate(course.uploadDate)
        holder.nameView.text = course.uploadUserName.toString()
        // highlight the first occurrence of the search key in the title
        searchKey?.let {
            if (it.isNotEmpty()) {
                val text = course.title
                // contains and indexOf are case-sensitive, and indexOf gives the first match only;
                // e.g. title "Kotlin and Kotlin" with key "Kotlin" colours characters 0 to 6 once.
                if (text.contains(it)) {
                    val spanStr = SpannableString(text)
                    val color = ForegroundColorSpan(Color.parseColor("#F35A58"))
                    spanStr.setSpan(color, text.indexOf(it),
                            text.indexOf(it) + it.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    holder.descView.text = spanStr
                }
            }
        }
        // The v2 item rounds only the top corners (radius 20), while the default item rounds all
        // four, so the image shape follows the layout chosen in onCreateViewHolder.
        if (useV2Layout) {
            if (Configuration.isNewYearSkin()) {
                holder.contentLayout.setBackgroundResource(R.drawable.bg_home_data_summary_v2)
            }
            Glide.with(mContext).load(course.photoUrl).transform(CenterCrop(), RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.TOP)).placeholder(R.drawable.ic_rect_bg).error(R.mipmap.common_picture_erroe_43).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatarView)
        } else {
            Glide.with(mContext).load(course.photoUrl).transform(CenterCrop(), RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)).placeholder(R.drawable.ic_rect_bg).error(R.mipmap.common_picture_erroe_43).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatarView)
        }
        holder.itemView.setOnClickListenerWithTrigger {
            // Example: id 42, getUrlType() "video" and fileType 3 give yxtDetailUrl +
            // "42/video?fileType=3".
            val url = TokensUtils.yxtDetailUrl + course.id + "/" + course.getUrlType() + "?fileType=" + course.fileType
            val provider = ARouter.getInstance().navigation(WebProvider::class.java)
            // If no WebProvider is found the page is not opened, but the view report, stats event
            // and history write below still run.
            provider?.apply {
                jumpToWeb(mContext, course.title, url)
            }
            postCourseView(course)
            StatService.onEvent(mContext, "event5002", "热门课程")
            // replace any earlier history entry for this course with a fresh one
            runBlocking {
                // Deleting by user id plus course id first keeps at most one history row per
                // course for this user, and the new row carries the current time.
                AppDatabaseHolder.getDatabase(mContext).scanHistoryDao()
                        .deleteByKeys(UserHelper.instance.userId, course.id)
                val bean = ScanHistoryBean(refreshTime = System.currentTimeMillis(), userId = UserHelper.instance.userId,
                        flag = course.id, type = 0, course = course, document = null)
                AppDatabaseHolder.getDatabase(mContext).scanHistoryDao()
                        .insert(bean)
            }
        }
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * A null search key is sent as an empty string.
     */
    override fun getObservable(pageIndex: Int): Observable<ResponseModel<ResponseModelPage<Course>>> {
        return DataManager.getInstance(mContext).searchCourses(searchKey ?: "", pageSize, pageIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Both layouts must contain every id that ViewHolder looks up, or findViewById returns
        // null for a non-null property.
        val itemView = LayoutInflater.from(mContext).inflate(if (useV2Layout) R.layout.item_layout_course_v2 else R.layout.item_layout_course,
                parent, false)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val descView: TextView = itemView.findViewById(R.id.descTv)
        val nameView: TextView = itemView.findViewById(R.id.nameTv)
        val dateView: TextView = itemView.findViewById(R.id.dateTv)
        val avatarView: ImageView = itemView.findViewById(R.id.avatarIv)
        val contentLayout: View = itemView.findViewById(R.id.contentLt)
    }

    /**
     * A null or empty list clears the rows; the data is copied into mDatas rather than kept by
     * reference.
     */
    fun setCourses(data: List<Course>?) {
        mDatas.clear()
        if (!data.isNullOrEmpty()) {
            mDatas.addAll(data)
        }
        notifyDataSetChanged()
    }

    /**
     * The new key takes effect both in the next request and in title highlighting when rows
     * rebind.
     */
    fun search(key: String) {
        searchKey = key
        refresh(null)
    }
}

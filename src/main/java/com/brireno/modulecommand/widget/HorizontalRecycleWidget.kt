/*
 * Shows a vertical table in a RecyclerView under an optional title and a row of bold header cells.
 * There are two ways to fill it. In the first, setPenetrateData stores a PenetrateData and builds
 * headers from its thead, then bindPenetrateAdapter builds an IndexTableAdapter from that stored
 * bean. In the second, setRecyclerViewTitle builds headers and setAdapterData passes a series
 * list. setListener and setType must be called before the adapter is built, because their values
 * are read only when it is created.
 */
package com.brireno.modulecommand.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.module.command.LayoutIds
import app.module.command.ViewIds
import com.brireno.modulebase.utils.TransitionPx
import com.brireno.modulecommand.adapter.IndexTableAdapter
import com.brireno.modulecommand.net.data.listdata.GroupListData
import com.brireno.modulecommand.net.data.listdata.SeriesListData
import com.brireno.modulecommand.net.data.penetrate.PenetrateData

class HorizontalRecycleWidget(context: Context?) : LinearLayout(context){
    private lateinit var titleView: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var recycleViewTitleLayout : LinearLayout
    private var listener: IndexTableAdapter.OnItemClickListener?=null
    /**
     * This field is set only by setPenetrateData, so calling bindPenetrateAdapter before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bean:PenetrateData
    private var type = 0
    init {
        val view =
                LayoutInflater.from(context).inflate(LayoutIds.layout_horizontal_recycle_widget, this, false)
        titleView = view.findViewById(ViewIds.title)
        recycleViewTitleLayout = view.findViewById(ViewIds.recycleViewTitle)
        recyclerView = view.findViewById(ViewIds.horizontal_recycle)
        // With nested scrolling off, the list does not take part in nested scrolling with an
        // enclosing scrolling parent.
        recyclerView.isNestedScrollingEnabled = false
        addView(view)
    }

    @SuppressLint("WrongConstant")
    fun bindPenetrateAdapter(){
        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = wm.defaultDisplay.width //手机屏幕的宽度
        // The series argument is null and the table body comes from bean.tbody, which is the
        // reverse of setAdapterData. The screen width is passed so the adapter can size its cells.
        val adapter = IndexTableAdapter(context, null, bean.tbody, width, listener)
        // type is the value last given to setType, or 0 if setType was never called.
        adapter.setClickableCount(type)
        adapter.setIndexNames(bean.thead)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("WrongConstant")
    fun setAdapterData(series: List<SeriesListData>){
        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = wm.defaultDisplay.width //手机屏幕的宽度
        // This path sets no clickable count and no index names, unlike bindPenetrateAdapter.
        val adapter = IndexTableAdapter(context, series, null, width, listener)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    fun setListener(listener: IndexTableAdapter.OnItemClickListener){this.listener = listener}

    fun setPenetrateData(it: PenetrateData) {
        bean = it

        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = wm.defaultDisplay.width //手机屏幕的宽度
        // Each call appends header cells without clearing the ones already there, so repeated
        // calls duplicate the header row.
        for ((i, s) in it.thead.withIndex()) {
            val textView = TextView(context)
            val layoutParams = if (i == 0) {
                // With exactly two headers, each takes half the screen. Otherwise the first column
                // gets the pixel value TransitionPx.dip2px returns for 100f, and every other
                // column gets half of what remains. For example, at width 1080 with 300 for that
                // value, the columns are 300 then 390 each.
                if (it.thead.size == 2) {
                    LinearLayout.LayoutParams(width / 2, LinearLayout.LayoutParams.MATCH_PARENT)
                } else {
                    LinearLayout.LayoutParams(
                        TransitionPx.dip2px(context, 100f),
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                }
            }else{
                if (it.thead.size == 2) {
                    LinearLayout.LayoutParams(width / 2, LinearLayout.LayoutParams.MATCH_PARENT)
                } else {
                    LinearLayout.LayoutParams(
                        (width - TransitionPx.dip2px(context, 100f)) / 2,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                }
            }
            textView.gravity = Gravity.CENTER
            textView.layoutParams = layoutParams
            textView.textSize = 14.5f
            textView.maxLines = 1
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.setTextColor(Color.parseColor("#434540"))
            textView.text = s
            textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            recycleViewTitleLayout.addView(textView)
        }
    }

    fun setRecyclerViewTitle(data: List<GroupListData>) {
        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = wm.defaultDisplay.width //手机屏幕的宽度
        for ((i, s) in data.withIndex()) {
            val textView = TextView(context)
            // Here the fixed-width rule applies to index 1, not index 0, and the half-screen case
            // triggers on a single entry rather than two.
            val layoutParams = if (i == 1) {
                if (data.size == 1) {
                    LinearLayout.LayoutParams(width / 2, LinearLayout.LayoutParams.MATCH_PARENT)
                } else {
                    LinearLayout.LayoutParams(
                        TransitionPx.dip2px(context, 100f),
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                }
            }else{
                if (data.size == 1) {
                    LinearLayout.LayoutParams(width / 2, LinearLayout.LayoutParams.MATCH_PARENT)
                } else {
                    LinearLayout.LayoutParams(
                        (width - TransitionPx.dip2px(context, 100f)) / 2,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                }
            }
            textView.gravity = Gravity.CENTER
            textView.layoutParams = layoutParams
            textView.textSize = 14f
            textView.maxLines = 1
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.setTextColor(Color.parseColor("#434540"))
            textView.text = s.title
            textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            recycleViewTitleLayout.addView(textView)
        }
    }

    fun setTitle(titleStr:String){
        // An empty title removes the title view from layout entirely, rather than leaving blank
        // space.
        if (titleStr.isNotEmpty()){
            titleView.visibility = View.VISIBLE
            titleView.text = titleStr
        }else{
            titleView.visibility = View.GONE
        }
    }

    fun setType(it: Int){
        type = it
    }

}

/*
 * Full-screen image viewer. Callers start it with a list of image URLs and a start index passed as
 * intent extras. init reads them back and builds a ViewPager2 adapter that closes the screen on
 * any image tap. A page indicator is linked only when there are at least two images.
 */
package com.brireno.modulebase.base

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import com.brireno.modulebase.R
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.view.ViewPagerIndicator
import com.brireno.modulebase.view.adapter.ImageAdapter
import kotlinx.android.synthetic.main.common_activity_imagev2.*

class ImageActivityV2 : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, listImageUrl: ArrayList<String>, position: Int = 0) {
            val intent = Intent(context, ImageActivityV2::class.java)
                .putStringArrayListExtra("images", listImageUrl)
            intent.putExtra("position", position)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, listImageUrl: List<String>, position: Int = 0) {
            // The input is copied into an ArrayList because putStringArrayListExtra accepts only
            // that type.
            val images = ArrayList<String>().apply {
                listImageUrl.forEach {
                    add(it)
                }
            }
            val intent = Intent(context, ImageActivityV2::class.java)
                .putStringArrayListExtra("images", images)
            intent.putExtra("position", position)
            context.startActivity(intent)
        }
    }

    private var listImageUrl: ArrayList<String>? = arrayListOf()

    private var adapter: ImageAdapter? = null
    private var position: Int = 0

    override fun getLayoutID(): Int = R.layout.common_activity_imagev2

    override fun init() {
        // This is null when the extra is missing, and the checks below treat null like an empty
        // list.
        listImageUrl = intent.getStringArrayListExtra("images")
        position = intent.getIntExtra("position", 0)
        initAdapter(listImageUrl)
        // A single image or none needs no indicator: size 1 hides it, while size 3 passes 3 to the
        // indicator along with mPage.
        if (listImageUrl?.size == 1 || listImageUrl.isNullOrEmpty()) {
            indicator.visibility = View.GONE
        } else {
            indicator.setViewPager(mPage, listImageUrl?.size ?: 0)
        }
    }

    override fun setStatusBar() {
        StatusBarUtils.setTransparentForDrawerLayout(this, drawerLayout)
        StatusBarUtils.setLightMode(this)
    }

    private fun initAdapter(list: ArrayList<String>?) {
        // With no images the pager gets no adapter and stays blank.
        if (list.isNullOrEmpty()) return
        if (adapter == null) {
            adapter = ImageAdapter(this, list)
            adapter?.setItemClickListener(object : RcyclerViewAdapter.OnItemClickListener<String> {
                override fun onItemClicked(index: Int, item: String) {
                    finish()
                }
            })
            mPage.adapter = adapter
            // This jumps to the requested page without animation, after the adapter is set so the
            // pages exist.
            mPage.setCurrentItem(position,false)
        }
    }
}

/*
 * Shows a five-page onboarding pager whose pages are built from three parallel lists of images,
 * titles and descriptions, all indexed by page position. On earlier pages the skip text is
 * visible; on the last page it is hidden and the join button appears instead. Both controls lead
 * to skipToMain, which writes two guide preference values. It then opens the login screen when no
 * user info is stored, or the main screen otherwise, and closes this activity.
 */
package com.brireno.oneapp.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.view.ViewPagerIndicator
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds

class GuideActivity : BaseActivity() {

    override fun getLayoutID(): Int {
        return R.layout.activity_guide
    }

    override fun init() {
        findViewById<TextView>(ViewIds.ignoreTv).setOnClickListenerWithTrigger {
            skipToMain()
        }
        findViewById<Button>(ViewIds.joinBtn).setOnClickListenerWithTrigger {
            skipToMain()
        }

        // The three lists are read with the same position, so they must stay the same length;
        // getCount uses the image list size, so a shorter title or description list would throw on
        // the last pages.
        val guideImageList = listOf(R.mipmap.bg_guide1, R.mipmap.bg_guide2, R.mipmap.bg_guide3,
                R.mipmap.bg_guide4, R.mipmap.bg_guide5)
        val guideTitleList = listOf("流程审批", "天生有协", "数据预警", "签到打卡", "知识学习")
        val guideDescList = listOf("流程分类  追踪进展  提升效率", "内外链接  智能管理  协同无界", "数据反映  分析预判  决策评价", "自动签到  统计考勤  清晰补卡", "知识沉淀  随时学习  氛围营造")

        findViewById<ViewPager>(ViewIds.viewPager).run {
            adapter = object : PagerAdapter() {
                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    container.removeView(obj as View)
                }

                override fun getCount(): Int {
                    return guideImageList.size
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    // Each page is inflated fresh, added to the container and returned as its own
                    // key, which is why isViewFromObject compares the view with the key and
                    // destroyItem removes that same view.
                    val view = LayoutInflater.from(this@GuideActivity).inflate(R.layout.item_guide_layout, container, false)
                    val titleTv = view.findViewById<TextView>(R.id.titleTv)
                    val descTv = view.findViewById<TextView>(R.id.descTv)
                    val image = view.findViewById<ImageView>(R.id.guideIv)
                    titleTv.text = guideTitleList[position]
                    descTv.text = guideDescList[position]
                    image.setBackgroundResource(guideImageList[position])
                    container.addView(view)

                    return view
                }

                override fun isViewFromObject(view: View, obj: Any): Boolean {
                    return view == obj
                }
            }

            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    // With five images the last index is 4: position 4 hides the skip text and
                    // shows the join button, and every other position does the reverse.
                    this@GuideActivity.findViewById<TextView>(ViewIds.ignoreTv).visibility = if (position == guideImageList.size - 1) View.GONE else View.VISIBLE
                    this@GuideActivity.findViewById<Button>(ViewIds.joinBtn).visibility = if (position == guideImageList.size - 1) View.VISIBLE else View.GONE
                }
            })
        }
        findViewById<ViewPagerIndicator>(ViewIds.indicator).setViewPager(findViewById<ViewPager>(ViewIds.viewPager))
    }

    private fun skipToMain() {
        // Both preference writes happen before navigation, whichever screen is opened next.
        SharePreHelper.getInstance().setBooleanData("_show_guide_view", false)
        SharePreHelper.getInstance().setLongData("_guide_version_code", 1)
        if (UserHelper.getInstance().userInfo == null) {
            startActivity(LoginActivity::class.java)
        } else {
            startActivity(MainActivity::class.java)
        }
        finish()
        // Called after finish so that the two alpha animations replace the default transition when
        // this screen closes.
        overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out)
    }
}

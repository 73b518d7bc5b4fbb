/*
 * Feeds a ViewPager with one image page per banner, shown with rounded corners, and each page
 * opens either a web page or an app when tapped. Each page is a newly inflated ImageView.
 * instantiateItem adds it to the container and also returns it as the page key, which is why
 * isViewFromObject compares by identity and destroyItem removes the key itself.
 */
package com.brireno.oneapp.ui.adapter

import android.content.Context
import android.graphics.Outline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.oneapp.R
import com.brireno.oneapp.net.data.BannerBean
import com.brireno.oneapp.ui.app.AppLauncher

class BannerPagerAdapter(private val context: Context, private val banners: List<BannerBean>) :
    PagerAdapter() {
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
    override fun getCount(): Int {
        return banners.size
    }

    // with more than one banner a page is narrower than the pager, so the next one shows at the edge
    override fun getPageWidth(position: Int): Float {
        return if (banners.size > 1) 0.75f else 1f
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = LayoutInflater.from(context)
            .inflate(R.layout.item_home_bottom_banner_layout, container, false) as ImageView
        val item = banners[position]
        GlideImageLoader.displayImageErro(
            context,
            item.image,
            imageView,
            R.mipmap.ic_banner_default,
            R.mipmap.common_picture_error51
        )
        // The outline is a rectangle with 8dp corners, sized to the view when the outline is
        // computed. Setting clipToOutline below makes the image follow that outline.
        imageView.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline?) {
                outline?.setRoundRect(
                    0, 0,
                    view.width,
                    view.height,
                    AppUtils.dp2px(context, 8)
                )
            }
        }
        imageView.clipToOutline = true
        imageView.setOnClickListenerWithTrigger {
            // appType 0 opens the banner URL in the routed web page, using the banner title. If no
            // WebProvider is found, the ?. call does nothing.
            if (item.appType == 0) {
                ARouter.getInstance().navigation(WebProvider::class.java)
                    ?.jumpToWeb(context, item.title, item.url)
            } else {
                // Any other type launches the attached app, and only when version info is present.
                // Without it the tap has no effect.
                if (item.infoAndVersionVo != null) {
                    AppLauncher.openApp(context, item.infoAndVersionVo!!)
                }

            }

        }
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}

/*
 * Shows a static list of four staff-benefit entries, each a LinearLayout that opens an in-app web
 * page when tapped. Each click resolves a WebProvider through ARouter and passes the title and URL
 * found at the same index of two parallel arrays.
 */
package com.brireno.oneapp.ui

import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds

class StaffWelfareActivity : BaseActivity() {
    override fun getLayoutID(): Int = R.layout.activity_staff_welfare

    override fun init() {
        // Wires the title bar so its back control closes this screen.
        setTitleBarBackEnable(findViewById<TitleBar>(ViewIds.title_bar))

        // Titles and URLs are matched by position: titles[i] is shown for urls[i]. Adding or
        // reordering an entry means editing both arrays together and the click handler that uses
        // that index.
        val titles = arrayOf(
            "幸福晨光｜快来领取晨光置业生活攻略吧",
            "优+计划｜9折办理汇融国际辣妹子空中食堂就餐卡",
            "幸福晨光｜晨光置业员工宝马购车优惠强势来袭",
            "晨光置业×民生银行｜专属于晨光置业人的信用卡"
        )

        val urls = arrayOf(
            "https://mp.weixin.qq.com/s/yn8wv4qfhAueyYYMBENzCw",
            "https://open.work.weixin.qq.com/wwopen/mpnews?mixuin=AHmWEQAABwAN5eVQAAAUAA&mfid=WW0318-bHRdjQAABwDkHcONNnup0QR2crP32&idx=0&sn=2227641ddd712213be1ff298110a861c&scene=0&clicktime=1556009626&from=singlemessage&isappinstalled=0",
            "https://mp.weixin.qq.com/s/H2c-lp-HBnpAe-thTgP8sg",
            "https://mp.weixin.qq.com/s/iu_2Y1gkf-75A_gayuKeqg"
        )

        // If ARouter returns no WebProvider, the safe call skips jumpToWeb and the tap does
        // nothing. The same holds for the other three entries, which differ only in the layout id
        // and the index (0 to 3) they use.
        findViewById<LinearLayout>(ViewIds.lifeGuideLayout).setOnClickListenerWithTrigger {
            ARouter.getInstance().navigation(WebProvider::class.java)
                ?.jumpToWeb(this@StaffWelfareActivity, titles[0], urls[0])

        }

        findViewById<LinearLayout>(ViewIds.canteenCardLayout).setOnClickListenerWithTrigger {
            ARouter.getInstance().navigation(WebProvider::class.java)
                ?.jumpToWeb(this@StaffWelfareActivity, titles[1], urls[1])

        }

        findViewById<LinearLayout>(ViewIds.carDiscountLayout).setOnClickListenerWithTrigger {
            ARouter.getInstance().navigation(WebProvider::class.java)
                ?.jumpToWeb(this@StaffWelfareActivity, titles[2], urls[2])
        }

        findViewById<LinearLayout>(ViewIds.creditCardLayout).setOnClickListenerWithTrigger {
            ARouter.getInstance().navigation(WebProvider::class.java)
                ?.jumpToWeb(this@StaffWelfareActivity, titles[3], urls[3])
        }
    }
}

/*
 * TravelProvider implementation registered with ARouter that opens travel screens. Home starts
 * TravelHomeActivity directly, while both detail and list requests go through
 * ExaminDetailActivity.start.
 */
package app.travel.router

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.brireno.modulerouter.provider.TravelProvider
import com.brireno.moduletravel.activity.ExaminDetailActivity
import com.brireno.moduletravel.activity.TravelHomeActivity

@Route(name = "文旅", path = "/MODULE/TRAVEL")
class TravelProviderImpl : TravelProvider {

    /**
     * This provider needs no setup, so init does nothing.
     */
    override fun init(context: Context?) = Unit

    override fun openTravelHome(context: Context) {
        context.startActivity(Intent(context, TravelHomeActivity::class.java))
    }

    override fun openTravelDetail(context: Context, id: String, isMyExamine: Boolean) {
        ExaminDetailActivity.start(context, id, isMyExamine)
    }

    override fun openTravelList(context: Context, id: String) {
        // A list request reuses the detail screen with isMyExamine fixed to false.
        ExaminDetailActivity.start(context, id, false)
    }
}

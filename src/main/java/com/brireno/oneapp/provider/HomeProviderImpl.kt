/*
 * Registers the ARouter provider at /home/home, which implements HomeProvider by opening this
 * app's screens. Most methods build an Intent or call an Activity's start helper, and the rest
 * hand a route path to AppLauncher. init does nothing, so no setup call is needed first.
 */
package com.brireno.oneapp.provider

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.brireno.modulerouter.provider.HomeProvider
import com.brireno.moduleuser.until.SignInUntilV2
import com.brireno.oneapp.ui.LaunchActivity
import com.brireno.oneapp.ui.MainActivity
import com.brireno.oneapp.ui.app.AppLauncher
import com.brireno.oneapp.ui.app.LightAppActivity
import com.brireno.oneapp.ui.feedback.FeedbackDetailActivity
import com.brireno.oneapp.ui.feedback.FeedbackListActivity
import com.brireno.oneapp.ui.search.SearchActivity
import com.brireno.oneapp.ui.sign.SignAutomaticActivity
import org.json.JSONObject

@Route(path = "/home/home", name = "主工程")
class HomeProviderImpl : HomeProvider {
    override fun init(context: Context?) {
    }

    override fun openHome(context: Context) {
        SearchActivity.startOa(context)
    }

    /**
     * Expects extra to be a JSON object with a path string. Only the two listed paths pass along
     * an optional extra string, so {"path":"/COMMAND/WARNING","extra":"x"} calls
     * openRoute(context, "/COMMAND/WARNING", "x"), while any other path opens with the path alone.
     * Input that is not JSON or has no path opens nothing, and any exception from launching is
     * swallowed.
     */
    override fun openHomeDetail(context: Context, extra: String) {
        try {
            val jsonObject = JSONObject(extra)
            if (jsonObject.has("path")) {
                val path = jsonObject.getString("path")
                if ("/PROJECT/TRACKER" == path || "/COMMAND/WARNING" == path) {
                    if (jsonObject.has("extra")) {
                        AppLauncher.openRoute(
                            context,
                            path,
                            jsonObject.getString("extra")
                        )
                    } else {
                        AppLauncher.openRoute(context, path)
                    }
                } else {
                    AppLauncher.openRoute(context, path)
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun openHomeMessage(context: Context) {
        FeedbackListActivity.start(context)
    }

    override fun openHomeSearch(context: Context, id: String) {
        FeedbackDetailActivity.start(context, id)
    }

    override fun openHomeMine(context: Context) {
        val intent = Intent(context, LaunchActivity::class.java)
        // NEW_TASK with CLEAR_TASK finishes every activity in the task before LaunchActivity
        // starts, and NEW_TASK also lets a non-Activity context start it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }

    override fun openHomeOrder(context: Context) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("msgType", "0002")
        // The SignInUntilV2 instance is reset before MainActivity opens.
        SignInUntilV2.getInstance(context).reset()
        context.startActivity(intent)
    }

    override fun openHomeCart(context: Context) {
        context.startActivity(Intent(context, SignAutomaticActivity::class.java))
    }

    override fun openHomeCategory(context: Context, path: String) {
        AppLauncher.openRoute(context, path)
    }

    override fun openHomeBanner(context: Context, resourceCode: String) {
        val intent = Intent(context, LightAppActivity::class.java)
        intent.putExtra("resourceCode", resourceCode)
        // NEW_TASK lets a non-Activity context, such as the application, start LightAppActivity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

}

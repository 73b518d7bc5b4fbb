/*
 * Sends a tapped AppItem to the right screen based on its appType. Type 0 opens indexUrl through
 * the WebProvider that ARouter looks up. Type 1 opens the index file of a locally stored offline
 * package, found through LightAppManager, through the same provider. Type 2 maps indexUrl to a
 * native screen in openRoute. openApp is the entry point and records a statistics event after the
 * dispatch, while openRoute is also public so callers can pass an extra JSON param for the routes
 * that read one.
 */
package com.brireno.oneapp.ui.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.mobstat.StatService
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebusiness.archives.ui.activity.ArchivesMainActivity
import com.brireno.modulecommand.ui.task.TaskListActivity
import com.brireno.modulecommand.ui.warning.WarningDetailActivity
import com.brireno.modulecommand.ui.warning.WarningListActivity
import com.brireno.moduleprojecttracker.activity.TrackerMainActivity
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduletravel.activity.TravelHomeActivity
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2
import com.brireno.moduleuser.ui.activity.oa.OaActivityV2
import com.brireno.moduleuser.ui.activity.schedule.UserScheduleActivity
import com.brireno.moduleuser.ui.activity.synergy.sign.UserAttendanceActivity
import com.brireno.moduleuser.ui.activity.synergy.UserSignInActivity
import com.brireno.oneapp.net.data.AppItem
import com.brireno.oneapp.ui.NewsActivity
import com.brireno.oneapp.ui.OfficialDocumentActivity

import org.json.JSONObject

import java.io.File

object AppLauncher {

    /**
     * An appType other than 0, 1 or 2 opens nothing, yet the statistics event at the end is still
     * sent with the item's id and name.
     */
    fun openApp(context: Context, appItem: AppItem) {
        when (appItem.appType) {
            0 -> { // online web page
                val webProvider =
                    ARouter.getInstance().navigation(WebProvider::class.java)
                val appName = appItem.name
                val indexUrl = appItem.indexUrl
                if (!appName.isNullOrEmpty() && !indexUrl.isNullOrEmpty()) {
                    // These two resource codes pass false as a fourth argument to jumpToWeb, and
                    // every other web app uses the provider's default for it.
                    if (appItem.resourceCode == "APP-YY-GYSPJ" ||
                        appItem.resourceCode == "APP-YY-YXRB"
                    ) {
                        webProvider?.jumpToWeb(context, appName, indexUrl, false)
                    } else {
                        webProvider?.jumpToWeb(context, appName, indexUrl)
                    }
                }
            }
            1 -> { // downloaded offline package
                openOfflineApp(context, appItem)
            }
            2 -> { // native route inside the app
                openRoute(context, appItem.indexUrl)
            }
        }
        // This runs after the when block, so the event is recorded even when nothing was opened.
        StatService.onEvent(context, appItem.id, appItem.name)
    }


    /**
     * The order matters: a null version is rejected first, then needsDownload decides whether a
     * local copy is usable, and only then is the index path resolved and checked on disk.
     */
    private fun openOfflineApp(context: Context, item: AppItem) {
        val appVersion = item.version
        if (appVersion == null) {
            Toast.makeText(context, "应用配置信息有误，无法访问", Toast.LENGTH_SHORT).show()
            return
        }
        val lightAppManager = LightAppManager
        // When a download is still needed the app is not opened here, and the toast only tells an
        // ongoing download apart from no download.
        if (lightAppManager.needsDownload(context, item.id, item.indexUrl, appVersion)) {
            if (lightAppManager.isDownloading(item.id)) {
                Toast.makeText(context, "应用下载中，请稍后再试", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "应用未下载", Toast.LENGTH_SHORT).show()
            }
        } else {
            val findLocalIndexPath =
                lightAppManager.findLocalIndexPath(
                    context,
                    item.id,
                    item.indexUrl,
                    appVersion
                )
            // A false needsDownload does not by itself prove the file is there, so an empty path
            // and a missing file both end in the configuration error toast.
            if (findLocalIndexPath.isNullOrEmpty() || !File(findLocalIndexPath).exists()) {
                L.i("index文件未找到")
                Toast.makeText(context, "应用配置信息有误，无法访问", Toast.LENGTH_SHORT).show()
            } else {
                val webProvider =
                    ARouter.getInstance().navigation(WebProvider::class.java)
                webProvider?.jumpToWeb(
                    context,
                    item.name,
                    "file://$findLocalIndexPath"
                )
            }
        }
    }

    /**
     * Each matched route returns at once, so reaching the end of the when means this build does
     * not know the route, which the final toast reports; only the tracker and warning routes read
     * param.
     */
    fun openRoute(context: Context, indexUrl: String, param: String? = null) {
        when (indexUrl) {
            "/COMMAND/TASK" -> {         //任务中心
                context.startActivity(Intent(context, TaskListActivity::class.java))
                return
            }
            "/PROJECT/TRACKER" -> {     //项目进度跟踪

                if(param.isNullOrEmpty()){
                    context.startActivity(Intent(context, TrackerMainActivity::class.java))
                }else{
                    try {
                        // The substring check skips JSON parsing for params that cannot hold the
                        // key, so a param of {"proStageCode":"A","projCode":"B","orgCode":"C"}
                        // opens the detail screen. A param without orgCode opens nothing, and so
                        // does a parse error, since the catch is empty.
                        if(param.contains("proStageCode")){
                            val o = JSONObject(param)
                            if(o.has("proStageCode")&&o.has("projCode")&&o.has("orgCode")){
                                TrackerMainActivity.launchDetail(context,o.getString("proStageCode"),o.getString("projCode"),o.getString("orgCode"))
                            }
                        }

                    } catch (e: Exception) {
                        // malformed parameter: nothing is opened
                    }

                }

                return
            }
            "/COMMAND/WARNING" -> {         //预警信息
                if (param.isNullOrEmpty()) {
                    context.startActivity(Intent(context, WarningListActivity::class.java))
                } else {
                    try {
                        // contains("id") also matches keys such as "userId", so JSONObject.has
                        // does the real check. A valid param without an id opens nothing, but
                        // unlike the tracker route a parse error falls back to the warning list.
                        if (param.contains("id")) {
                            val o = JSONObject(param)
                            if (o.has("id")) {
                                val id = o.getString("id")
                                WarningDetailActivity.start(context, id)
                            }
                        }
                    } catch (e: Exception) {
                        context.startActivity(Intent(context, WarningListActivity::class.java))
                    }
                }
                return
            }
            "/OA/CONTACT" -> {          //通讯录
                context.startActivity(Intent(context, AddressBookActivity2::class.java).apply {
                    // CHECK is the ActivityState passed here, so the address book opens in that
                    // mode.
                    putExtra("activityState", AddressBookActivity2.ActivityState.CHECK)
                })
                return
            }
            "/OA/APPROVAL"->{
                context.startActivity(Intent(context, OaActivityV2::class.java))
                return
            }

            "/USER/SIGNIN_STATISTICS" -> { //签到统计
                UserAttendanceActivity.start(context)
                return
            }

            "/USER/SCHEDULE" -> {  //日程
                val intent = Intent(context, UserScheduleActivity::class.java)
                // The schedule screen gets the current user's id under the "id" extra.
                intent.putExtra("id", UserHelper.getInstance().userId)
                context.startActivity(intent)
                return
            }

            "/APP/OFFICIAL_DOCUMENT" -> {
                context.startActivity(Intent(context, OfficialDocumentActivity::class.java))
                return
            }
            "/APP/NEWS" -> {
                context.startActivity(Intent(context, NewsActivity::class.java))
                return
            }
            "/OA/SIGNIN"->{
                UserSignInActivity.start(context)
                return
            }
            "/APP/ARCHIVES" -> {
                context.startActivity(Intent(context, ArchivesMainActivity::class.java))
                return
            }
            "/MODULE/TRAVEL" -> {
                context.startActivity(Intent(context, TravelHomeActivity::class.java))
                return
            }
            "/APP/YDYF" -> { // opens an external app through its deep link
                // The deep link carries the stored values read under "_access_token" and
                // "_user_code" as its token and userName query parameters.
                val uri =
                    Uri.parse("brireno://cn.brireno.qc/threeapp?token=" + SharePreHelper.getInstance().getTextData("_access_token") + "&userName=" + SharePreHelper.getInstance().getTextData("_user_code"))
                val coupleAppIntent = Intent(
                    Intent.ACTION_VIEW,
                    uri
                )
                // The action is replaced after the intent is built, and the intent is tied to one
                // package, so only that app can resolve it.
                coupleAppIntent.action = "cn.brireno.qc"
                coupleAppIntent.setPackage("cn.brireno.qc")
                // resolveActivity returns null when no installed activity matches, so
                // startActivity is only called when a target exists, and otherwise a toast is
                // shown.
                if (coupleAppIntent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(coupleAppIntent)
                } else {
                    Toast.makeText(context, "该应用不存在！", Toast.LENGTH_SHORT).show()
                }
                return
            }
        }
        // This is reached only for unmatched routes, because every matched branch returns before
        // it.
        Toast.makeText(context, "请更新至最新版本，体验新功能！", Toast.LENGTH_SHORT).show()
    }
}

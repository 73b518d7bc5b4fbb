/*
 * Acts as an invisible relay for push-notification taps. init reads msgType, id, extension and
 * link from the launching intent, or on Huawei devices from a JSON payload in the data string. It
 * then either forwards them to LaunchActivity when no user is logged in, or lets notify route to
 * the matching screen. init always ends by finishing, so the activity never stays on the back
 * stack, and parse failures are swallowed instead of crashing.
 */
package com.brireno.oneapp.ui

import android.content.Intent
import app.user.enums.MessageType
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.SystemUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulecommand.ui.task.TaskDetailActivity
import com.brireno.modulecommand.ui.warning.WarningDetailActivity
import com.brireno.modulerouter.provider.TravelProvider
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleuser.data.bean.MessageBean
import com.brireno.moduleuser.ui.activity.message.MessageActivity
import com.brireno.moduleuser.ui.activity.message.MessageDetailActivity
import com.brireno.moduleuser.ui.activity.message.MessageListActivity
import com.brireno.moduleuser.ui.activity.schedule.ScheduleDetailActivity
import com.brireno.moduleuser.ui.activity.synergy.UserSignInActivity
import com.brireno.oneapp.App
import com.brireno.oneapp.R
import com.brireno.oneapp.ui.feedback.FeedbackDetailActivity
import org.json.JSONObject

class NotifyMessageActivity :BaseActivity() {
    /**
     * Dispatches on the type string. Types that carry data read one key from the extension JSON; a
     * null extension, malformed JSON or missing key all end with no screen opened. Codes not
     * listed fall to the empty else and do nothing.
     */
    private fun notify(msgType:String,id:String?,extension:String?,link:String?){
        when(msgType){
            "1401" -> {
                if (extension != null) {
                    try {
                        val messageBean = Gson().fromJson(extension, MessageBean::class.java)
                        MessageDetailActivity.start(this@NotifyMessageActivity,messageBean)
                    } catch (e: Exception) {

                    }
                }
            }
            "1001" -> {
                if (extension != null) {
                    try {
                        val json = JSONObject(extension)
                        if (json.has("feedBackId")) {
                            val id = json.getString("feedBackId")
                            FeedbackDetailActivity.start(this@NotifyMessageActivity,id)
                        }
                    } catch (e: Exception) {

                    }
                }
            }
            "0001" -> {
                val provider = ARouter
                    .getInstance()
                    .navigation(WebProvider::class.java)
                // A null link becomes an empty string, and if ARouter finds no WebProvider the
                // safe call skips navigation entirely.
                provider?.jumpToWeb(this,"",link ?: "")
            }
            "1501" -> {
                if (extension != null) {
                    try {
                        val json = JSONObject(extension)
                        if (json.has("taskId")) {
                            val taskId = json.getString("taskId")
                            TaskDetailActivity.start(this@NotifyMessageActivity,taskId)
                        }
                    } catch (e: Exception) {

                    }
                }
            }
            "1101" -> {
                startActivity(UserSignInActivity::class.java)
            }
            "0002" -> {
                startActivity(LoginActivity::class.java)
            }
            "1000" -> {
                val listType = MessageType.SYSTEM
                // Opens the list for the SYSTEM type, passing its numeric typeId as a string
                // together with its module.
                MessageListActivity.start(this, listType.typeId.toString(), listType.module)
            }
            "1201" -> {
                startActivity(MessageActivity::class.java)
            }
            "1301" -> {
                // This branch uses the plain id field rather than extension; without an id nothing
                // opens.
                if (id != null) {
                    val intent = Intent(this, ScheduleDetailActivity::class.java)
                    intent.putExtra("id", id)
                    startActivity(intent)
                }
            }
            "1601","1602" -> {
                if (extension != null) {
                    try {
                        val json = JSONObject(extension)
                        if (json.has("resourceId")) {
                            val resourceId = json.getString("resourceId")
                            val travelProvider = ARouter.getInstance().navigation(
                                TravelProvider::class.java
                            )
                            // Both codes share the resourceId lookup: 1601 opens a single travel
                            // detail, while 1602 opens the travel list for that id.
                            if (msgType == "1601") {
                                travelProvider?.openTravelDetail(this@NotifyMessageActivity, resourceId, true)
                            } else {
                                travelProvider?.openTravelList(this@NotifyMessageActivity, resourceId)
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
            }
            "1701","1702"->{
                if (extension != null) {
                    try {
                        val json = JSONObject(extension)
                        // Both 1701 and 1702 lead to the same warning detail screen, keyed by
                        // taskId.
                        if (json.has("taskId")) {
                            val taskId = json.getString("taskId")
                            WarningDetailActivity.start(this@NotifyMessageActivity,taskId)
                        }
                    } catch (e: Exception) {

                    }
                }
            }
            else -> {

            }
        }
    }

    override fun init() {
        try {
            // Defaults to an empty type, so if the extra is absent the when in notify falls
            // through to its no-op branch.
            var msgType = intent?.getStringExtra("msgType") ?: ""
            var id = intent?.getStringExtra("id")
            var extension = intent?.getStringExtra("extension")
            var link = intent?.getStringExtra("link")
            if (SystemUtils.isBrandHuawei()){
                // On Huawei devices the fields arrive as JSON after "action=" in the data string
                val action = intent?.dataString
                // substringAfter returns the whole data string when the marker is missing, so the
                // Gson parse below then sees the full string; a payload such as
                // {"msgType":"1301","id":"7"} yields msgType 1301 and id 7.
                extension = action?.substringAfter("action=")
                // Each field below overrides the intent extra only when the JSON has that key; an
                // as String cast throws if a value is not a string, which lands in the outer
                // catch.
                val map = Gson().fromJson(extension, HashMap::class.java)
                if (extension != null) {
                    if (map.containsKey("msgType")){
                        msgType = map["msgType"] as (String)
                    }
                    if (map.containsKey("id")){
                        id = map["id"] as (String)
                    }
                    if (map.containsKey("extension")){
                        extension = map["extension"] as (String)
                    }
                    if (map.containsKey("link")){
                        link = map["link"] as (String)
                    }
                }
            }

            // Without a logged-in user, every type except 0002 is re-sent to LaunchActivity with
            // the same fields instead of being routed; 0002 is exempt, and notify sends it to
            // LoginActivity.
            if (UserHelper.getInstance().userInfo == null && msgType != "0002") {
                App.setLoggingOut(false)
                val intent = Intent(this,LaunchActivity::class.java)
                intent.putExtra("msgType",msgType)
                intent.putExtra("link", link)

                // id and extension are copied only when present, while link is put even when null.
                if (id!=null){
                    intent.putExtra("id", id)
                }

                if (extension!=null){
                    intent.putExtra("extension", extension)
                }

                // Assigning flags replaces any earlier flags with NEW_TASK alone.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            else{
                notify(msgType,id,extension,link)
            }
        } catch (e: Exception) {
            // Any failure while reading, parsing or casting the payload is only logged, and finish
            // below still runs.
            L.i("--- push $e")
        }
        finish()
    }

    override fun getLayoutID(): Int{
        return R.layout.activity_notify_message
    }
}

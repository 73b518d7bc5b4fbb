/*
 * Registered with ARouter at "/OA/USER", this UserProvider opens user-module screens. Login goes
 * to ChooseAddressActivity, a user page goes to UserPeopleDetailActivity, and the three chooser
 * methods go to AddressBookActivity2 in ORG, PEOPLE or MIXTURE state. The chooser methods first
 * turn id lists into CheckBean lists and serialize them to JSON with Gson. getLoginReceiver
 * registers a DownBroadcastReceiver for download-complete broadcasts, and handleUserEvent
 * unregisters it, so the same receiver must come back to handleUserEvent with the context it was
 * registered on.
 */
package app.resources

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.alibaba.android.arouter.facade.annotation.Route
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulerouter.provider.UserProvider
import com.brireno.moduleuser.receiver.DownBroadcastReceiver
import com.brireno.moduleuser.ui.activity.ChooseAddressActivity
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2
import com.brireno.moduleuser.ui.activity.organization.UserPeopleDetailActivity

@Route(path = "/OA/USER", name = "组织架构")
class OrgRouteProvider : UserProvider {
    override fun init(context: Context?) {
        // Only asserts non-null: a null context throws NullPointerException, and nothing else is
        // set up.
        context!!
    }

    override fun handleUserEvent(context: Context, event: Any?) {
        // Only a DownBroadcastReceiver, such as the one getLoginReceiver returns, is unregistered;
        // any other event, null included, is ignored, and unregistering one never registered on
        // this context throws IllegalArgumentException.
        if (event is DownBroadcastReceiver) {
            context.unregisterReceiver(event)
        }
    }

    override fun startLogin(context: Activity, requestCode: Int) {
        ChooseAddressActivity.Companion.start(context, requestCode)
    }

    override fun openUserPage(context: Context, identifier: String) {
        val intent = Intent(context, UserPeopleDetailActivity::class.java)
        // The identifier travels under the extra key "id".
        intent.putExtra("id", identifier)
        context.startActivity(intent)
    }


    override fun chooseUsers(
        activity: Activity,
        requestCode: Int,
        count: Int,
        whiteIds: List<String>?,
        whiteTitle: String?,
        editable: Boolean,
    ) {
        // Each white id becomes a CheckBean with true as its second argument; a null whiteIds
        // gives an empty list, serialized as [].
        val checkBeans = arrayListOf<CheckBean>()
        whiteIds?.forEach { id ->
            val bean = CheckBean(id, true, "", "", "")
            checkBeans.add(bean)
        }
        val beansJson = com.google.gson.Gson().toJson(checkBeans)
        // Here requestCode goes in as maxOrg while maxPeople is fixed at 0.
        AddressBookActivity2.Companion.start(
            activity,
            AddressBookActivity2.ActivityState.ORG,
            count,
            beansJson,
            maxPeople = 0,
            maxOrg = requestCode
        )
    }

    override fun choosePerson(
        activity: Activity,
        requestCode: Int,
        count: Int,
        initChoose: List<String>?,
        whiteIds: List<String>?,
        whiteTitle: String?,
        editable: Boolean,
    ) {

        val checkBeans = arrayListOf<CheckBean>()
        // Stays an empty string unless initChoose has at least one id, in which case it holds the
        // ids as a JSON string array, e.g. ["a","b"].
        var initJson = ""
        initChoose?.let { list ->
            if (list.isNotEmpty())
                initJson = com.google.gson.Gson().toJson(initChoose)
        }

        whiteIds?.forEach { id ->
            val bean = CheckBean(id, false, "", "", "")
            checkBeans.add(bean)
        }
        val beansJson = com.google.gson.Gson().toJson(checkBeans)

        // Arguments are positional here, unlike the named maxPeople and maxOrg used by the other
        // chooser methods.
        AddressBookActivity2.Companion.start(
            activity,
            AddressBookActivity2.ActivityState.PEOPLE,
            count,
            beansJson,
            initJson,
            requestCode,
            0
        )
    }

    override fun chooseMembers(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        count: Int,
        initChoose: List<String>?,
        whiteIds: List<String>?,
        whiteTitle: String?,
        editable: Boolean,
    ) {
        val checkBeans = arrayListOf<CheckBean>()
        // Initial ids come first marked false, then white ids marked true; an id present in both
        // lists appears twice in the JSON.
        initChoose?.forEach { id ->
            val itemBean = CheckBean(id, false, "", "", "")
            checkBeans.add(itemBean)
        }

        whiteIds?.forEach { id ->
            val whiteItem = CheckBean(id, true, "", "", "")
            checkBeans.add(whiteItem)
        }
        val beansJson = com.google.gson.Gson().toJson(checkBeans)

        // requestCode is sent as maxPeople and resultCode as maxOrg.
        AddressBookActivity2.Companion.start(
            activity,
            AddressBookActivity2.ActivityState.MIXTURE,
            count,
            beansJson,
            maxPeople = requestCode,
            maxOrg = resultCode
        )
    }

    override fun getLoginReceiver(context: Context): BroadcastReceiver {
        // Each call registers a new instance for DownloadManager.ACTION_DOWNLOAD_COMPLETE; the
        // caller keeps it and hands it to handleUserEvent to unregister it.
        var receiver = DownBroadcastReceiver()
        context.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        return receiver
    }
}

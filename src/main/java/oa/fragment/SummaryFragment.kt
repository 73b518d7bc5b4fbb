/*
 * Shows a keyword search summary of OA items in five sections: to-do, in-progress, to-read,
 * finished and self-initiated. reload resets the shared loadedCount and noData state, then starts
 * four queryOa coroutines and one loadReleaseOa coroutine, each fetching at most two records. Each
 * show method either hides its section when nothing came back, or fills that section's
 * RecyclerView with an OaBeanAdapter and clears noData. Every load that returns normally calls
 * onLoadFinished, and the fifth such call chooses between the empty-state text and the scroll
 * view. Taps in any list reach openAuthorizedUrl, which requests a sign-on URL and opens it
 * through the routed WebProvider.
 */
package oa.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.oa.OaBeanV2
import com.brireno.moduleuser.data.bean.oa.OaSelfBean
import com.brireno.moduleuser.ui.adapter.OaBeanAdapter
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

class SummaryFragment : BaseFragment() {
    /**
     * Number of section loads counted since the last reload; onLoadFinished acts only on the call
     * that brings it to exactly 5.
     */
    private var loadedCount = 0
    /**
     * Stays true until any show method finds at least one record; reload sets it back to true
     * before starting new requests.
     */
    private var noData = true

    private fun onLoadFinished() {
        // The check uses ==, so it fires once per reload. For example, if four sections return
        // nothing and the self-initiated one returns an item, noData is false by the fifth call
        // and the scroll view is shown. A load that throws is caught without reaching
        // onLoadFinished, so that section is not counted.
        loadedCount++
        if (loadedCount == 5) { // 5 sections: 待办, 待阅, 在办, 完成, 发起
            if (noData) {
                requireView().findViewById<TextView>(R.id.descTv).visibility = View.VISIBLE
                requireView().findViewById<NestedScrollView>(R.id.summarySv).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.descTv).visibility = View.GONE
                requireView().findViewById<NestedScrollView>(R.id.summarySv).visibility = View.VISIBLE
            }
        }
    }

    private fun loadReleaseOa(key: String) {
        launch {
            try {
                // Without a network the section is still counted toward the five, but its section
                // layout keeps whatever visibility it had.
                if (!AppUtils.isNetworkConnected(requireContext())) {
                    onLoadFinished()
                    return@launch
                }
                val parameter = hashMapOf<String, Any>()
                // An empty key sends no title, so the request is not filtered by title.
                if (key.isNotEmpty()) {
                    parameter["title"] = key
                }
                // Always the first page of two records, so each section shows at most two items.
                parameter["current"] = 1
                parameter["size"] = 2
                val dataManager = UserDataManager.getOrCreate(requireContext())
                val response = dataManager.getSelfOaPage(parameter)
                // Only code "0000" fills the list. Any other code, or a null page or null records,
                // skips showReleaseList but still counts the load below.
                if (response.code == "0000") {
                    (response.body as ResponseModelPage<OaSelfBean>?)?.records?.let {
                        showReleaseList(it.convertToOaBeans(), key)
                    }
                }
                onLoadFinished()
            } catch (e: Exception) {
                // failures are ignored
            }
        }
    }

    /**
     * Builds the JSON query for one of the four task sections, posts it with handleApproval, and
     * hands the page to the matching show method.
     */
    private fun queryOa(taskType: Int, handleType: Int, key: String) {
        launch {
            try {
                if (!AppUtils.isNetworkConnected(requireContext())) {
                    onLoadFinished()
                    return@launch
                }
                val json = JSONObject().apply {
                    // Only taskType 1 is sent as 1; the other types are sent as 0. The sections
                    // differ by handleType, so the calls in reload send (0,0) for to-do, (1,0) for
                    // in-progress, (0,1) for to-read and (0,4) for finished.
                    put("taskType", if (taskType == 1) 1 else 0)
                    put("handleType", handleType)
                    put("handleGroup", "ALL")
                    if (key.isNotEmpty()) {
                        put("title", key)
                    }
                    put("current", 1)
                    put("size", 2)
                    put("sortAsc", false)
                    put("buildSso", false)
                }
                val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())

                val dataManager = UserDataManager.getOrCreate(requireContext())
                val response = dataManager.handleApproval(body)
                
                if (response.code == "0000") {
                    // taskType here only picks the target section. A value outside 0..3 displays
                    // nothing but is still counted.
                    when (taskType) {
                        0 -> {
                            showOaList(response.body as ResponseModelPage<OaBeanV2>?, key)
                        }

                        1 -> {
                            showWorkList(response.body as ResponseModelPage<OaBeanV2>?, key)
                        }

                        2 -> {
                            showReadList(response.body as ResponseModelPage<OaBeanV2>?, key)
                        }

                        3 -> showFinishList(response.body as ResponseModelPage<OaBeanV2>?, key)
                    }
                }
                onLoadFinished()
            } catch (e: Exception) {
                // failures are ignored
            }
        }
    }

    /**
     * A null page or empty records hides the finished section and leaves noData unchanged.
     */
    private fun showFinishList(body: ResponseModelPage<OaBeanV2>?, key: String) {
        if (body?.records.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.oaFinishLt).visibility = View.GONE
            return
        }
        noData = false
        requireView().findViewById<LinearLayout>(R.id.oaFinishLt).visibility = View.VISIBLE
        // Nested scrolling is turned off so that the short list scrolls with the outer
        // NestedScrollView rather than on its own.
        requireView().findViewById<RecyclerView>(R.id.oaFinishRv).isNestedScrollingEnabled = false
        body?.records?.let {
            val adapter = OaBeanAdapter(
                requireContext(), it
            ).apply { keyword = key }
            requireView().findViewById<RecyclerView>(R.id.oaFinishRv).layoutManager = LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(R.id.oaFinishRv).adapter = adapter
            // The adapter's auth callback passes the item's clientId and url to openAuthorizedUrl.
            adapter.setAuthCallback(object : OaBeanAdapter.AuthCallBack {
                override fun onAuthCode(clientId: String, url: String) {
                    openAuthorizedUrl(clientId, url)
                }
            })
        }
    }

    /**
     * Same pattern as showFinishList, applied to the to-read section views.
     */
    private fun showReadList(body: ResponseModelPage<OaBeanV2>?, key: String) {
        if (body?.records.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.oaReadLt).visibility = View.GONE
            return
        }
        noData = false
        requireView().findViewById<LinearLayout>(R.id.oaReadLt).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.oaReadRv).isNestedScrollingEnabled = false
        body?.records?.let {
            val adapter = OaBeanAdapter(
                requireContext(), it
            ).apply { keyword = key }
            requireView().findViewById<RecyclerView>(R.id.oaReadRv).layoutManager = LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(R.id.oaReadRv).adapter = adapter
            adapter.setAuthCallback(object : OaBeanAdapter.AuthCallBack {
                override fun onAuthCode(clientId: String, url: String) {
                    openAuthorizedUrl(clientId, url)
                }
            })
        }
    }

    /**
     * Receives records already converted by convertToOaBeans. An empty list hides the
     * self-initiated section.
     */
    private fun showReleaseList(
        list: List<OaBeanV2>,
        key: String
    ) {
        if (list.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.oaReleaseLt).visibility = View.GONE
            return
        }
        noData = false
        requireView().findViewById<LinearLayout>(R.id.oaReleaseLt).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.oaReleaseRv).isNestedScrollingEnabled = false
        val adapter = OaBeanAdapter(
            requireContext(), list
        ).apply { keyword = key }
        requireView().findViewById<RecyclerView>(R.id.oaReleaseRv).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.oaReleaseRv).adapter = adapter
        adapter.setAuthCallback(object : OaBeanAdapter.AuthCallBack {
            override fun onAuthCode(clientId: String, url: String) {
                openAuthorizedUrl(clientId, url)
            }
        })
    }

    /**
     * Same pattern as showFinishList, applied to the to-do section views oaLt and oaRv.
     */
    private fun showOaList(body: ResponseModelPage<OaBeanV2>?, key: String) {
        if (body?.records.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.oaLt).visibility = View.GONE
            return
        }
        noData = false
        requireView().findViewById<LinearLayout>(R.id.oaLt).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.oaRv).isNestedScrollingEnabled = false
        body?.records?.let {
            val adapter = OaBeanAdapter(
                requireContext(), it
            ).apply { keyword = key }
            requireView().findViewById<RecyclerView>(R.id.oaRv).layoutManager = LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(R.id.oaRv).adapter = adapter
            adapter.setAuthCallback(object : OaBeanAdapter.AuthCallBack {
                override fun onAuthCode(clientId: String, url: String) {
                    openAuthorizedUrl(clientId, url)
                }
            })
        }
    }

    /**
     * Same pattern as showFinishList, applied to the in-progress section views.
     */
    private fun showWorkList(body: ResponseModelPage<OaBeanV2>?, key: String) {
        if (body?.records.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.oaWorkLt).visibility = View.GONE
            return
        }
        noData = false
        requireView().findViewById<LinearLayout>(R.id.oaWorkLt).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.oaWorkRv).isNestedScrollingEnabled = false
        body?.records?.let {
            val adapter = OaBeanAdapter(
                requireContext(), it
            ).apply { keyword = key }
            requireView().findViewById<RecyclerView>(R.id.oaWorkRv).layoutManager = LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(R.id.oaWorkRv).adapter = adapter
            adapter.setAuthCallback(object : OaBeanAdapter.AuthCallBack {
                override fun onAuthCode(clientId: String, url: String) {
                    openAuthorizedUrl(clientId, url)
                }
            })
        }
    }

    /**
     * Maps self-initiated records into OaBeanV2 so that the same adapter can display them. Null
     * text fields become empty strings, and every item gets the stored real name of the current
     * user, which defaults to empty when none is saved.
     */
    private fun List<OaSelfBean>.convertToOaBeans(): List<OaBeanV2> {
        val list = mutableListOf<OaBeanV2>()
        // The formatter uses the device's default locale and time zone. Date(createTime) treats
        // createTime as epoch milliseconds, so a value of 0 formats as 1970/01/01 00:00:00 in UTC.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        val userName = SharePreHelper.getInstance().getTextData("_user_real_NAME", "")
        for (oaSelfBean in this) {
            list.add(
                OaBeanV2(
                    "",
                    sdf.format(Date(oaSelfBean.createTime)),
                    oaSelfBean.creator,
                    userName,
                    "",
                    oaSelfBean.url,
                    oaSelfBean.mobileUrl,
                    oaSelfBean.finishTime ?: "",
                    oaSelfBean.title ?: "",
                    oaSelfBean.updateDate ?: "",
                    oaSelfBean.status,
                    oaSelfBean.approvalUsername,
                    oaSelfBean.statusText,
                    oaSelfBean.ifAppApprove
                )
            )
        }
        return list
    }

    /**
     * Posts clientId and url to createSsoUrl and opens the returned body as a web page with an
     * empty title. If the body is null or no WebProvider is registered, nothing opens. Errors are
     * swallowed, so a failed request gives no feedback.
     */
    fun openAuthorizedUrl(clientId: String, url: String) {
        launch {
            try {
                val json = JSONObject().apply {
                    put("clientId", clientId)
                    put("url", url)
                }
                val requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())
                
                val dataManager = UserDataManager.getOrCreate(requireContext())
                val response = dataManager.createSsoUrl(requestBody)
                
                response.body?.let { ssoUrl ->
                    val provider = ARouter.getInstance().navigation(WebProvider::class.java)
                    provider?.jumpToWeb(requireContext(), "", ssoUrl)
                }
            } catch (e: Exception) {
                // failures are ignored
            }
        }
    }

    /**
     * The layout must contain descTv, summarySv, the five section layouts and lists, and tab1 to
     * tab5, because they are looked up by id here.
     */
    override fun getLayoutID(): Int {
        return R.layout.summary_fragment
    }

    /**
     * A "key" argument, set by newInstance, starts the search at once. Without one, the sections
     * stay as laid out until reload is called.
     */
    override fun initView() {
        arguments?.getString("key")?.let {
            reload(it)
        }
        // Each tab label asks the parent OaTabFragment to switch to tab 1 through 5. If the parent
        // is any other type, the click does nothing.
        requireView().findViewById<TextView>(R.id.tab1).setOnClickListener {
            (parentFragment as? OaTabFragment)?.selectTab(1)
        }
        requireView().findViewById<TextView>(R.id.tab2).setOnClickListener {
            (parentFragment as? OaTabFragment)?.selectTab(2)
        }
        requireView().findViewById<TextView>(R.id.tab3).setOnClickListener {
            (parentFragment as? OaTabFragment)?.selectTab(3)
        }
        requireView().findViewById<TextView>(R.id.tab4).setOnClickListener {
            (parentFragment as? OaTabFragment)?.selectTab(4)
        }
        requireView().findViewById<TextView>(R.id.tab5).setOnClickListener {
            (parentFragment as? OaTabFragment)?.selectTab(5)
        }
    }

    /**
     * Public so the parent can rerun the search with a new key. The counters are reset before any
     * request starts, so the new round counts from zero.
     */
    fun reload(key: String) {
        // New request, reset loadedCount and noData flag
        loadedCount = 0
        noData = true
        // Without either OA permission, no request is made and the empty-state text is shown
        // directly.
        if (FeaturesUtils.hasPermission(FeaturesEnum.HomeOA) ||
            FeaturesUtils.hasPermission(FeaturesEnum.HomeOAStaff)) { // 判断权限
            // The five coroutines run independently, so sections may fill in any order. Only the
            // count of finished loads decides the final visibility.
            queryOa(0, 0, key) // 获取待办
            queryOa(1, 0, key) // 获取在办
            queryOa(2, 1, key) // 获取待阅
            queryOa(3, 4, key) // 获取完成
            loadReleaseOa(key) // 获取本人已发起的
        } else {
            requireView().findViewById<TextView>(R.id.descTv).visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.summarySv).visibility = View.GONE
        }
    }

    companion object {
        /**
         * Returns a new instance of this fragment that searches with the given key.
         */
        fun newInstance(key: String): SummaryFragment {
            // The key is kept in the arguments Bundle so it is still available after the fragment
            // is recreated; initView reads it back.
            return SummaryFragment().apply {
                arguments = Bundle().apply {
                    putString("key", key)
                }
            }
        }
    }
}

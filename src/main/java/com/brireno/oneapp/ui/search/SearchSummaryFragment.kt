/*
 * Runs one keyword search over seven sources and shows each source's hits as its own section in a
 * single summary screen. The sources are local app and contact databases plus remote course,
 * document, news and two OA approval queries. Each loader runs on its own, fills or hides its
 * section, and then calls loadStepDone exactly once on its normal paths. loadStepDone counts these
 * reports in the shared loadStep. When the count reaches seven, it uses the shared hasResult flag
 * to choose between the result scroll view and the empty-state text. search must reset both fields
 * before any loader starts, because each loader reports back asynchronously.
 */
package com.brireno.oneapp.ui.search

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData
import com.brireno.moduleuser.data.bean.alluser.UserDtoData
import com.brireno.moduleuser.data.bean.oa.OaBeanV2
import com.brireno.moduleuser.database.UserDatabaseHolder
import com.brireno.moduleuser.ui.adapter.OaBeanAdapter
import com.brireno.moduleuser.ui.adapter.SearchGroupAdapter
import com.brireno.moduleuser.ui.adapter.SearchUserAdapter
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.AppItem
import com.brireno.oneapp.net.data.Course
import com.brireno.oneapp.net.data.News
import com.brireno.oneapp.net.data.OfficialDocument
import com.brireno.oneapp.ui.adapter.AppMenuAdapter2
import com.brireno.oneapp.ui.adapter.CourseAdapter
import com.brireno.oneapp.ui.adapter.NewsAdapter
import com.brireno.oneapp.ui.adapter.OfficialDocumentAdapter
import com.brireno.oneapp.ui.app.AppLauncher
import com.brireno.oneapp.ui.app.AppMenuActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

class SearchSummaryFragment : BaseFragment() {

    /**
     * Number of loaders that have reported for the current search; loadStepDone acts only when it
     * reaches exactly 7.
     */
    private var loadStep = 0
    /**
     * Starts true for each search and is set to false by any section that gets data, so true at
     * the end means the empty-state text is shown.
     */
    private var hasResult = true

    companion object {
        /**
         * The keyword stored under "key" is read back in initView, which starts the search right
         * away.
         */
        fun newInstance(key: String): SearchSummaryFragment {
            val fragment = SearchSummaryFragment()
            val bundle = Bundle()
            bundle.putString("key", key)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_search_summary
    }

    override fun initView() {
        // A missing or empty key leaves every section in its layout state with no request sent.
        val key = arguments?.getString("key")
        if (!key.isNullOrEmpty()) {
            search(key)
        }
        // Each tab label forwards its fixed index, 1 to 6, to SearchActivity.toggleTab; when
        // another activity hosts the fragment, the click does nothing.
        requireView().findViewById<TextView>(ViewIds.tab1Tv).setOnClickListenerWithTrigger {
            if (activity is SearchActivity) {
                (activity as SearchActivity).toggleTab(1)
            }
        }
        requireView().findViewById<TextView>(ViewIds.tab2Tv).setOnClickListenerWithTrigger {
            if (activity is SearchActivity) {
                (activity as SearchActivity).toggleTab(2)
            }
        }
        requireView().findViewById<TextView>(ViewIds.tab3Tv).setOnClickListenerWithTrigger {
            if (activity is SearchActivity) {
                (activity as SearchActivity).toggleTab(3)
            }
        }
        requireView().findViewById<TextView>(ViewIds.tab4Tv).setOnClickListenerWithTrigger {
            if (activity is SearchActivity) {
                (activity as SearchActivity).toggleTab(4)
            }
        }
        requireView().findViewById<TextView>(ViewIds.tab5Tv).setOnClickListenerWithTrigger {
            if (activity is SearchActivity) {
                (activity as SearchActivity).toggleTab(5)
            }
        }
        requireView().findViewById<TextView>(ViewIds.tab6Tv).setOnClickListenerWithTrigger {
            if (activity is SearchActivity) {
                (activity as SearchActivity).toggleTab(6)
            }
        }
    }

    /**
     * Can be called again for a new keyword; it resets the counters and then starts all seven
     * loaders, whose reports arrive in any order.
     */
    fun search(key: String) {
        loadStep = 0
        hasResult = true
        loadApp(key)
        loadContact(key)
        // The OA, document and news requests all read this stored token. With an empty token they
        // are not started, and their four reports are added at once so the total can still reach
        // 7.
        if (SharePreHelper.getInstance().getTextData("_LtpaToken").isEmpty()) {
            // The four token-based loaders are skipped and counted as done
            loadStep += 4
        } else {
            loadOa(0, key)
            loadOa(1, key)
            loadOfficialDocument(key)
            loadNews(key)
        }
        // Courses are loaded whether or not the token is present, so this is the seventh report in
        // both branches.
        loadCourse(key)
    }

    /**
     * Filters the locally stored app menu on a background dispatcher, then returns to the
     * launching context to build the grid.
     */
    private fun loadApp(keyword: String) {
        launch {
            val list = arrayListOf<AppItem>()
            withContext(Dispatchers.IO) {
                // Only the first stored row is read; each of its groups may hold a null list,
                // which is skipped.
                val appInfos =
                    AppDatabaseHolder.getDatabase(requireContext()).appDao()
                        .getAll()
                if (!appInfos.isNullOrEmpty()) {
                    val childList = appInfos[0].all
                    for (data in childList) {
                        val sdkLibraries = data.list
                        sdkLibraries?.forEach {
                            // Plain case-sensitive substring match; an app whose name contains the
                            // keyword anywhere is kept.
                            if (it.name.contains(keyword)) {
                                list.add(it)
                            }
                        }
                    }
                }
            }
            // Caps the hits at four because showApps appends one extra cell. For example, 7
            // matches become 4 apps plus the extra entry, which is 5 cells and exactly one row of
            // the 5-column grid.
            if (list.size > 4) {
                showApps(list.subList(0, 4), keyword)
            } else {
                showApps(list, keyword)
            }
        }
    }

    /**
     * An empty or null list hides the app section and still counts as a finished step.
     */
    private fun showApps(list: MutableList<AppItem>?, keyword: String) {
        if (list.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.appLt).visibility = View.GONE
            loadStepDone()
            return
        }
        // hasResult is cleared before loadStepDone, so that if this is the seventh report the
        // final check already sees that apps were found.
        hasResult = false
        loadStepDone()
        requireView().findViewById<LinearLayout>(ViewIds.appLt).visibility = View.VISIBLE
        // Sentinel entry with id "-1"; the click handler below opens the full app menu for this
        // entry instead of launching an app.
        list.add(AppItem("-1", "全部应用", "", 0, 0, null, "", "", "", 0))
        // Five columns match the cap of four hits plus the sentinel.
        val layoutManager = GridLayoutManager(requireContext(), 5)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(ViewIds.appRv).layoutManager = layoutManager
        val appMenuAdapter2 = AppMenuAdapter2(
            requireContext(),
            list,
            object : AppMenuAdapter2.OnAppClickListener {
                override fun onAppClick(position: Int, appItem: AppItem) {
                    // The sentinel opens AppMenuActivity with request code 100; every other item
                    // is started through AppLauncher.
                    if (appItem.id == "-1") {
                        startActivityForResult(AppMenuActivity::class.java, null, 100)
                    } else {
                        AppLauncher.openApp(requireContext(), appItem)
                    }
                }
            }, keyword, false
        )
        requireView().findViewById<RecyclerView>(ViewIds.appRv).adapter = appMenuAdapter2
    }

    /**
     * Collects at most three contact hits in total, users first and then organizations, on a
     * background dispatcher, then fills the two contact lists.
     */
    private fun loadContact(keyword: String) {
        launch {
            val lt = ArrayList<UserDtoData>()
            val orgLt = ArrayList<OrgInfoDtoData>()
            try {
                withContext(Dispatchers.IO) {
                    val userData =
                        UserDatabaseHolder.getDatabase(requireContext())
                            .userDao().getUsersByDeptId(keyword)
                    // A return from forEach only skips the current element, so the loop goes on to
                    // the end but adds nothing after the third user.
                    userData.forEach {
                        if (lt.size == 3) {
                            return@forEach
                        }
                        lt.add(it)
                    }
                    // Once three users are found, the organization query is skipped because the
                    // total of three is already reached.
                    if (lt.isNotEmpty() && lt.size >= 3) {
                        return@withContext
                    }
                    val orgList =
                        UserDatabaseHolder.getDatabase(requireContext())
                            .orgInfoDao().getOrgInfosByParent(keyword)
                    // Organizations fill whatever room the users left. For example, 1 user leaves
                    // room for 2 organizations whose names contain the keyword.
                    orgList.forEach {
                        if (it.name.contains(keyword)) {
                            if (lt.size + orgLt.size == 3) {
                                return@forEach
                            }
                            orgLt.add(it)
                        }
                    }
                }
            } catch (e: Exception) {
                // A database exception ends this coroutine here, before the contact section is
                // updated or loadStepDone is called.
                return@launch
            }
            try {
                // view?. lets this run without a crash if the view is gone when the background
                // work returns.
                if (lt.isEmpty() && orgLt.isEmpty()) {
                    view?.findViewById<LinearLayout>(ViewIds.contactLt)?.visibility =
                        View.GONE
                } else {
                    view?.findViewById<LinearLayout>(ViewIds.contactLt)?.visibility =
                        View.VISIBLE
                    val searchUserAdapter = SearchUserAdapter(requireContext())
                    searchUserAdapter.setSearchResults(lt, keyword)
                    requireView().findViewById<RecyclerView>(ViewIds.contactRv).isNestedScrollingEnabled =
                        false
                    requireView().findViewById<RecyclerView>(ViewIds.contactRv).layoutManager =
                        LinearLayoutManager(requireContext())
                    requireView().findViewById<RecyclerView>(ViewIds.contactRv).adapter =
                        searchUserAdapter
                    val searchGroupAdapter = SearchGroupAdapter(requireContext())
                    searchGroupAdapter.setSearchResults(orgLt, keyword)
                    val layoutManager = LinearLayoutManager(requireContext())
                    layoutManager.orientation = LinearLayoutManager.VERTICAL
                    requireView().findViewById<RecyclerView>(ViewIds.contactOrgRv).layoutManager =
                        layoutManager
                    requireView().findViewById<RecyclerView>(ViewIds.contactOrgRv).adapter =
                        searchGroupAdapter
                    // Set before loadStepDone below so the final visibility decision counts
                    // contacts as results.
                    hasResult = false
                }
                loadStepDone()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Course search goes through the Rx data layer. The subscription is passed to addDisposable,
     * and every outcome ends in exactly one loadStepDone, either here or inside showCourses.
     */
    private fun loadCourse(keyword: String) {
        DataManager.getOrCreate(requireContext())
            .searchCourses(keyword, 1, 1)
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<ResponseModelPage<Course>>>() {
                override fun success(data: ResponseModel<ResponseModelPage<Course>>) {
                    // Only code "0000" passes the page on to showCourses; other codes are counted here.
                    if ("0000" == data.code) {
                        showCourses(data.body, keyword)
                    } else {
                        loadStepDone()
                    }
                }

                // Network or parse failures count as a finished step, so the summary can still
                // reach 7.
                override fun failure(code: Int, message: String) {
                    loadStepDone()
                }

            })
            .apply {
                addDisposable(this)
            }
    }

    /**
     * Requests the first page of up to 5 official documents, ordered by creation time with orderBy
     * "down", and sends the stored token with the request.
     */
    private fun loadOfficialDocument(keyword: String) {
        val ltpaToken = SharePreHelper.getInstance().getTextData("_LtpaToken")
        val paramsJson = JsonObject()
        paramsJson.addProperty("orderByType", "docCreateTime")
        paramsJson.addProperty("current", 1)
        paramsJson.addProperty("size", 5)
        paramsJson.addProperty("categoryId", "140dd49216866ff0cef2a8f44b49c789")
        paramsJson.addProperty("orderBy", "down")
        // With an empty keyword no title filter is sent, so the request is not narrowed by title.
        if (keyword.isNotEmpty()) {
            paramsJson.addProperty("title", keyword)
        }
        val paramsBody = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            paramsJson.toString()
        )
        DataManager.getOrCreate(requireContext())
            .getOfficialDocumentPageWithCookie(ltpaToken, paramsBody)
            .compose(RxSchedulers.compose())
            .subscribeWith(object :
                ResponseCallBack<ResponseModel<ResponseModelPage<OfficialDocument>>>() {
                override fun success(data: ResponseModel<ResponseModelPage<OfficialDocument>>) {
                    // Both "0000" and "0" count as success for this endpoint; any other code only
                    // counts the step.
                    if ("0000" == data.code || "0" == data.code) {
                        showDocuments(data.body, keyword)
                    } else {
                        loadStepDone()
                    }
                }

                override fun failure(code: Int, message: String) {
                    loadStepDone()
                }
            })
            .apply {
                addDisposable(this)
            }
    }

    /**
     * Same request shape as loadOfficialDocument, but ordered by publish time and sent to the news
     * endpoint.
     */
    private fun loadNews(keyword: String) {
        val ltpaToken = SharePreHelper.getInstance().getTextData("_LtpaToken")
        val paramsJson = JsonObject()
        paramsJson.addProperty("orderByType", "publishTime")
        paramsJson.addProperty("current", 1)
        paramsJson.addProperty("size", 5)
        paramsJson.addProperty("categoryId", "140dd49216866ff0cef2a8f44b49c789")
        paramsJson.addProperty("orderBy", "down")
        if (keyword.isNotEmpty()) {
            paramsJson.addProperty("title", keyword)
        }
        val paramsBody = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            paramsJson.toString()
        )
        DataManager.getOrCreate(requireContext())
            .getNews(ltpaToken, paramsBody)
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<ResponseModelPage<News>>>() {
                override fun success(data: ResponseModel<ResponseModelPage<News>>) {
                    // The success codes and fallback match the document loader, so each outcome
                    // gives exactly one report.
                    if ("0000" == data.code || "0" == data.code) {
                        showNews(data.body, keyword)
                    } else {
                        loadStepDone()
                    }
                }

                override fun failure(code: Int, message: String) {
                    loadStepDone()
                }
            })
            .apply {
                addDisposable(this)
            }
    }

    /**
     * handleType 0 feeds the OA section and 1 feeds the read-OA section; search makes one call
     * with each value.
     */
    private fun loadOa(handleType: Int, keyword: String) {
        launch {
            val it = try {
                // Without a network connection the request is not built, and the step is still
                // counted.
                if (!AppUtils.isNetworkConnected(requireContext())) {
                    loadStepDone()
                    return@launch
                }
                val obj = JSONObject()
                obj.put("taskType", 0)
                obj.put("handleType", handleType)
                obj.put("handleGroup", "ALL")
                if (keyword.isNotEmpty()) {
                    obj.put("title", keyword)
                }
                obj.put("current", 1)
                // Requests only the first 2 records of the first page.
                obj.put("size", 2)
                obj.put("sortAsc", false)
                obj.put("buildSso", false)
                val paramsBody = RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    obj.toString()
                )
                // Any exception while building the body or calling the endpoint goes to the catch
                // below, which counts the step.
                UserDataManager.getOrCreate(requireContext()).handleApproval(paramsBody)
            } catch (e: Exception) {
                loadStepDone()
                return@launch
            }
            try {
                if (it.code == "0000") {
                    // The response body goes to the show method for this handleType, and that
                    // method performs the loadStepDone call.
                    when (handleType) {
                        0 -> {
                            showOa(it.body, keyword)
                        }
                        1 -> {
                            showOaRead(it.body, keyword)
                        }
                    }
                } else {
                    loadStepDone()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Shows every course record on the returned page; a null page or empty records hides the
     * section.
     */
    private fun showCourses(page: ResponseModelPage<Course>?, keyword: String) {
        if (page != null && !page.records.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.courseLt).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.courseRv).isNestedScrollingEnabled = false
            val courseAdapter = CourseAdapter(requireContext(), false, keyword, 15, false)
            requireView().findViewById<RecyclerView>(ViewIds.courseRv).layoutManager = LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(ViewIds.courseRv).adapter = courseAdapter
            // Records are set after the adapter and layout manager are attached to the list.
            courseAdapter.setCourses(page.records)
            hasResult = false
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.courseLt).visibility = View.GONE
        }
        loadStepDone()
    }

    /**
     * Shows at most two of the up to five documents requested, then reports the step in both
     * branches.
     */
    private fun showDocuments(page: ResponseModelPage<OfficialDocument>?, keyword: String) {
        if (page != null && !page.records.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.documentLt).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.documentRv).isNestedScrollingEnabled = false
            val adapter = OfficialDocumentAdapter(requireContext(), loadOnCreate = false)
            requireView().findViewById<RecyclerView>(ViewIds.documentRv).layoutManager = LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(ViewIds.documentRv).adapter = adapter
            // For example, 5 records become subList(0, 2); 1 or 2 records are passed through
            // unchanged.
            if (!page.records.isNullOrEmpty() && page.records!!.size > 2) {
                adapter.updateData(page.records!!.subList(0, 2), keyword)
            } else {
                adapter.updateData(page.records, keyword)
            }
            hasResult = false
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.documentLt).visibility = View.GONE
        }
        loadStepDone()
    }

    /**
     * Same two-item cap as showDocuments, applied to news.
     */
    private fun showNews(page: ResponseModelPage<News>?, keyword: String) {
        if (page != null && !page.records.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.newsLt).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.newsRv).isNestedScrollingEnabled = false
            val adapter = NewsAdapter(requireContext(), autoRefresh = false)
            requireView().findViewById<RecyclerView>(ViewIds.newsRv).layoutManager = LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(ViewIds.newsRv).adapter = adapter
            // The outer check already guarantees non-null, non-empty records, so the non-null
            // assertions here hold.
            if (page.records!!.size > 2) {
                adapter.updateList(page.records!!.subList(0, 2), keyword)
            } else {
                adapter.updateList(page.records, keyword)
            }
            hasResult = false
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.newsLt).visibility = View.GONE
        }
        loadStepDone()
    }

    /**
     * Fills the read-OA section with the records from handleType 1 and reports the step whether or
     * not it found data.
     */
    private fun showOaRead(page: ResponseModelPage<OaBeanV2>?, keyword: String) {
        if (page != null && !page.records.isNullOrEmpty()) {
            page.records?.let {
                requireView().findViewById<LinearLayout>(ViewIds.oaReadLt).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(ViewIds.oaReadRv).isNestedScrollingEnabled = false
                hasResult = false
                val adapter = OaBeanAdapter(requireContext(), it)
                adapter.keyword = keyword
                requireView().findViewById<RecyclerView>(ViewIds.oaReadRv).layoutManager = LinearLayoutManager(requireContext())
                requireView().findViewById<RecyclerView>(ViewIds.oaReadRv).adapter = adapter
                // Item clicks that need an auth code come back through this callback and are
                // turned into an SSO address by openAuthUrl.
                adapter.setAuthCallback(object : OaBeanAdapter.AuthCallBack {
                    override fun onAuthCode(clientId: String, url: String) {
                        openAuthUrl(clientId, url)
                    }
                })
            }
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.oaReadLt).visibility = View.GONE
        }
        loadStepDone()
    }

    /**
     * Same as showOaRead, but for handleType 0 records and the OA section.
     */
    private fun showOa(page: ResponseModelPage<OaBeanV2>?, keyword: String) {
        if (page != null && !page.records.isNullOrEmpty()) {
            page.records?.let {
                requireView().findViewById<LinearLayout>(ViewIds.oaLt).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(ViewIds.oaRv).isNestedScrollingEnabled = false
                hasResult = false
                val adapter = OaBeanAdapter(requireContext(), it)
                adapter.keyword = keyword
                requireView().findViewById<RecyclerView>(ViewIds.oaRv).layoutManager = LinearLayoutManager(requireContext())
                requireView().findViewById<RecyclerView>(ViewIds.oaRv).adapter = adapter
                adapter.setAuthCallback(object : OaBeanAdapter.AuthCallBack {
                    override fun onAuthCode(clientId: String, url: String) {
                        openAuthUrl(clientId, url)
                    }
                })
            }
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.oaLt).visibility = View.GONE
        }
        loadStepDone()
    }

    // Once all seven loaders have reported, show either the results or the empty hint
    private fun loadStepDone() {
        loadStep++
        if (loadStep == 7 && isAdded) {
            // The empty-state text and the result scroll view are always set to opposite
            // visibilities.
            if (hasResult) {
                requireView().findViewById<TextView>(ViewIds.descTv).visibility = View.VISIBLE
                requireView().findViewById<NestedScrollView>(ViewIds.summarySv).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(ViewIds.descTv).visibility = View.GONE
                requireView().findViewById<NestedScrollView>(ViewIds.summarySv).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sends clientId and url to createSsoUrl, then opens the returned address in the web page from
     * WebProvider.
     */
    fun openAuthUrl(clientId: String, url: String) {
        launch {
            val resp = try {
                val obj = JSONObject()
                obj.put("clientId", clientId)
                obj.put("url", url)
                val paramsBody = RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    obj.toString()
                )
                // If building the body or the request throws, the coroutine returns without
                // opening anything.
                UserDataManager.getOrCreate(requireContext()).createSsoUrl(
                    paramsBody
                )
            }catch (e:Exception){
                return@launch
            }
            try {
                // A null body means there is no address to open, so no navigation happens.
                resp.body?.let {
                    ARouter.getInstance()
                        .navigation(WebProvider::class.java)?.jumpToWeb(
                            requireContext(),
                            "",
                            it
                        )
                }
            }catch(e:Exception){
            }
        }
    }

}

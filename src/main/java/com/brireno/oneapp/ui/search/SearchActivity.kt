/*
 * Provides a search screen that shows saved keywords, records each new keyword in the local search
 * history, and shows results either across seven tabbed fragments or in one fragment chosen by the
 * "type" extra. init reads that extra, wires the search field and the cancel and delete controls,
 * and loads the history list. search saves the keyword off the main thread, then hands it to
 * showAllResults or showTypedResults. Both display paths build their fragments only on the first
 * search, guarded by the searching flag, and later searches pass the new keyword to the fragments
 * already stored in the fields. Database work runs in coroutines launched on the activity, which
 * are cancelled in onDestroy.
 */
package com.brireno.oneapp.ui.search

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.base.FragmentViewPagerAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.AppUtils
import com.brireno.oneapp.R
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.data.SearchHistoryBean
import oa.fragment.OaTabFragment
import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchActivity : BaseActivity() {

    /**
     * Set by the first search that builds result fragments; once true, later searches reuse the
     * stored fragments instead of creating new ones.
     */
    private var searching = false

    private var allFragment: SearchSummaryFragment? = null

    private var contactsFragment: SearchContactFragment? = null

    private var oaFragment: OaTabFragment? = null

    private var pendingFragment: OaTabFragment? = null

    private var documentFragment: SearchListFragment? = null

    private var newsFragment: SearchNewsFragment? = null

    private var courseFragment: SearchCourseFragment? = null

    /**
     * Holds the single fragment added to contentFt in typed mode; it stays null in All mode or
     * when pageType matches no branch.
     */
    var fragment: BaseFragment? = null

    /**
     * Holds the name of a SearchType value and decides between the tabbed and the single-fragment
     * result layouts.
     */
    private var pageType: String = ""

    enum class SearchType {
        All,
        OA,
        News,
        OfficialDocument,
        Course
    }

    override fun getLayoutID(): Int = R.layout.oneapp_activity_search

    override fun init() {
        // A missing extra falls back to the tabbed All layout.
        pageType = intent.getStringExtra("type") ?: SearchType.All.name
        searchEt.requestFocus()
        searchEt.isFocusableInTouchMode = true
        // Only the IME search action starts a search; returning false for other actions leaves
        // them to the default handling.
        searchEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(searchEt.text.toString().trim())
                return@setOnEditorActionListener true
            }
            false
        }
        cancelTv.setOnClickListenerWithTrigger {
            finish()
        }
        deleteIv.setOnClickListenerWithTrigger {
            deleteHistory()
        }
        loadHistoryData()
    }

    private fun loadHistoryData() {
        // The query runs on Dispatchers.IO, and rendering resumes on the launching context once
        // the list has been read.
        launch {
            val list = withContext(Dispatchers.IO) {
                AppDatabaseHolder.getInstance(this@SearchActivity)
                    .searchHistoryDao().getAll()
            }
            renderHistory(list)
        }
    }

    private fun renderHistory(list: List<SearchHistoryBean>) {
        // Clearing first keeps repeated loads from duplicating history items.
        historyFL.removeAllViews()
        list.forEach { bean ->
            val itemView =
                LayoutInflater.from(this@SearchActivity).inflate(
                    R.layout.item_layout_search_history,
                    historyFL,
                    false
                )
            val nameTv = itemView.findViewById<TextView>(R.id.nameTv)
            nameTv.text = bean.name
            // Tapping a history item fills the field, moves the cursor to the end, and searches
            // the same keyword as typing it would.
            itemView.setOnClickListenerWithTrigger {
                searchEt.setText(bean.name)
                searchEt.setSelection(searchEt.length())
                search(bean.name)
            }
            historyFL.addView(itemView)
        }
    }

    internal fun search(s: String) {
        // Empty input does nothing: no history row is written and no result view is shown. Callers
        // trim first, so input made only of spaces ends here too.
        if (s.isEmpty()) {
            return
        }
        AppUtils.hideSoftInputFromWindow(this)
        launch {
            withContext(Dispatchers.IO) {
                val dao =
                    AppDatabaseHolder.getInstance(this@SearchActivity).searchHistoryDao()
                // Deleting any row with the same keyword before inserting keeps each keyword in
                // history at most once; for example, searching "a" twice leaves one "a" row.
                dao.deleteByKeyword(s)
                val searchHistoryBean = SearchHistoryBean(s)
                dao.insert(searchHistoryBean)
            }
            // This runs only after the IO block finishes, so results appear once the history write
            // is done.
            if (pageType == SearchType.All.name) {
                showAllResults(s)
            } else {
                showTypedResults(s)
            }
        }
    }

    private fun showAllResults(s: String) {
        // On repeat searches, each existing fragment reloads with the new keyword; safe calls skip
        // any fragment that was never created.
        if (searching) {
            allFragment?.search(s)
            contactsFragment?.setSearchKey(s)
            oaFragment?.reloadLists(s)
            pendingFragment?.reloadLists(s)
            documentFragment?.searchByKey(s)
            newsFragment?.searchNews(s)
            courseFragment?.searchCourses(s)
            return
        }
        searching = true
        contentLt.visibility = View.VISIBLE
        historyLt.visibility = View.GONE
        allFragment = SearchSummaryFragment.newInstance(s)
        contactsFragment = SearchContactFragment.newInstance(s)
        oaFragment = OaTabFragment.Factory.newInstance(1, s)
        pendingFragment = OaTabFragment.Factory.newInstance(2, s)
        documentFragment = SearchListFragment.newInstance(s)
        newsFragment = SearchNewsFragment.newInstance(s)
        courseFragment = SearchCourseFragment.newInstance(s)
        val list = arrayListOf<BaseFragment>()
        list.add(allFragment!!)
        list.add(contactsFragment!!)
        list.add(oaFragment!!)
        list.add(pendingFragment!!)
        list.add(documentFragment!!)
        list.add(newsFragment!!)
        list.add(courseFragment!!)
        // Tabs are linked before the adapter is set. The loop below then sets each tab's text by
        // position, so titles must stay in the same order as list.
        tabLayout.setupWithViewPager(contentVp)
        contentVp.adapter = FragmentViewPagerAdapter(list, supportFragmentManager)
        val titles = arrayOf("全部", "联系人", "待审", "待阅", "房产公文", "房产新闻", "热门课程")
        // A limit equal to the page count keeps all seven pages alive, so the stored references
        // above stay attached for later reloads.
        contentVp.setOffscreenPageLimit(titles.size)

        for (i in 0 until titles.size) {
            val tab = tabLayout.getTabAt(i)
            tab?.text = titles[i]
        }
    }

    fun toggleTab(index: Int) {
        // Indices outside 0 until contentVp.childCount are ignored; childCount counts the pager's
        // created page views, not the adapter's page count.
        if (index in 0 until contentVp.childCount) {
            contentVp.setCurrentItem(index, true)
        }
    }

    private fun showTypedResults(s: String) {
        // In typed mode only the fragment created for this pageType is non-null, so among these
        // calls only that one has any effect.
        if (searching) {
            allFragment?.search(s)
            oaFragment?.reloadLists(s)
            contactsFragment?.setSearchKey(s)
            documentFragment?.searchByKey(s)
            newsFragment?.searchNews(s)
            courseFragment?.searchCourses(s)
        } else {
            searching = true
            contentFt.visibility = View.VISIBLE
            historyLt.visibility = View.GONE
            // If pageType matches none of these branches, fragment stays null and nothing is
            // added, yet searching is already true, so later searches also show nothing.
            when {
                pageType == SearchType.OA.name -> {
                    oaFragment = OaTabFragment.Factory.newInstance(0, s)
                    fragment = oaFragment
                }
                pageType == SearchType.OfficialDocument.name -> {
                    documentFragment = SearchListFragment.newInstance(s)
                    fragment = documentFragment
                }
                pageType == SearchType.News.name -> {
                    newsFragment = SearchNewsFragment.newInstance(s)
                    fragment = newsFragment
                }
                pageType == SearchType.Course.name -> {
                    courseFragment = SearchCourseFragment.newInstance(s)
                    fragment = courseFragment
                }
            }
            if (fragment != null) {
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.add(R.id.contentFt, fragment!!)
                fragmentTransaction.commit()
            }

        }
    }

    private fun deleteHistory() {
        launch {
            withContext(Dispatchers.IO) {
                AppDatabaseHolder.getInstance(this@SearchActivity)
                    .searchHistoryDao().deleteAll()
            }
            historyFL.removeAllViews()
        }
    }


    /**
     * The activity itself is the coroutine scope used by launch; cancelling it here stops pending
     * database jobs from updating views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }


    companion object {
        /**
         * Passes the SearchType's name as the "type" extra, which init reads back into pageType.
         */
        fun start(context: Context, type: SearchType) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("type", type.name)
            context.startActivity(intent)
        }

        /**
         * Behaves the same as start called with SearchType.OA.
         */
        fun startOa(context: Context) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("type", SearchType.OA.name)
            context.startActivity(intent)
        }
    }


}

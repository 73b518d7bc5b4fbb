/*
 * Shows a search box and a list of stored search history, with the history read and written
 * through the DAO from AppDatabaseProvider. init wires up the views, then loadHistory fills the
 * shared historyList that the adapter displays. Tapping a label or pressing the keyboard search
 * action calls search, which stores the keyword and opens the result screen. Database calls run on
 * Dispatchers.IO inside coroutines launched on this activity's MainScope, and each result is
 * applied to the list and views back on the main thread. onDestroy cancels that scope.
 */
package com.brireno.moduletravel.activity

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.view.ClearEditText
import com.brireno.moduletravel.R
import app.travel.adapter.LabelListAdapter
import com.brireno.moduletravel.db.AppDatabaseProvider
import com.brireno.moduletravel.db.SearchHistory
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchActivity : BaseActivity(), CoroutineScope {

    private val scope = MainScope()
    /**
     * Delegating to MainScope makes every bare launch in this class run on the main dispatcher,
     * and lets onDestroy cancel all of them in one call.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private lateinit var adapter: LabelListAdapter
    /**
     * The adapter is given this exact list instance, so it is changed in place with clear, addAll
     * and remove and never reassigned. A new list here would leave the adapter showing the old
     * one.
     */
    private val historyList = mutableListOf<SearchHistory>()

    override fun getLayoutID(): Int = R.layout.travel_activity_search

    override fun init() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListenerWithTrigger {
            finish()
        }

        findViewById<TextView>(R.id.clearTv).setOnClickListenerWithTrigger {
            deleteHistory()
        }

        // The adapter must exist before loadHistory runs, because the coroutine that loadHistory
        // launches calls adapter.notifyDataSetChanged.
        adapter = LabelListAdapter(this, historyList)
        adapter.setOnItemSelectedListener(object : LabelListAdapter.OnLabelActionListener {
            override fun onLabelClick(historyBean: SearchHistory) {
                search(historyBean.name)
            }

            override fun onLabelDelete(historyBean: SearchHistory) {
                // The row is deleted on IO first, and only then removed from the in-memory list.
                // The header views are then shown or hidden according to whether anything remains.
                launch {
                    withContext(Dispatchers.IO) {
                        AppDatabaseProvider.getInstance(this@SearchActivity)
                            .searchHistoryDao().deleteByName(historyBean.name)
                    }
                    historyList.remove(historyBean)
                    if (historyList.isEmpty()) {
                        findViewById<TextView>(R.id.clearTv).visibility = View.INVISIBLE
                        findViewById<View>(R.id.line).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.historyTv).visibility = View.INVISIBLE
                    } else {
                        findViewById<TextView>(R.id.historyTv).visibility = View.VISIBLE
                        findViewById<View>(R.id.line).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.clearTv).visibility = View.VISIBLE
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        })

        findViewById<RecyclerView>(R.id.historyRv).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        loadHistory()

        findViewById<ClearEditText>(R.id.searchEt).also {
            it.requestFocus()
            it.isFocusableInTouchMode = true
            it.setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        // Trimming means input of only spaces becomes an empty keyword. search
                        // then skips the database write but still opens the result screen.
                        search(findViewById<ClearEditText>(R.id.searchEt).text.toString().trim())
                        true
                    }
                    else -> false
                }
            }
        }
    }

    private fun deleteHistory() {
        // The header views are hidden at once, before the database delete has run.
        findViewById<TextView>(R.id.historyTv).visibility = View.INVISIBLE
        findViewById<View>(R.id.line).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.clearTv).visibility = View.INVISIBLE
        launch {
            try {
                withContext(Dispatchers.IO) {
                    AppDatabaseProvider.getInstance(this@SearchActivity).searchHistoryDao().deleteAll()
                }
                // The list is cleared only after deleteAll returns. An exception skips the clear
                // and the refresh, so the old items stay listed.
                historyList.clear()
                adapter.notifyDataSetChanged()
            } catch (_: Exception) {
            }
        }
    }

    private fun loadHistory() {
        launch {
            try {
                val data = withContext(Dispatchers.IO) {
                    AppDatabaseProvider.getInstance(this@SearchActivity)
                        .searchHistoryDao().getAllHistories()
                }
                historyList.clear()
                historyList.addAll(data)
                adapter.notifyDataSetChanged()
                // The visibility is worked out from the freshly loaded list. For example, zero
                // stored rows makes both header views INVISIBLE.
                val visibility = if (historyList.isEmpty()) View.INVISIBLE else View.VISIBLE
                findViewById<TextView>(R.id.historyTv).visibility = visibility
                findViewById<TextView>(R.id.clearTv).visibility = visibility
            } catch (_: Exception) {
            }
        }
    }

    private fun search(keyword: String) {
        AppUtils.hideSoftInputFromWindow(this)
        launch {
            try {
                withContext(Dispatchers.IO) {
                    if (keyword.isNotEmpty()) {
                        // Remove any stored entry for this keyword before storing it again
                        AppDatabaseProvider.getInstance(this@SearchActivity).searchHistoryDao().deleteByName(keyword)
                        AppDatabaseProvider.getInstance(this@SearchActivity).searchHistoryDao().insert(SearchHistory(keyword))
                    }
                }
                // The result screen is opened only after the history write has finished. finish
                // then removes this search screen from the back stack.
                SearchResultActivity.launch(this@SearchActivity, keyword)
                finish()
            } catch (_: Exception) {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops any coroutine that is still running, so none of them touches
        // this activity's views after it is destroyed.
        cancel()
    }
}

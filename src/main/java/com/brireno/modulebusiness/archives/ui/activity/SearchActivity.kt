/*
 * Runs the search screen, where typed queries are saved to a local history and open the result
 * screen. The IME search action goes through search(), which stores the query via the search DAO
 * and launches SearchResultActivity. onResume calls loadSearchHistory(), which rebuilds searchLl
 * from the DAO rows by calling addHistoryView() for each one. searchResults holds those rows, so
 * the edit toggle can redraw from it and the delete and clear paths keep it in step with the
 * views.
 */
package com.brireno.modulebusiness.archives.ui.activity

import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.res.ids.LayoutIds
import app.res.ids.StringIds
import app.res.ids.ViewIds
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.db.DBFlagEnum
import com.brireno.modulebase.utils.db.DBUtil
import com.brireno.modulebase.utils.db.data.SearchData
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.modulebusiness.archives.ui.SearchResultActivity
import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.coroutines.launch

class SearchActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, SearchActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Null until the first history load; after that it is the list that redraws use, so deletions
     * must be removed from it too.
     */
    private var searchResults: MutableList<SearchData>? = null

    override fun getLayoutID(): Int {
        return LayoutIds.activitySearch
    }

    override fun init() {
        //自动弹出软键盘
        searchEv.requestFocus()
        searchEv.isFocusableInTouchMode = true
        //禁止输入表情&字符数限制20
        searchEv.filters = arrayOf(EmojiExcludeFilter(),InputFilter.LengthFilter(20))
        // Only the search action is consumed; returning false leaves other editor actions to their
        // default handling.
        searchEv.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val text = searchEv.text
                // Trimming turns whitespace-only input into an empty string, which search()
                // rejects with a toast.
                search(text.toString().trim())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        backTv.setOnClickListenerWithTrigger {
            finish()
        }
    }

    //清空搜索历史
    private fun clearHistory() {
        launch {
            val dao = DBUtil.getInstance(this@SearchActivity).searchDao()
            // The delete is scoped by the search flag code, so only rows with that flag are
            // cleared.
            dao.deleteAll(DBFlagEnum.SearchFlag.flagCode)
            searchResults?.clear()
            searchLl.removeAllViews()
            editTv.visibility = View.GONE
            clearTv.visibility = View.GONE
        }
    }

    //删除选中的历史纪录
    private fun deleteHistory(view: View,data: SearchData) {
        launch {
            val dao = DBUtil.getInstance(this@SearchActivity).searchDao()
            dao.delete(data.text,data.flag)
            // Dropping the entry here keeps a later edit toggle, which rebuilds from this list,
            // from drawing it again.
            searchResults?.remove(data)
            searchLl.removeView(view)
        }
    }

    fun search(content: String?) {
        launch {
            if (content.isNullOrEmpty()) {
                toast(this@SearchActivity, "请输入搜索内容")
                return@launch
            }
            val data = SearchData(content, DBFlagEnum.SearchFlag.flagCode)
            val dao = DBUtil.getInstance(this@SearchActivity).searchDao()
            // Deleting any row with the same text and flag before inserting leaves one copy of a
            // repeated query instead of duplicates.
            dao.delete(content, DBFlagEnum.SearchFlag.flagCode)
            dao.insert(data)
            AppUtils.hideSoftInputFromWindow(this@SearchActivity)
            // The visible history is not updated here; it is reloaded by onResume when the user
            // returns.
            SearchResultActivity.launch(this@SearchActivity, content)
        }
    }

    private fun loadSearchHistory() {
        launch {
            // onResume runs on every return, so the old rows are removed before the rebuild to
            // avoid showing them twice.
            if (searchLl.childCount > 0)
                searchLl.removeAllViews()
            val dao = DBUtil.getInstance(this@SearchActivity).searchDao()
            searchResults = dao.getAll(DBFlagEnum.SearchFlag.flagCode)
            // 加载历史
            searchResults?.forEach {
                addHistoryView(false,it)
            }
            // 批量编辑和清除数据
            if (!searchResults.isNullOrEmpty()) {
                editTv.visibility = View.VISIBLE
                clearTv.visibility = View.VISIBLE
                /**
                 * 批量编辑
                 */
                editTv.setOnClickListenerWithTrigger {
                    searchLl.removeAllViews()
                    // The label tells the current mode: if it reads the edit string, b is true, so
                    // rows are redrawn with delete icons and the label becomes the confirm text.
                    // Otherwise the label goes back and the icons are hidden.
                    val b = editTv.text == resources.getText(StringIds.edit)
                    if (b) {
                        editTv.text = "确定"
                    } else {
                        editTv.text = resources.getText(StringIds.edit)
                    }

                    searchResults?.forEach {
                        addHistoryView(b,it)
                    }
                }

                /**
                 * 清除历史
                 */
                clearTv.setOnClickListenerWithTrigger {
                    clearHistory()
                }
            } else {
                editTv.visibility = View.GONE
                clearTv.visibility = View.GONE
            }
        }
    }

    //加载历史
    private fun addHistoryView(b: Boolean,data: SearchData) {
        val inflater = LayoutInflater.from(this)
        // The item is inflated without attaching, and is added to searchLl explicitly at the end
        // of this method.
        val inflate = inflater.inflate(LayoutIds.itemSearchHistory,searchLl,false)
        val tv = inflate.findViewById<TextView>(ViewIds.searchTv)
        val rl = inflate.findViewById<RelativeLayout>(ViewIds.historyRl)
        tv.text = data.text
        val deleteIv = inflate.findViewById<ImageView>(ViewIds.deleteIv)
        if (b) {
            deleteIv.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // between modes.
            deleteIv.visibility = View.INVISIBLE
        }
        //删除
        deleteIv.setOnClickListenerWithTrigger {
            deleteHistory(inflate,data)
        }
        //搜索
        rl.setOnClickListenerWithTrigger {
            AppUtils.hideSoftInputFromWindow(this@SearchActivity)
            // Tapping a past entry opens its results without saving it again, so its place in the
            // history does not change.
            SearchResultActivity.launch(this@SearchActivity, data.text)
        }
        searchLl.addView(inflate)
    }

    override fun onResume() {
        super.onResume()
        loadSearchHistory()
    }
}

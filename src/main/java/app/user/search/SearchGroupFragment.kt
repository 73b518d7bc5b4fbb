/*
 * Shows organization entries from the local user database whose names contain a search key, either
 * as a list or, when none match, as a description view. newInstance stores the key in the
 * arguments under "key", but only when it is non-empty. initView builds the adapter and
 * RecyclerView, then runs searchByKey if a key is present. searchByKey queries on the IO
 * dispatcher and filters by name. After returning from that context it toggles the descTv and
 * recyclerView visibility and hands the results and key to the adapter.
 */
package app.user.search

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.base.BaseFragment
import com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData
import com.brireno.moduleuser.database.UserDatabaseHolder
import com.brireno.moduleuser.ui.adapter.SearchGroupAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchGroupFragment : BaseFragment() {

    /**
     * Assigned in initView, so searchByKey must not run before initView or it fails at
     * setSearchResults.
     */
    lateinit var adapter: SearchGroupAdapter
    override fun getLayoutID(): Int {
        return LayoutRes.fragment_search_dept
    }

    override fun initView() {
        adapter = SearchGroupAdapter(context!!)
        this.requireView().findViewById<RecyclerView>(ViewIds.recyclerView).isNestedScrollingEnabled = false
        this.requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager =
            LinearLayoutManager(context!!)
        this.requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        val key = arguments?.getString("key")
        // A null or empty key runs no search, leaving both views as the layout sets them.
        if (!key.isNullOrEmpty()) {
            searchByKey(key)
        }

    }

    companion object {
        fun newInstance(key: String?): SearchGroupFragment {
            val args = Bundle()
            val fragment = SearchGroupFragment()
            // For a null or empty key no Bundle is attached, so arguments stays null and initView
            // skips the search.
            if (!key.isNullOrEmpty()) {
                args.putString("key", key)
                fragment.arguments = args
            }
            return fragment
        }

    }

    /**
     * The query runs on the Dispatchers.IO context, and views change only after withContext returns, so
     * dataBeanList is complete before it is read.
     */
    fun searchByKey(key: String) {
        launch {
            var dataBeanList = arrayListOf<OrgInfoDtoData>()
            // Load entries from the database and keep those whose name contains the key
            withContext(Dispatchers.IO) {
                val database = UserDatabaseHolder.getDatabase(requireContext())
                val listCategory =
                    database.orgInfoDao().getOrgInfosByDept(key)
                // A null DAO result adds nothing; contains is case-sensitive, so the key "Sales"
                // keeps "Sales East" but drops "sales team".
                listCategory?.forEach {
                    if (it.name.contains(key)) {
                        dataBeanList.add(it)
                    }
                }
            }
            // No matches shows descTv and hides the list; any match does the reverse.
            if (dataBeanList.isEmpty()) {
                this@SearchGroupFragment.requireView().findViewById<TextView>(ViewIds.descTv).visibility =
                    View.VISIBLE
                this@SearchGroupFragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility =
                    View.GONE
            } else {
                this@SearchGroupFragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility =
                    View.VISIBLE
                this@SearchGroupFragment.requireView().findViewById<TextView>(ViewIds.descTv).visibility =
                    View.GONE
            }

            // The adapter gets the list even when it is empty, together with the key.
            adapter.setSearchResults(dataBeanList, key)

        }


    }

    override fun onDestroyView() {

        super.onDestroyView()
    }


}

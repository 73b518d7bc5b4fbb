/*
 * Shows users from the local database that match a key, with an empty-state text when none match.
 * initView sets up the adapter and list and loads the key from the arguments, if there is one.
 * loadUsers queries getUsersByDeptId on the IO dispatcher, switches between the list and the text,
 * and passes the results and key to the adapter.
 */
package app.user.search

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduleuser.R
import com.brireno.modulebase.base.BaseFragment
import com.brireno.moduleuser.database.UserDatabaseHolder
import com.brireno.moduleuser.ui.adapter.SearchUserAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchUserFragment : BaseFragment() {

    /**
     * Set only in initView, so loadUsers called before it throws on accessing the adapter.
     */
    lateinit var adapter: SearchUserAdapter
    override fun getLayoutID(): Int {
        return R.layout.view_attendance_search_result
    }

    override fun initView() {
        adapter = SearchUserAdapter(context!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            isNestedScrollingEnabled = false
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Without a key, nothing loads and both views keep their layout visibility.
        val key = arguments?.getString("key")
        if (!key.isNullOrEmpty()) {
            loadUsers(key)
        }


    }


    fun loadUsers(key: String) {
        // Fragment is its own coroutine scope; the database query runs off the main thread
        launch {
            val listUser = withContext(Dispatchers.IO){
                UserDatabaseHolder.getDatabase(requireContext()).userDao().getUsersByDeptId(key)
            }
            // A null or empty result hides the list and shows descTv, and the adapter still
            // receives the result and the key.
            if(listUser.isNullOrEmpty()){
                requireView().findViewById<TextView>(R.id.descTv).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            }else{
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.descTv).visibility = View.GONE
            }
            adapter.setSearchResults(listUser, key)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /**
         * A null or empty key leaves the arguments unset, so initView loads nothing.
         */
        fun newInstance(key: String?) = SearchUserFragment().apply {
            if (!key.isNullOrEmpty()) {
                val bundle = Bundle()
                bundle.putString("key", key)
                arguments = bundle
            }
        }
    }
}

/*
 * Shows the stored NetData entries for the type passed in the "type" extra, lets the user add,
 * edit, delete or select one, and returns the selected base URL to the caller. loadHistory queries
 * the DAO on the IO dispatcher and passes the rows to initAdapter, which wires the list callbacks.
 * A selection fills baseUrl and records, and the confirm button saves those records with insertAll
 * before finishing with RESULT_OK and an "http" extra. Adds and edits go through NetEditActivity,
 * and its returned NetData is written to the database before the adapter is changed. Every launch
 * runs in MainScope, so adapter updates after each withContext happen on the main thread.
 */
package com.albenex.netc.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.netlist.NetListAdapter
import com.brireno.oneapp.R

import com.albenex.netc.room.NetData
import com.albenex.netc.room.NetDatabaseHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetListActivity : AppCompatActivity(), CoroutineScope {
    /**
     * Backs coroutineContext, so the bare launch calls in this class use MainScope's main
     * dispatcher.
     */
    private val scope = MainScope()
    override val coroutineContext get() = scope.coroutineContext
    /**
     * Read once in onCreate; a null value becomes "" for the query and is not forwarded to the
     * editor when null or empty.
     */
    private var typeFilter: String? = null
    private var adapter: NetListAdapter? = null
    /**
     * Replaced on each selection; holds the optional out record first, then the selected one, for
     * insertAll on confirm.
     */
    private var records: MutableList<NetData> = mutableListOf()
    /**
     * Stays null until an item is selected, and is returned as the "http" extra either way.
     */
    private var baseUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_net_list)
        typeFilter = intent.getStringExtra("type")
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            launch {
                // With no selection the database write is skipped, but the result is still set and
                // the activity finishes.
                if (records.isNotEmpty()) {
                    withContext(Dispatchers.IO) {
                        NetDatabaseHolder.get(this@NetListActivity).netDataDao().insertAll(records)
                    }
                }
                val intent = Intent()
                intent.putExtra("http", baseUrl)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
        loadHistory()
    }

    private fun initAdapter(data: List<NetData>) {
        // The adapter and listener are built only on the first call; later calls with new data
        // change nothing.
        if (adapter == null) {
            adapter = NetListAdapter(this@NetListActivity, data)
            adapter?.setListener(object : NetListAdapter.OnNetActionListener {
                override fun onAddClick() {
                    openEditor(null, null)
                }

                override fun onItemSelected(position: Int, data: NetData, out: NetData?) {
                    // With httpType "x" and url "y" this yields "xy/".
                    baseUrl = data.httpType + data.url + "/"
                    // A fresh list drops the previous selection, so only the latest one is saved
                    // on confirm.
                    records = mutableListOf()
                    out?.let { records.add(out) }
                    records.add(data)
                }

                override fun onItemClick(position: Int, data: NetData) {
                    openEditor(data, position)
                }

                override fun onItemLongClick(position: Int, data: NetData) {
                    confirmDelete(data)
                }
            })
            val rv = findViewById<RecyclerView>(R.id.netRv)
            rv.layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.netRv).adapter = adapter
        }
    }

    /**
     * Stateless, so one shared instance serves as the cancel button handler.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    private fun loadHistory() {
        launch {
            val list = withContext(Dispatchers.IO) {
                NetDatabaseHolder.get(this@NetListActivity)
                    .netDataDao()
                    .queryByType(typeFilter ?: "")
            }
            initAdapter(list)
        }
    }

    private fun confirmDelete(data: NetData) {
        val adb = AlertDialog.Builder(this)
        adb.setTitle("提示")
        adb.setMessage("是否要删除" + data.name)
        adb.setNegativeButton("取消", DismissClickListener)
        adb.setPositiveButton("确定", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                di.dismiss()
                launch {
                    withContext(Dispatchers.IO) {
                        NetDatabaseHolder.get(this@NetListActivity).netDataDao().delete(data)
                    }
                    // The item leaves the list only after the database delete has returned.
                    adapter?.removeItem(data)
                }
            }
        })
        adb.create().show()
    }

    private fun openEditor(data: NetData?, position: Int?) {
        val intent = Intent(this, NetEditActivity::class.java)
        data?.let { intent.putExtra("data", it) }
        if (!typeFilter.isNullOrEmpty()) intent.putExtra("type", typeFilter)
        // Registers the "net_edit" callback and launches the editor at once; results with no
        // intent or no "data" extra are ignored.
        activityResultRegistry.register("net_edit", ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.let { data ->
                data.getParcelableExtra<NetData>("data")?.let {
                    // Result codes returned by NetEditActivity
                    when (result.resultCode) {
                        17 -> {
                            launch {
                                withContext(Dispatchers.IO) {
                                    // The value insert returns is converted to Int and stored as
                                    // the item's id before the item is added to the adapter.
                                    it.id = NetDatabaseHolder.get(this@NetListActivity)
                                        .netDataDao().insert(it).toInt()
                                }
                                adapter?.insertItem(it)
                            }
                        }

                        18 -> {
                            launch {
                                withContext(Dispatchers.IO) {
                                    NetDatabaseHolder.get(this@NetListActivity)
                                        .netDataDao().update(it)
                                }
                                // A null position, as on the add path, falls back to index 0.
                                adapter?.updateItem(position ?: 0, it)
                            }
                        }
                    }
                }
            }
        }.launch(intent)
    }
}

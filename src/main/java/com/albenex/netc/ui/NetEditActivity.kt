/*
 * Shows a form for one saved endpoint's name, address and scheme, prefilled from a parcelled
 * NetData when editing. On confirm it rejects a blank address, builds or updates the NetData,
 * returns it under the "data" extra and closes.
 */
package com.albenex.netc.ui

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import app.netlist.NetSource
import com.brireno.oneapp.R

import com.albenex.netc.room.NetData

/**
 * Edits one endpoint for NetListActivity. Without a "data" extra it makes a new one of the given
 * "type" and returns it with result code 17; with one it returns the edited entry with code 18.
 */
class NetEditActivity : AppCompatActivity() {
    private var data: NetData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_net_edit)
        data = intent.getParcelableExtra("data")
        // type is used only for new entries and falls back to NetSource.HTTP's value when the
        // caller sends none. An edited entry keeps the type it already had.
        val type = intent.getStringExtra("type") ?: NetSource.HTTP.value

        val nameEt = findViewById<EditText>(R.id.netNameEt)
        val urlEt = findViewById<EditText>(R.id.netUrlEt)
        val httpsRb = findViewById<RadioButton>(R.id.httpsRb)
        data?.let {
            nameEt.setText(it.name)
            urlEt.setText(it.url)
            httpsRb.isChecked = it.httpType == "https://"
        }

        // Back finishes without setResult, so the caller receives the default cancelled result.
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            val url = urlEt.text.toString().trim()
            if (url.isEmpty()) {
                Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val name = nameEt.text.toString().trim()
            val httpType = if (httpsRb.isChecked) "https://" else "http://"
            // data is copied to a local because it is a mutable property, which the compiler will
            // not smart-cast as stable.
            val old = data
            val result = if (old == null) {
                NetData(url = url, name = name, timestamp = System.currentTimeMillis(), type = type, httpType = httpType)
            } else {
                // These changes go to the copy read from the intent, so the caller sees them only
                // through the result extra. The timestamp set at creation is kept.
                old.url = url
                old.name = name
                old.httpType = httpType
                old
            }
            setResult(if (old == null) 17 else 18, Intent().putExtra("data", result))
            finish()
        }
    }
}

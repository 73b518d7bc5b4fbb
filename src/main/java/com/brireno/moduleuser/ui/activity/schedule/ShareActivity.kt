/*
 * Lets the user choose how a schedule is shared: public, private, or with chosen people under the
 * "DEFAULT" type. The choice then goes back to the caller. The starting type, an edit flag and a
 * JSON list of CheckBean arrive as intent extras. init wires the title buttons, the three type
 * rows and a four-column grid of people. People are picked in AddressBookActivity2 with request
 * 17, and onActivityResult replaces peopleList with the pick and forces DEFAULT. Finishing returns
 * the type and the people list with result code 18, and the list is emptied unless the type is
 * DEFAULT.
 */
package com.brireno.moduleuser.ui.activity.schedule

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.UserHelper
import app.user.listener.ItemActionListener
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2
import com.brireno.moduleuser.ui.adapter.CheckUserAdapter

import kotlinx.android.synthetic.main.user_activity_share.*

class ShareActivity : BaseActivity(), RcyclerViewAdapter.OnItemClickListener<Any>{
    // When false the screen is read-only: the type rows get no listeners, only the back icon is
    // shown, and the adapter is built with false.
    private var isEdit: Boolean = true
    // Holds "PUBLIC", "PRIVATE" or "DEFAULT" as set here; init overwrites it with the caller's
    // value.
    private var shareType: String = "PUBLIC"
    // The same instance is handed to CheckUserAdapter, so every change here followed by
    // notifyDataSetChanged redraws the grid; the field is never reassigned.
    private var peopleList: MutableList<CheckBean> = ArrayList()
    private var adapter: CheckUserAdapter? = null
    // Filled in init in the order public, private, section so that selectTypeIcon can show one
    // icon and hide the other two.
    private val typeIcons: MutableList<ImageView> = ArrayList()

    override fun getLayoutID(): Int {
        return com.brireno.moduleuser.R.layout.user_activity_share
    }

    override fun init() {
        isEdit = intent.getBooleanExtra("isEdit", true)
        shareType = intent.getStringExtra("share")
        // The caller's previously chosen people are parsed from the "beans" JSON and appended to
        // the empty list.
        peopleList.addAll(Gson().fromJson(intent.getStringExtra("beans"), object :
            TypeToken<List<CheckBean>>() {}.type))
        // The grid is built only when people already exist; otherwise it is built later, when
        // DEFAULT is shown or people are picked.
        if (peopleList.isNotEmpty()) {
            recycleLl.visibility = View.VISIBLE
            initRecyclerView()
        }
        typeIcons.add(publicIv)
        typeIcons.add(privateIv)
        typeIcons.add(sectionIv)
        updateTitleButtons()
        // This only reveals the icon that matches the type and hides nothing; a type outside the
        // three known strings reveals no icon.
        showShareTypeIcon(shareType)
        cancelTv.setOnClickListenerWithTrigger {
            finish()
        }
        finishTv.setOnClickListenerWithTrigger {
            val intent = Intent(this, AddScheduleActivity::class.java)
            intent.putExtra("share", shareType)
            // only the DEFAULT (section) share type carries a people list
            if (shareType != "DEFAULT") {
                peopleList.clear()
            }
            intent.putExtra("beans", Gson().toJson(peopleList))
            // The result code is 18, not RESULT_OK, so the caller must match 18.
            setResult(18, intent)
            finish()
        }
        if (isEdit) {
            typeOne.setOnClickListenerWithTrigger {
                shareType = "PUBLIC"
                selectTypeIcon(publicIv)
                // Only the grid is hidden and peopleList is kept, so tapping the section row again
                // restores the same people without reopening the address book.
                if (recycleLl.visibility == View.VISIBLE) {
                    recycleLl.visibility = View.GONE
                }
            }
            typeTwo.setOnClickListenerWithTrigger {
                shareType = "PRIVATE"
                selectTypeIcon(privateIv)
                if (recycleLl.visibility == View.VISIBLE) {
                    recycleLl.visibility = View.GONE
                }
            }
            typeThree.setOnClickListenerWithTrigger {
                // nobody chosen yet: pick people from the address book first
                if (peopleList.isEmpty()) {
                    // Sends the current list and a one-item JSON list holding the signed-in user's
                    // id, with request 17.
                    AddressBookActivity2.start(this, AddressBookActivity2.ActivityState.MIXTURE, 17,
                        Gson().toJson(peopleList),
                        Gson().toJson(
                            mutableListOf(UserHelper.getInstance().userId)
                        )
                    )
                } else {
                    recycleLl.visibility=View.VISIBLE
                    shareType = "DEFAULT"
                    selectTypeIcon(sectionIv)
                }
            }
        } else {
            backIv.setOnClickListenerWithTrigger {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any RESULT_OK result carrying "beans" is treated as a
        // pick.
        if (resultCode == Activity.RESULT_OK) {
            val chooseList = data?.getStringExtra("beans")
            val beans: List<CheckBean> =
                Gson().fromJson(chooseList, object : TypeToken<List<CheckBean>>() {}.type)
            // picked people replace the list and switch the share type to DEFAULT
            if (beans.size > 0) {
                shareType = "DEFAULT"
                selectTypeIcon(sectionIv)
                peopleList.clear()
                peopleList.addAll(beans)
                recycleLl.visibility = View.VISIBLE
                initRecyclerView()
            }
        }
    }


    private fun updateTitleButtons() {
        val visible = if (isEdit) View.VISIBLE else View.GONE
        cancelTv.visibility = visible
        finishTv.visibility = visible
        backIv.visibility = if (isEdit) View.GONE else View.VISIBLE
    }

    private fun showShareTypeIcon(type: String) {
        when (type) {
            "PRIVATE" -> privateIv.visibility = View.VISIBLE
            "PUBLIC" -> publicIv.visibility = View.VISIBLE
            "DEFAULT" -> {
                sectionIv.visibility = View.VISIBLE
                recycleLl.visibility = View.VISIBLE
                initRecyclerView()
            }
        }
    }

    private fun initRecyclerView() {
        // The adapter is created once; later calls only refresh it, because it reads peopleList
        // directly.
        if (adapter == null) {
            adapter = CheckUserAdapter(this, peopleList, isEdit, object : ItemActionListener {
                override fun onAddItemClick() {
                    // The add cell reopens the picker with the current list, and its result is
                    // handled in onActivityResult.
                    AddressBookActivity2.start(
                        this@ShareActivity,
                        AddressBookActivity2.ActivityState.MIXTURE,
                        17, Gson().toJson(peopleList),
                        Gson().toJson(
                            mutableListOf(UserHelper.getInstance().userId)
                        )
                    )
                }

                override fun onDeleteItemClick(position: Int) {
                    // Removes the person at the tapped grid position, then redraws the grid.
                    peopleList.removeAt(position)
                    adapter?.notifyDataSetChanged()
                }
            })
            val layoutManager = GridLayoutManager(this, 4)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            shareRv.layoutManager = layoutManager
            shareRv.adapter = this.adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onItemClicked(position: Int, t: Any) {

    }

    private fun selectTypeIcon(iconView: ImageView) {
        typeIcons.forEach {
            if (it == iconView) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

}

/*
 * Shows a user's work calendar, switching between a month view fragment and a day view fragment in
 * one container. The mode is read from shared preferences under "schedule" at start and rewritten
 * from the popup, so the last choice persists. The viewed user's id and name come from intent
 * extras. With a name the title shows it; without one, a second right icon opens
 * AttentionListActivity. loadAuthority asks the server whether the signed-in user may edit the
 * viewed user's schedule and stores the answer in ScheduleDetailHelper.isEditable, which onDestroy
 * resets to true.
 */
package com.brireno.moduleuser.ui.activity.schedule

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioGroup

import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.bean.schedule.AuthorityData
import com.brireno.moduleuser.data.scheduleHttp.ScheduleDataManager
import com.brireno.moduleuser.ui.activity.profile.AttentionListActivity
import app.schedule.calendar.CalendarScheduleFragment
import app.schedule.calendar.ScheduleCalendarFragment
import com.brireno.moduleuser.until.ScheduleDetailHelper

import kotlinx.android.synthetic.main.user_activity_schedule.*

class UserScheduleActivity : BaseActivity() {

    // Both fragments are first looked up by the tags "month" and "day", so fragments the
    // FragmentManager restores after recreation are reused, not added twice.
    private var monthFragment: ScheduleCalendarFragment? = null
    private var dayFragment: CalendarScheduleFragment? = null

    private var userId: String = ""
    private var dateName: String? = null
    private var popupWindow: PopupWindow? = null

    // "day" selects the day view; any other value, including an empty one, selects the month view.
    private var viewMode = ""

    override fun getLayoutID(): Int {
        return com.brireno.moduleuser.R.layout.user_activity_schedule
    }

    override fun init() {

        viewMode = SharePreHelper.getInstance().getTextData("schedule")
        // Stays empty when the extra is missing; it is passed to checkAuthority and to both
        // fragments.
        userId = intent.getStringExtra("id") ?: ""
        dateName = intent.getStringExtra("name")
        loadAuthority()

        // apply returns the non-null name, so the elvis branch runs only when no name was passed.
        dateName?.apply {
            titleBar.setTitle("${this}的工作日历")
        } ?: titleBar.setRightImage2(R.drawable.user_ic_list)

        if (viewMode == "day") {
            showFragment(2)
        } else {
            showFragment(1)
        }


        titleBar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }

            override fun onRightImageClicked() {
                showViewModePopup()
            }

            override fun onRightImageClicked2() {
                val intent = Intent(this@UserScheduleActivity, AttentionListActivity::class.java)
                startActivity(intent)
            }
        })

        addScheduleIv.setOnClickListenerWithTrigger {
            val intent = Intent(this, AddScheduleActivity::class.java)
            // Seeds the shared helper with the viewed user's id and a default detail before
            // AddScheduleActivity reads it; this activity does not handle request 21.
            ScheduleDetailHelper.extraText = userId
            ScheduleDetailHelper.initDefaultDetail()
            startActivityForResult(intent, 21)
        }
    }

    private fun loadAuthority() {
        // Checks whether the signed-in user has authority over the viewed userId; the subscription
        // is registered through addDisposable.
        addDisposable(ScheduleDataManager.getInstance(this).checkAuthority(UserHelper.getInstance().userId, userId)
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<AuthorityData>>() {
                // A failure changes nothing, so the add button and isEditable keep their current
                // state.
                override fun failure(errorCode: Int, errorMsg: String) {

                }

                override fun success(responseModel: ResponseModel<AuthorityData>) {

                    // Only the "0000" code is acted on, and other codes are ignored.
                    if (responseModel.code == "0000") {
                        val data = responseModel.body
                        // only users with authority may add schedules
                        data?.apply {
                            // Other screens read this shared flag, so it must match the button's
                            // visibility set on the next line.
                            ScheduleDetailHelper.isEditable = ifAuth
                            addScheduleIv.visibility = if (ifAuth) View.VISIBLE else View.GONE
                        }
                    }

                }
            }))
    }

    private fun showViewModePopup(){
        // The popup is built once and only reshown later; its radio group keeps the last checked
        // button because the same view is reused.
        if (popupWindow == null) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.user_schedule_view, null)
            popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popupWindow?.isOutsideTouchable = false
            val rdg = contentView.findViewById<RadioGroup>(R.id.rdg)
            contentView.findViewById<View>(R.id.maskView).setOnClickListenerWithTrigger {
                popupWindow?.dismiss()
            }
            // The starting button is checked before the listener is attached, so this check does
            // not trigger showFragment.
            if (viewMode == "day") {
                rdg.check(R.id.dayRdb)
            } else {
                rdg.check(R.id.monthRdb)
            }
            // Saves the chosen mode and swaps the fragment at once, without changing viewMode.
            rdg.setOnCheckedChangeListener{group, checkedId ->
                if (checkedId == R.id.monthRdb) {
                    SharePreHelper.getInstance().setTextData("schedule", "month")
                    showFragment(1)
                } else {
                    SharePreHelper.getInstance().setTextData("schedule", "day")
                    showFragment(2)
                }
                popupWindow?.dismiss()
            }
        }
        popupWindow?.showAtLocation(titleBar, Gravity.CENTER_HORIZONTAL, 0, 0)
    }

    // index 1 shows the month view, 2 the day view
    private fun showFragment(index: Int) {
        if (monthFragment == null) monthFragment = supportFragmentManager.findFragmentByTag("month") as? ScheduleCalendarFragment
        if (dayFragment == null) dayFragment = supportFragmentManager.findFragmentByTag("day") as? CalendarScheduleFragment

        // Both fragments are hidden first, then the chosen one is shown, or added and tagged if it
        // does not exist yet.
        supportFragmentManager.beginTransaction().apply {
            monthFragment?.run {
                hide(this)
            }
            dayFragment?.run {
                hide(this)
            }
            when (index) {
                1 -> {
                    if (monthFragment == null) {
                        monthFragment = ScheduleCalendarFragment()
                        // Arguments are set in the same pending transaction, before commit runs,
                        // so the new fragment has the id and name when it is created.
                        this.add(R.id.container, monthFragment!!, "month")
                        val bundle = Bundle()
                        bundle.putString("id", userId)
                        bundle.putString("name", dateName ?: "")
                        monthFragment?.arguments = bundle
                    } else {
                        show(monthFragment!!)
                    }
                }
                2 -> {
                    if (dayFragment == null) {
                        dayFragment = CalendarScheduleFragment()
                        this.add(R.id.container, dayFragment!!, "day")
                        val bundle = Bundle()
                        bundle.putString("id", userId)
                        bundle.putString("name", dateName ?: "")
                        dayFragment?.arguments = bundle
                    } else {
                        show(dayFragment!!)
                    }
                }
            }
        }.commit()

    }

    // Resets the shared flag so that a false value from loadAuthority does not carry over to
    // screens opened later.
    override fun onDestroy() {
        super.onDestroy()
        ScheduleDetailHelper.isEditable = true
    }
}

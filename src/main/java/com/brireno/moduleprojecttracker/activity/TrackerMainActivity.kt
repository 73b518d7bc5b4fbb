/*
 * Hosts a project list fragment and a project detail fragment in one container and decides at
 * start which one to show. init reads the intent extras. In choose mode the list opens, and a
 * picked project goes back to the caller as an activity result. Otherwise the detail codes from
 * the intent are checked through AuthUtils, then the comma-separated selection saved under
 * "proStageCode", and the list is the fallback. currentStage says which fragment is showing and
 * isProjectRoot says whether the list was the first screen; onBackPressed reads both to choose
 * between switching fragments and finishing. start and launchDetail build the intents whose extras
 * init reads.
 */
package com.brireno.moduleprojecttracker.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.brireno.moduleprojecttracker.R
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.moduleprojecttracker.fragment.ProjectDetailFragment
import com.brireno.moduleprojecttracker.fragment.ProjectListFragment
import com.brireno.moduleprojecttracker.net.data.ProjectBean
import app.util.CityCache

class TrackerMainActivity : BaseActivity() {
    /**
     * Created on the first showProjectList call and afterwards only hidden or shown, so the list
     * keeps its state across trips to the detail and back.
     */
    private var projectFragment: ProjectListFragment? = null
    /**
     * The detail fragment is replaced when a project is picked from the list; on other calls an
     * existing one is hidden and shown again unchanged.
     */
    private var cityFragment: ProjectDetailFragment? = null
    /**
     * True when the list was the first screen, so back from the detail returns to the list instead
     * of finishing.
     */
    private var isProjectRoot = false
    /**
     * Set from the "isChooseMode" extra, which start only puts when choose mode is on and the
     * request code is not -1.
     */
    private var chooseMode = false
    /**
     * Defaults to true when the extra is absent, as in every launchDetail intent.
     */
    private var showFilter = false

    //标记当前fragment
    private var currentStage = 0

    override fun getLayoutID(): Int {
        return R.layout.activity_tracker_main
    }

    override fun init() {
        chooseMode = intent.getBooleanExtra("isChooseMode", false)
        showFilter = intent.getBooleanExtra("showFilter", true)
        if (chooseMode) {
            isProjectRoot = true
            showProjectList()
        } else {
            // Missing extras become "", which hasAccessPermission rejects, so a launch through
            // start goes straight to the saved selection.
            val proStageCode = intent?.getStringExtra("proStageCode") ?: ""
            val projCode = intent?.getStringExtra("projCode") ?: ""
            val orgCode = intent?.getStringExtra("orgCode") ?: ""
            // Detail codes from launchDetail() are tried first. If they fail the check, the last
            // saved selection is tried, and then the list.
            if (hasAccessPermission(proStageCode, projCode, orgCode)) {
                // An existing detail would be shown unchanged with isFromList false; on a first
                // init none exists yet, so one is built from these codes.
                showFragment(proStageCode, projCode, orgCode, false)
                isProjectRoot = false
            } else {
                //当前的项目无权限，展示上次筛选的项目
                val textData = SharePreHelper.getInstance()
                    .getTextData("proStageCode")
                // The saved value is read as proStageCode,projCode[,orgCode]; for example
                // "S1,P1,O1" splits into three parts, which are checked just like intent codes.
                if (textData.isNotEmpty() && textData.contains(",")) {
                    val split = textData.split(",")
                    when {
                        // Parts after the third are ignored.
                        split.size > 2 -> {
                            if (hasAccessPermission(split[0], split[1], split[2])) {
                                showFragment(split[0], split[1], split[2], false)
                                isProjectRoot = false
                            } else {
                                isProjectRoot = true
                                showProjectList()
                            }
                        }
                        split.size == 2 -> {
                            if (hasAccessPermission(split[0], split[1], "")) {
                                showFragment(split[0], split[1], "", false)
                                isProjectRoot = false
                            } else {
                                isProjectRoot = true
                                showProjectList()
                            }
                        }
                        else -> {
                            isProjectRoot = true
                            showProjectList()
                        }
                    }
                } else {
                    // 没有记录
                    isProjectRoot = true
                    showProjectList()
                }
            }
        }
    }

    /**
     * All three codes must be non-empty. Access is then granted by top permission, by city
     * permission on orgCode, or by project permission on proStageCode, tested in that order and
     * stopping at the first true.
     */
    private fun hasAccessPermission(proStageCode: String?, projCode: String?, orgCode: String?): Boolean {
        return if (proStageCode.isNullOrEmpty() || projCode.isNullOrEmpty() || orgCode.isNullOrEmpty()) {
            false
        } else AuthUtils.isTopPermission() || AuthUtils.hasCityPermission(orgCode) || AuthUtils.hasProjectPermission(proStageCode)
    }

    /**
     * Uses the window token of content_lt; if the input method service is not available, nothing
     * happens.
     */
    private fun hideKeyboard() {
        val systemService =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (systemService != null) {
            val layout: LinearLayout = findViewById(R.id.content_lt)
            systemService.hideSoftInputFromWindow(layout.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Shows the detail and hides the list. With isFromList true the old detail is removed so the
     * new codes take effect; with false an existing detail is reused as it is, and the passed
     * codes only matter when none exists yet.
     */
    private fun showFragment(proStageCode: String, proCode: String, orgCode: String, isFromList: Boolean) {
        hideKeyboard()
        currentStage = 1
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        if (cityFragment != null) {
            if (isFromList) {
                // Removing and nulling in the same transaction lets the null check below build a
                // fresh fragment for the picked project.
                transaction.remove(cityFragment!!)
                cityFragment = null
            } else {
                // Hidden here and shown again below in the same transaction, so it ends up
                // visible.
                transaction.hide(cityFragment!!)
            }
        }
        if (projectFragment != null) {
            transaction.hide(projectFragment!!)
        }
        if (cityFragment == null) {
            cityFragment = ProjectDetailFragment.newInstance(proStageCode, proCode, orgCode)
            // A title tap goes back to the list; the back tap runs this activity's onBackPressed,
            // so the same stage rules apply.
            cityFragment?.setListener(object :ProjectDetailFragment.ActionListener{
                override fun onBackClicked() {
                    onBackPressed()
                }

                override fun onTitleClicked() {
                    showProjectList()
                }
            })
            transaction.add(R.id.container, cityFragment!!)
        } else {
            transaction.show(cityFragment!!)
        }
        transaction.commit()
    }

    /**
     * Sets stage 0 and shows the list, creating it with showFilter on first use; the detail is
     * only hidden, never removed here.
     */
    private fun showProjectList() {
        currentStage = 0
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        if (cityFragment != null) {
            transaction.hide(cityFragment!!)
        }
        if (projectFragment != null) {
            // Hidden and then shown below in one transaction, so an existing list ends up visible.
            transaction.hide(projectFragment!!)
        }
        if (projectFragment == null) {
            projectFragment = ProjectListFragment.newInstance(showFilter)
            projectFragment?.setOnItemSelectedListener(object : ProjectListFragment.OnItemSelectedListener {
                override fun onProjectSelected(project: ProjectBean) {
                    // In choose mode the selection goes back to the caller instead of opening a
                    // detail.
                    if (chooseMode) {
                        val sb = StringBuffer()
                        val nameSB = StringBuffer()
                        // Every cached city is joined in map order. For example, cities with
                        // orgcodes "A" and "B" give orgCodes "A,B", with orgNames in the same
                        // order; a null or empty map gives "" for both.
                        val values = CityCache.cityMap
                        val size = values?.values?.size ?: 0
                        values?.values?.forEachIndexed { i, value ->
                            sb.append(value.orgcode)
                            nameSB.append(value.orgname)
                            // 多个公司需要逗号分割
                            if (i != size - 1) {
                                sb.append(",")
                                nameSB.append(",")
                            }
                        }
                        val data = Intent()
                        data.putExtra("orgCode", project.orgcode ?: "")
                        data.putExtra("orgCodes", sb.toString())
                        data.putExtra("orgNames", nameSB.toString())
                        data.putExtra("orgName", project.orgname ?: "")
                        data.putExtra("proStageCode", project.proStageCode ?: "")
                        data.putExtra("proStageName", project.projshortname ?: "")
                        data.putExtra("projName", project.parentName ?: "")
                        data.putExtra("projCode", project.projcode)
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    } else {
                        // isFromList is true, so any previous detail is dropped and the picked
                        // project's codes are used.
                        showFragment(project.proStageCode ?: "", project.projcode, project.orgcode ?: "", true)
                    }
                }

                // A filter reset is handled exactly like a back press.
                override fun onFilterReset() {
                    onBackPressed()
                }
            })
            transaction.add(R.id.container, projectFragment!!)
        } else {
            transaction.show(projectFragment!!)
        }
        transaction.commit()
    }

    /**
     * On the list, back finishes if the list was the root. Otherwise it reopens the saved detail,
     * or does nothing when no saved value with a comma exists. On the detail, back returns to the
     * list if the list was the root, and finishes otherwise.
     */
    override fun onBackPressed() {
        if (currentStage == 0) {
            if (isProjectRoot) {
                finish()
            } else {
                val textData = SharePreHelper.getInstance().getTextData("proStageCode")
                if (textData.isNotEmpty() && textData.contains(",")) {
                    val split = textData.split(",")
                    if (split.size > 2) {
                        // isFromList is false, so a hidden detail that still exists is shown again
                        // as it was.
                        showFragment(split[0], split[1], split[2], false)
                    } else {
                        showFragment(split[0], split[1], "", false)
                    }
                }
            }
        } else {
            if (isProjectRoot) {
                showProjectList()
            } else {
                finish()
            }
        }
    }

    /**
     * Applies the status bar styling to drawerLayout through StatusBarUtils.
     */
    override fun setStatusBar() {
        val mainLayout: DrawerLayout = findViewById(R.id.drawerLayout)
        StatusBarUtils.setTransparentForDrawerLayout(this, mainLayout)
        StatusBarUtils.setLightMode(this)
    }

    companion object {
        /**
         * @param activity 启动的Activity
         * @param isChooseMode 选择模式
         * @param requestCode 选择模式的Request Code
         * @param showFilter 是否显示筛选入口(默认显示)
         */
        @JvmStatic
        fun start(activity: Activity, isChooseMode: Boolean, requestCode: Int, showFilter :Boolean) {
            val intent = Intent(activity, TrackerMainActivity::class.java)
            intent.putExtra("showFilter",showFilter)
            // A request code of -1 or a non-choose launch starts normally, without the choose flag
            // and without expecting a result.
            if (requestCode == -1 || !isChooseMode) {
                activity.startActivity(intent)
            } else {
                intent.putExtra("isChooseMode", isChooseMode)
                activity.startActivityForResult(intent, requestCode)
            }
        }

        @JvmStatic
        fun launchDetail(context: Context, proStageCode: String, projCode: String, orgCode: String) {
            val intent = Intent(context, TrackerMainActivity::class.java)
            intent.putExtra("proStageCode", proStageCode)
            intent.putExtra("projCode", projCode)
            intent.putExtra("orgCode", orgCode)
            context.startActivity(intent)
        }
    }

}

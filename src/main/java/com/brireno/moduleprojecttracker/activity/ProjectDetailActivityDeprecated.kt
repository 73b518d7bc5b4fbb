/*
 * Shows one project stage. It reads a stage code and a project code from the launching intent,
 * loads the stage's section info to fill the title bar, label and status badge, and then loads the
 * parent project info. A radio group switches between two cached fragments, each built from the
 * same two codes. Network calls run as coroutines in a MainScope that the activity exposes as its
 * own CoroutineScope and cancels in onDestroy. Tapping the title opens another activity for a
 * result, and a picked stage reopens this screen with the new codes.
 */
package com.brireno.moduleprojecttracker.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.fragment.ProjectHomeFragment
import com.brireno.moduleprojecttracker.fragment.ProjectTabFragment
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.ProjectSectionInfoBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.RequestBody
import kotlin.coroutines.CoroutineContext

class ProjectDetailActivityDeprecated : BaseActivity(), CoroutineScope,
    RadioGroup.OnCheckedChangeListener {
    /**
     * MainScope runs on the main dispatcher, so the coroutines below can update views directly
     * after each suspending call returns.
     */
    private val coroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
    /**
     * Both codes default to empty when the intent lacks them. They are passed to each fragment
     * when it is created, and the stage code is also sent by getSectionInfo.
     */
    private var proStageCode: String = ""
    private var projCode: String = ""
    private var stageFragment: ProjectTabFragment? = null
    private var detailFragment: ProjectHomeFragment? = null
    /**
     * Public and nullable. It stays null until getSectionInfo gets a non-empty success response,
     * and it is reset to null in onDestroy.
     */
    var currentProjectSectionInfoBean: ProjectSectionInfoBean? = null
    /**
     * Filled by getProjectInfo, which starts only after getSectionInfo has succeeded, so this
     * stays null at least as long as the section bean does.
     */
    var currentProjectInfoBean: ProjectSectionInfoBean? = null

    override fun getLayoutID(): Int {
        return R.layout.activity_project_detail_deprecated
    }

    /**
     * Runs at creation and again from onNewIntent, after the new intent has been set, so it always
     * reads the current extras.
     */
    override fun init() {
        this.proStageCode = intent?.getStringExtra("proStageCode") ?: ""
        this.projCode = intent?.getStringExtra("projCode") ?: ""
        // Saved only when both codes are present, as one comma-joined string; for example, codes
        // S1 and P1 are stored as "S1,P1".
        if (proStageCode.isNotEmpty() && projCode.isNotEmpty()) {
            SharePreHelper.getInstance().setTextData("proStageCode", "${proStageCode},${projCode}")
        }
        val label: TextView = findViewById(R.id.labelTv)
        // mutate gives this view its own drawable state, so setting alpha to 0x3C (60 of 255) does
        // not change other views that share the resource.
        label.background.mutate().apply {
            alpha = 0x3C
        }
        val radioRg = findViewById<RadioGroup>(R.id.tabRg)
        radioRg.setOnCheckedChangeListener(this@ProjectDetailActivityDeprecated)
        // Checking fires onCheckedChanged when the selection changes, and that callback shows the
        // stage fragment.
        radioRg.check(R.id.stageRb)
        findViewById<ImageView>(R.id.title_bar_back_iv).setOnClickListenerWithTrigger { finish() }
        findViewById<TextView>(R.id.title_bar_title_tv).setOnClickListenerWithTrigger {
            Intent(
                this@ProjectDetailActivityDeprecated,
                TrackerHomeActivityDeprecated::class.java
            ).apply {
                putExtra("autoFinish", true)
                // Request code 200 must match the check in onActivityResult, otherwise the picked
                // result is ignored.
                startActivityForResult(this, 200)
            }
        }
        // The request runs asynchronously, so the title and badge keep their layout defaults until
        // it returns.
        getSectionInfo()
    }

    /**获取项目直接信息*/
    private fun getProjectInfo(projCode: String) {
        // The result is only stored and never shown. Any exception ends the coroutine and leaves
        // currentProjectInfoBean unchanged.
        launch {
            try {
                val jsonObject = JsonObject().apply {
                    addProperty("projCode", projCode)
                }
                val requestBody: RequestBody = TrackerDataManager.getRequestBody(jsonObject.toString())
                val responseModel: ResponseModel<MutableList<ProjectSectionInfoBean>> =
                    TrackerDataManager.getInstance(this@ProjectDetailActivityDeprecated).projectInfo(
                        requestBody
                    )
                // Only code "0000" is treated as success. Any other code, or a null body, leaves
                // the field as it was.
                if (responseModel.code == "0000") {
                    responseModel.body?.let {
                        if (it.size > 0) {
                            // Only the first element of the list is kept.
                            currentProjectInfoBean = it[0]
                        }
                    }

                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Posts the stage code, and on success fills the title, label and badge from the first list
     * element, then chains getProjectInfo.
     */
    private fun getSectionInfo() {
        launch {
            try {
                val jsonObject = JsonObject().apply {
                    addProperty("proStageCode", proStageCode)
                }
                val requestBody: RequestBody = TrackerDataManager.getRequestBody(jsonObject.toString())
                val responseModel: ResponseModel<MutableList<ProjectSectionInfoBean>> =
                    TrackerDataManager.getInstance(this@ProjectDetailActivityDeprecated).proInfo(
                        requestBody)
                if (responseModel.code == "0000") {
                    responseModel.body?.apply {
                        // An empty list returns early and leaves the title, label and badge
                        // untouched.
                        if (size == 0) return@apply
                        val projectSectionInfoBean = this[0]

                        // Starts a separate coroutine, so the views below are filled without
                        // waiting for it. A null project code is sent as an empty string.
                        getProjectInfo(projectSectionInfoBean.projCode ?: "")

                        currentProjectSectionInfoBean = projectSectionInfoBean
                        findViewById<TextView>(R.id.title_bar_title_tv).text =
                            projectSectionInfoBean.projName
                        // The label is shown only when disktype has text; otherwise it keeps its
                        // layout visibility.
                        if (!projectSectionInfoBean.disktype.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.labelTv).apply {
                                this.text = projectSectionInfoBean.disktype
                                visibility = View.VISIBLE
                            }
                        }
                        val status = projectSectionInfoBean.status
                        if (!status.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.titleStatusTv).apply {
                                visibility = View.VISIBLE
                                // Badge colour depends on the project's stage status
                                when (status) {
                                    "交付" -> setBackgroundColor(Color.parseColor("#00FF7E"))
                                    "在售" -> setBackgroundColor(Color.parseColor("#FFC600"))
                                    "在建" -> setBackgroundColor(Color.parseColor("#AE00FF"))
                                    "竣工" -> setBackgroundColor(Color.parseColor("#00F0FF"))
                                    "筹备" -> setBackgroundColor(Color.parseColor("#FF9000"))
                                    "结案" -> setBackgroundColor(Color.parseColor("#C5C5C5"))
                                    else -> setBackgroundColor(Color.parseColor("#00F0FF"))
                                }
                                text = status
                                // Clips the badge to a rounded rectangle with a 4 dp radius, using
                                // the view's size at the time the outline is computed.
                                outlineProvider = object : ViewOutlineProvider() {
                                    override fun getOutline(view: View, outline: Outline?) {
                                        outline?.setRoundRect(
                                            0, 0, view.width, view.height,
                                            AppUtils.dp2px(
                                                this@ProjectDetailActivityDeprecated,
                                                4
                                            ).toFloat()
                                        )
                                    }
                                }
                                clipToOutline = true
                            }
                        } else {
                            // A null or empty status hides the badge completely.
                            findViewById<TextView>(R.id.titleStatusTv).visibility = View.GONE
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Index 0 is the stage tab and index 1 is the detail tab. Both fragments are hidden and then
     * one is shown, or created on first use, within a single transaction.
     */
    private fun switchFragment(index: Int) {
        supportFragmentManager.beginTransaction().apply {
            // After the activity is recreated these fields are null, but the fragment manager may
            // still hold the fragments under their tags. Looking them up first avoids adding
            // duplicates.
            if (stageFragment == null) stageFragment = supportFragmentManager.findFragmentByTag("stage") as? ProjectTabFragment
            if (detailFragment == null) detailFragment = supportFragmentManager.findFragmentByTag("detail") as? ProjectHomeFragment
            stageFragment?.let {
                this.hide(it)
            }
            detailFragment?.let {
                this.hide(it)
            }
            when (index) {
                0 -> {
                    stageFragment?.run {
                        show(this)
                    } ?: kotlin.run {
                        // Created only once. Later switches reuse the fragment through show, so it
                        // keeps the codes it was created with.
                        ProjectTabFragment.newInstance(proStageCode, projCode).apply {
                            stageFragment = this
                            add(R.id.fragmentContainer, stageFragment!!, "stage")
                        }
                    }
                }
                1 -> {
                    detailFragment?.run {
                        show(this)
                    } ?: kotlin.run {
                        ProjectHomeFragment.newInstance(proStageCode, projCode).apply {
                            detailFragment = this
                            add(R.id.fragmentContainer, detailFragment!!, "detail")
                        }
                    }
                }
            }
            // commit is scheduled rather than run immediately, so the fragment change appears
            // after this method returns.
            commit()
        }
    }

    /**
     * Makes the status bar transparent for the drawer layout in this screen's layout.
     */
    override fun setStatusBar() {
        StatusBarUtils.setTransparentForDrawerLayout(
            this, findViewById(R.id.drawerLayout)
        )
    }

    /**
     * Checked ids other than the two tab buttons are ignored.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.stageRb -> {
                switchFragment(0)
            }
            R.id.detailRb -> {
                switchFragment(1)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        currentProjectSectionInfoBean = null
        currentProjectInfoBean = null
        // This cancels the MainScope behind coroutineContext, stopping pending requests before
        // they can write to destroyed views.
        cancel()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so init reads the new codes instead of the old ones.
        setIntent(intent)
        init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            val proStageCode = data?.getStringExtra("proStageCode") ?: ""
            val projCode = data?.getStringExtra("projCode") ?: ""
            // Missing extras become empty strings. No request code is given, so start falls back
            // to startActivity, and finish then removes the current screen.
            Companion.start(this, proStageCode, projCode)
            finish()
        }
    }

    companion object {
        fun start(
            context: Context,
            proStageCode: String,
            projCode: String,
            requestCode: Int? = null
        ) {
            val intent = Intent(context, ProjectDetailActivityDeprecated::class.java).apply {
                putExtra("proStageCode", proStageCode)
                putExtra("projCode", projCode)
            }
            // startActivityForResult is used only when the context is an Activity and a request
            // code was given. Otherwise a plain startActivity runs and any request code is
            // dropped.
            if(context is Activity && requestCode != null){
                context.startActivityForResult(intent,requestCode)
            }else{
                context.startActivity(intent)
            }
        }
    }

}

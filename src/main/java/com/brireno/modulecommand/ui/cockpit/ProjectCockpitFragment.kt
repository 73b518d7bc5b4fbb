/*
 * Hosts a web page that shows the project cockpit inside a pull-to-refresh layout. It also shows
 * edit and dispatch buttons depending on feature permissions. initView picks the page address,
 * then reuses or creates the web fragment and links its scroll and load events to the refresh
 * layout. After the first layout pass it registers a JavaScript handler, which lets the page turn
 * refreshing on or off. The url field is shared by setUrl and refreshWebData, so a refresh reloads
 * the most recently set address.
 */
package com.brireno.modulecommand.ui.cockpit

import android.Manifest
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.gson.JsonParser
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.modulebase.view.watermark.MarkLinearLayout
import com.brireno.modulecommand.dialog.TaskDispatchEditDialog
import com.brireno.modulecommand.ui.task.TaskDispatchActivity
import com.brireno.moduleweb.jsbridge.api.JsCallback
import com.brireno.moduleweb.jsbridge.api.JsHandler
import com.brireno.moduleweb.ui.X5WebFragment
import com.tbruyelle.rxpermissions2.RxPermissions
import com.brireno.modulecommand.R

/**
 * 描述：驾驶舱
 */
class ProjectCockpitFragment : BaseFragment() {

    override fun getLayoutID(): Int {
        return R.layout.fragment_project_cockpit
    }

    /**
     * Only this class can assign it, and that happens in initView. Any other member that uses it
     * checks it with a safe call first.
     */
    var webFragment: X5WebFragment? = null
        private set
    /**
     * initView always replaces this value, so refreshWebData uses either the chosen address or one
     * from setUrl.
     */
    private var url = ""

    override fun initView() {
        if (FeaturesUtils.hasPermission(FeaturesEnum.CommandMark)) {
            requireView().findViewById<ImageView>(R.id.edit_iv).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.edit_iv).visibility = View.GONE
        }
        if (FeaturesUtils.hasPermission(FeaturesEnum.CommandAppointed)) {
            requireView().findViewById<ImageView>(R.id.dispatch_iv).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.dispatch_iv).visibility = View.GONE
        }

        // 根据接口地址选择驾驶舱页面地址
        if (BuildConfigHelper.url?.contains("app.corp.example") == true) {
            url = "https://h5.corp.example/#/project-cockpit/home"
        } else {
            url = "https://h5.otherco.example/#/project-cockpit/home"
        }
        // The lookup goes through the activity's fragment manager by container id, so an existing
        // web fragment is reused and not added twice.
        webFragment = (requireActivity().supportFragmentManager.findFragmentById(R.id.web_container) as? X5WebFragment)
            ?: X5WebFragment.newInstance(url, false, "0")
        if (!webFragment!!.isAdded) {
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            transaction.add(R.id.web_container, webFragment!!)
            transaction.commit()
        }

        // While the page is scrolled away from the top, pull-to-refresh is turned off. It is
        // turned back on at the top, and any running refresh ends when loading finishes.
        webFragment?.setOnTopListener(object : X5WebFragment.RefreshListener {
            override fun isLoadFinish() {
                requireView().findViewById<CustomSmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            }

            override fun isTop(isTop: Boolean) {
                requireView().findViewById<CustomSmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(isTop)
            }

        })
        requireView().findViewById<CustomSmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { refreshWebData() }
        requireView().findViewById<ImageView>(R.id.dispatch_iv).setOnClickListenerWithTrigger {
            TaskDispatchActivity.start(requireContext())
        }
        requireView().findViewById<ImageView>(R.id.edit_iv).setOnClickListenerWithTrigger {

            // The edit dialog opens only after both storage permissions are granted. If they are
            // denied, nothing happens.
            RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe { aBoolean: Boolean ->
                        if (aBoolean) {
                            // The edit bar is hidden before the dialog toggles on the watermark
                            // layout, and it shows again after one second.
                            requireView().findViewById<LinearLayout>(R.id.editLt).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.editLt).postDelayed(
                                    {
                                        // The delayed task can run after the view is destroyed.
                                        // Without this check, requireView would throw.
                                        if (view == null) return@postDelayed
                                        TaskDispatchEditDialog(requireContext())
                                                .toggle(requireView().findViewById<MarkLinearLayout>(R.id.content_viewmark))
                                    }, 100L)
                            requireView().findViewById<LinearLayout>(R.id.editLt).postDelayed(
                                    { view?.findViewById<LinearLayout>(R.id.editLt)?.visibility = View.VISIBLE },
                                    1000L)
                        }
                    }

        }
        // Registering the bridge waits for the first layout pass. The listener then removes
        // itself, so the bridge is registered only once.
        requireView().findViewById<ImageView>(R.id.dispatch_iv).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                initWebBridge()
                requireView().findViewById<ImageView>(R.id.dispatch_iv).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    fun setUrl(url: String) {
        this.url = url
        webFragment?.setUrl(url)
    }

    /**
     * Reloads the stored address. The refresh indicator stops after 1500 ms whether or not the
     * page has loaded.
     */
    fun refreshWebData() {
        webFragment?.setUrl(url)
        requireView().findViewById<CustomSmartRefreshLayout>(R.id.refresh_layout).finishRefresh(1500)
    }

    /**
     * 初始化JsBridge
     */
    fun initWebBridge() {
        // Reloads the page and then registers the handler. The page calls the handler with JSON
        // such as {"enable":true}, which turns on refresh, load-more and auto load-more together.
        webFragment?.reload("0")
        webFragment?.registerJsFunction("enableRefresh", object : JsHandler {
            override fun handler(data: String?, function: JsCallback) {
                // Messages that arrive after the web fragment is detached are ignored.
                if (webFragment?.isAdded == true) {
                    try {
                        val asJsonObject = JsonParser().parse(data).asJsonObject
                        val enable = asJsonObject["enable"].asBoolean
                        val refreshLayout = requireView().findViewById<CustomSmartRefreshLayout>(R.id.refresh_layout)
                        refreshLayout.setEnableRefresh(enable)
                        refreshLayout.setEnableLoadMore(enable)
                        refreshLayout.setEnableAutoLoadMore(enable)
                    } catch (e: Exception) {
                        val refreshLayout = requireView().findViewById<CustomSmartRefreshLayout>(R.id.refresh_layout)
                        refreshLayout.setEnableRefresh(false)
                        refreshLayout.setEnableLoadMore(false)
                        refreshLayout.setEnableAutoLoadMore(false)
                    }

                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

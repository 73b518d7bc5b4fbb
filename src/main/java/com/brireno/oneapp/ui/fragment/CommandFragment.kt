/*
 * Hosts the project cockpit fragment below the status bar, with a menu button that leads to the
 * profile screen. initView pads the root by the status-bar height. It then reuses a cockpit
 * already in the container or creates a new one, adding it only if it is not yet added, so
 * rebuilding the view does not stack copies. setUrl forwards to that cockpit and does nothing
 * before initView has run.
 */
package com.brireno.oneapp.ui.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulecommand.ui.cockpit.ProjectCockpitFragment
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.ui.ProfileActivity

class CommandFragment : BaseFragment() {
    private var commandFragment: ProjectCockpitFragment? = null

    override fun getLayoutID() = R.layout.fragment_command_layout

    override fun initView() {
        requireView().findViewById<FrameLayout>(ViewIds.commandRootLayout).setPadding(
            0,
            StatusBarUtils.getStatusBarHeight(requireContext()), 0, 0
        )
        // The cast requires the host to be an AppCompatActivity. The activity's fragment manager,
        // not childFragmentManager, owns the cockpit, so findFragmentById still finds it by
        // container id after this view is rebuilt.
        val supportFragmentManager = (context as AppCompatActivity).supportFragmentManager
        commandFragment = supportFragmentManager.findFragmentById(R.id.command_container_fragment) as? ProjectCockpitFragment
            ?: ProjectCockpitFragment()
        if (!commandFragment!!.isAdded) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.command_container_fragment, commandFragment!!)
            fragmentTransaction.commit()
        }

        requireView().findViewById<ImageView>(ViewIds.menuIv).run {
            setOnClickListenerWithTrigger {
                startActivity(ProfileActivity::class.java)
            }
            // The menu button's visibility is set from the Profile feature check each time the
            // view is built, not on later changes.
            if (FeaturesUtils.hasPermission(FeaturesEnum.Profile)) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, not only at creation, so the light status bar style is restored
        // when returning to this screen.
        StatusBarUtils.setLightStatusBarForM(requireActivity(), true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setUrl(url: String) {
        commandFragment?.setUrl(url)
    }
}

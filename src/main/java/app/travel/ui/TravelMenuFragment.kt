/*
 * Travel menu screen. Its single setup method, initView, pads the root below the status bar and
 * routes each entry row to its activity. It shows the examine and manage rows only when
 * FeaturesUtils grants TravelExamine or TravelManager, and fills a profile header from UserHelper.
 * Every view lookup uses requireView(), so initView only works once the fragment's view has been
 * created.
 */
package app.travel.ui

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.brireno.moduletravel.R
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.moduletravel.activity.BrowsingActivity
import com.brireno.moduletravel.activity.ManageListActivity
import com.brireno.moduletravel.activity.MyExamineActivity
import com.brireno.moduletravel.activity.MyInputActivity

class TravelMenuFragment : BaseFragment() {

    override fun getLayoutID(): Int = R.layout.travel_fragment_menu

    override fun initView() {
        //app占用状态栏布局
        val app = requireView().findViewById<ConstraintLayout>(R.id.app)
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(requireContext())
        // The top padding equals the status bar height, so the header starts below the status bar
        // instead of under it.
        app.setPadding(0, statusBarHeight, 0, 0)

        requireView().findViewById<RelativeLayout>(R.id.mRelAlreadyReview).setOnClickListenerWithTrigger {
            // Both review rows open MyExamineActivity: mRelAlreadyReview passes true and
            // examine2Rl passes false.
            MyExamineActivity.start(context!!, true)
        }
        requireView().findViewById<RelativeLayout>(R.id.examine2Rl).setOnClickListenerWithTrigger {
            MyExamineActivity.start(context!!, false)
        }
        requireView().findViewById<RelativeLayout>(R.id.manageRl).setOnClickListenerWithTrigger {
            ManageListActivity.start(context!!)
        }
        requireView().findViewById<RelativeLayout>(R.id.travel_input).setOnClickListenerWithTrigger {
            MyInputActivity.start(context!!)
        }
        requireView().findViewById<RelativeLayout>(R.id.browsing).setOnClickListenerWithTrigger {
            startActivity(BrowsingActivity::class.java)
        }
        requireView().findViewById<ImageView>(R.id.mImgFinish).setOnClickListenerWithTrigger {
            // The close icon finishes the host activity; if the fragment is not attached, activity
            // is null and nothing happens.
            activity?.finish()
        }

        // The click listener was attached earlier, but a row set to GONE takes no layout space and
        // cannot be tapped, so only users with the feature can reach that screen.
        if (FeaturesUtils.hasPermission(FeaturesEnum.TravelExamine)) {
            requireView().findViewById<RelativeLayout>(R.id.examine2Rl).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.examine2Rl).visibility = View.GONE
        }

        // The manage row follows the same rule, keyed on TravelManager.
        if (FeaturesUtils.hasPermission(FeaturesEnum.TravelManager)) {
            requireView().findViewById<RelativeLayout>(R.id.manageRl).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.manageRl).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.nameTv).text = UserHelper.getInstance().name
        // An empty organization name shows "单位: --" instead of a label followed by nothing.
        if (UserHelper.getInstance().organizationName.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.companyTv).text = "单位: ${UserHelper.getInstance().organizationName}"
        } else {
            requireView().findViewById<TextView>(R.id.companyTv).text = "单位: --"
        }
        // The position text uses the same placeholder rule as the organization text, with the
        // check inverted: an empty mainJob gives "职位: --".
        if (UserHelper.getInstance().mainJob.isEmpty()) {
            requireView().findViewById<TextView>(R.id.postTv).text = "职位: --"
        } else {
            requireView().findViewById<TextView>(R.id.postTv).text =
                "职位: ${UserHelper.getInstance().mainJob}"
        }
        // Loads the user's avatar as a circle into iconIv, passing travel_default_avatar as the
        // default image resource.
        GlideImageLoader.displayCircleImage(
            context!!,
            UserHelper.getInstance().userAvatar,
            requireView().findViewById(R.id.iconIv),
            R.mipmap.travel_default_avatar
        )
    }
}

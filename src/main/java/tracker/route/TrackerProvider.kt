/*
 * Registers an ARouter route for the project tracker module as a ProjectProvider. Choosing a
 * project opens TrackerMainActivity and passes on the request code and the needResult flag.
 */
package tracker.route

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.brireno.moduleprojecttracker.activity.TrackerMainActivity
import com.brireno.modulerouter.provider.ProjectProvider

/**
 * 项目全景监控的provider
 */
@Route(path = "/PROJECT/TRACKER", name = "项目全景监控")
class TrackerProvider : ProjectProvider {
    /**
     * No setup is done when the router initialises the provider.
     */
    override fun init(context: Context?) {
    }

    override fun chooseProject(context: Activity, requestCode: Int, needResult: Boolean) {
        TrackerMainActivity.start(context, true, requestCode, needResult)
    }
}

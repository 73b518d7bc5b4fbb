package com.brireno.oneapp.ui

import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulerouter.provider.HomeProvider
import com.brireno.oneapp.App
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.provider.HomeProviderImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Host.server()
        }
    }

    @Test
    fun appStartsFromTheManifestPointedAtTheServer() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        assertEquals(Host.server().baseUrl(), BuildConfigHelper.getUrl())
        // the routes the build registered are found from the app's own start
        assertTrue(ARouter.getInstance().navigation(HomeProvider::class.java) is HomeProviderImpl)
    }

    @Test
    fun firstRunShowsTheGuide() {
        val next = Host.next(Host.launch().get())
        assertTrue(next is GuideActivity)
    }

    @Test
    fun guideSeenWithoutSessionGoesToLogin() {
        SharePreHelper.getInstance().setBooleanData("_show_guide_view", false)
        SharePreHelper.getInstance().setLongData("_guide_version_code", 1)
        val next = Host.next(Host.launch().get())
        assertTrue(next is LoginActivity)
    }

    @Test
    fun savedRefreshTokenRefreshesTheSession() {
        SharePreHelper.getInstance().setBooleanData("_show_guide_view", false)
        SharePreHelper.getInstance().setLongData("_guide_version_code", 1)
        val oldToken = Host.server().store.grantRefreshToken("u1001")
        SharePreHelper.getInstance().setTextData("_refresh_token", oldToken)

        val next = Host.next(Host.launch().get())

        assertTrue(next is MainActivity)
        assertNotEquals(oldToken, SharePreHelper.getInstance().getTextData("_refresh_token"))
        assertEquals("u1001", UserHelper.getInstance().userId)
        assertEquals("张伟", UserHelper.getInstance().name)
    }
}

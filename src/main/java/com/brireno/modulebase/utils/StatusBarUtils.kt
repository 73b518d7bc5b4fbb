/*
 * Makes the status bar transparent and switches its icon colour. Content then draws under the bar,
 * so callers offset their views by getStatusBarHeight, as setTransparentForImageView does.
 */
package com.brireno.modulebase.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Transparent, light-content status bars; screens put their own padding under the bar.
 */
object StatusBarUtils {

    fun getStatusBarHeight(context: Context): Int {
        // Reads the platform's own status_bar_height dimension, giving 0 when the system has none.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    fun setTransparent(activity: Activity) {
        val window = activity.window
        // The translucent flag must be cleared and system-bar backgrounds enabled, or the
        // statusBarColor set below has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The flags are ORed onto the current ones so other settings survive, and they let the
        // layout extend under the status bar.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Dark status bar text and icons, for light screens.
     */
    fun setLightMode(activity: Activity) {
        setLightStatusBarForM(activity, true)
    }

    fun setLightStatusBarForM(activity: Activity, isLight: Boolean) {
        // The light status bar flag exists only from Android M, so older systems keep their
        // default icons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = if (isLight) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Clears only the light bit and leaves the other visibility flags as they were.
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    fun setTransparentForDrawerLayout(activity: Activity, drawerLayout: View?) {
        setTransparent(activity)
        // Stops the drawer from padding itself below the bar, so its content reaches the top.
        drawerLayout?.fitsSystemWindows = false
    }

    /**
     * Transparent bar over a full-screen image; the given view (a title bar) moves below the bar.
     */
    fun setTransparentForImageView(activity: Activity, needOffsetView: View?) {
        setTransparent(activity)
        needOffsetView?.let {
            // The bar height is added to the existing top padding, so calling this twice on one
            // view pads it twice.
            it.setPadding(it.paddingLeft, it.paddingTop + getStatusBarHeight(activity), it.paddingRight, it.paddingBottom)
        }
    }
}

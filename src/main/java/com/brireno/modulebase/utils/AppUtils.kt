/*
 * Gathers app-wide helpers: a process status flag, keyboard and network checks, mock-location
 * detection, version lookup and the signed-in user from UserHelper. getCacheSize adds up both
 * cache folders through the recursive folderSize and formats the byte count with getFormatSize.
 * clearCache empties the same two folders.
 */
package com.brireno.modulebase.utils

import android.annotation.TargetApi
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import com.brireno.modulebase.beans.PersonInfo
import java.io.File
import java.math.BigDecimal

object AppUtils {

    /**
     * 1 while the process has just been (re)created and the launch screen has not run yet.
     */
    private var appStatus = 0

    fun setAppStatus(status: Int) {
        appStatus = status
    }

    fun getAppStatus(): Int = appStatus

    fun hideSoftInputFromWindow(activity: Activity) {
        // With no focused view, the decor view's window token still identifies the window, so the
        // keyboard can still be closed.
        val view = activity.currentFocus ?: activity.window.decorView
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        manager?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun isNetworkConnected(context: Context): Boolean = NetworkUnit.isNetworkAvailable(context)

    fun isWifi(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    fun dp2px(context: Context, dp: Int): Float {
        // For example, 10 dp on a screen with density 2.0 gives 20f.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)
    }

    /**
     * True when the phone lets apps fake their location (mock locations allowed).
     */
    fun isExistRisk(context: Context): Boolean {
        // From Android M, mock locations are granted per app through app ops, so installed apps
        // are checked instead. Earlier versions read the global setting, where null or "0" means
        // off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return hasMockLocationApp(context)
        val mock = Settings.Secure.getString(context.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION)
        return mock != null && mock != "0"
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun hasMockLocationApp(context: Context): Boolean {
        // Without the app-ops service no app can be checked, so the device is reported as not at
        // risk.
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager? ?: return false
        val packages = context.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
        return packages.any { pkg ->
            val uid = pkg.applicationInfo?.uid ?: return@any false
            // Packages without application info have no uid and are skipped. An app counts only
            // when it both requests the mock-location permission and has the mock-location op
            // allowed.
            pkg.requestedPermissions?.contains("android.permission.ACCESS_MOCK_LOCATION") == true &&
                appOps.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, uid, pkg.packageName) == AppOpsManager.MODE_ALLOWED
        }
    }

    fun getAppVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    fun getAppVersionCode(context: Context): Long {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists only from Android P, so older systems widen the int
            // versionCode instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }
    }

    fun getUserName(): String = UserHelper.getInstance().name

    /**
     * Null when UserHelper holds no user info or that info has no job record.
     */
    fun getPersonInfo(): PersonInfo? = UserHelper.getInstance().userInfo?.userJob

    /**
     * Deletes a file, or a folder with everything in it.
     */
    fun deleteFolderFile(filePath: String) {
        File(filePath).deleteRecursively()
    }

    fun getCacheSize(context: Context): String {
        var size = folderSize(context.cacheDir)
        context.externalCacheDir?.let { size += folderSize(it) }
        return getFormatSize(size)
    }

    fun clearCache(context: Context) {
        // Only the contents are deleted and the cache folders themselves stay. A null listing
        // deletes nothing.
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun folderSize(file: File): Long {
        // Recurses into subfolders. A folder whose listing fails counts as 0 bytes, and a plain
        // file counts its length.
        return if (file.isDirectory) file.listFiles()?.sumOf { folderSize(it) } ?: 0L else file.length()
    }

    /**
     * A byte count as B, K, M, G or T with two decimals, e.g. "1.50M".
     */
    fun getFormatSize(size: Long): String {
        val units = arrayOf("B", "K", "M", "G", "T")
        var value = BigDecimal(size)
        var unit = 0
        // Dividing by 1024 always leaves a finite decimal, so divide without a scale never throws.
        // The loop stops at T, so larger sizes stay in T.
        while (value >= BigDecimal(1024) && unit < units.size - 1) {
            value = value.divide(BigDecimal(1024))
            unit++
        }
        // Bytes get no decimals and other units get two, rounded half up. For example, 1572864
        // becomes 1536 K, then 1.5 M, printed as "1.50M"; 500 prints as "500B".
        return value.setScale(if (unit == 0) 0 else 2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit]
    }
}

/*
 * Turns the RxPermissions result into one MapListener.onLocationCheck call, which is true only
 * when permission was granted and location services are on.
 */
package com.brireno.moduleuser.until

import android.content.Context
import android.location.LocationManager
import android.os.Build
import com.brireno.modulebase.base.BaseActivity
import io.reactivex.functions.Consumer

internal class PermissionCallback(private val activity: BaseActivity, private val listener: MapUtils.MapListener) : Consumer<Boolean> {

    override fun accept(it: Boolean) {
        if (it) {
            val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Uses the same API 28 split as GpsBroadcastReceiver: below API 28, either provider
            // being on is enough.
            val providerEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) locationManager.isLocationEnabled else locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            listener.onLocationCheck(providerEnabled)
        } else {
            listener.onLocationCheck(false)
        }
    }
}

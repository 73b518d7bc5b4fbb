package com.brireno.moduleuser.until

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 权限结果回调
 */
internal class CallPermissionCallback(private val number: String,private val context: Context) : io.reactivex.functions.Consumer<Boolean?> {

    override fun accept(granted: Boolean?) {
        // ACTION_DIAL only opens the dialer with the number and does not place the call, so it
        // needs no permission and opens whatever the result.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$number")
        context.startActivity(intent)
    }
}

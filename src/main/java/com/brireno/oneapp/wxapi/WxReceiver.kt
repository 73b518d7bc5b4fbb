/*
 * On every received broadcast, whatever its intent, registers the app id with the given WeChat api
 * again.
 */
package com.brireno.oneapp.wxapi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.tencent.mm.opensdk.openapi.IWXAPI

class WxReceiver(private val api: IWXAPI, private val appId: String) : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    api.registerApp(appId)
  }
}

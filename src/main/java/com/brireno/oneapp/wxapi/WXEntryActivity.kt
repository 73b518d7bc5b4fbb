/*
 * Passes each intent it receives, at creation or when relaunched, to the WeChat SDK, which parses
 * it into onReq or onResp.
 */
package com.brireno.oneapp.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * The screen WeChat answers to after a share (it calls `<package>.wxapi.WXEntryActivity`): the
 * answer is handed to ShareUtils, which passes it to the share callback, and the screen closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent pointing at the newest intent.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        // A null api, or an intent the SDK does not handle, closes the screen at once; otherwise
        // closing is left to onReq or onResp.
        if (ShareUtils.getWxApi()?.handleIntent(intent, this) != true) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        ShareUtils.dispatchResult(resp)
        finish()
    }
}

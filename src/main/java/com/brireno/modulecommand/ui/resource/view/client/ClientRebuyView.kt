/*
 * Resource panel that only inflates the shared client statistics layout through ResourceView,
 * inheriting the long-press popup and disposable handling.
 */
package com.brireno.modulecommand.ui.resource.view.client

import android.content.Context
import app.command.core.LayoutIds
import com.brireno.modulecommand.ui.resource.view.ResourceView

/**
 * 360度客户-续费率视图
 */
class ClientRebuyView @JvmOverloads constructor(
    context: Context
    ) : ResourceView(context) {

    override fun getLayoutID(): Int {
        return LayoutIds.com_view_client_info_statistics
    }
}

/*
 * Resource panel that adds nothing to ResourceView except choosing the shared client statistics
 * layout, inheriting touch and disposal behaviour.
 */
package com.brireno.modulecommand.ui.resource.view.client

import android.content.Context
import app.command.core.LayoutIds
import com.brireno.modulecommand.ui.resource.view.ResourceView

/**
 * 360度客户-物业报修视图
 */
class ClientReportView : ResourceView {

  constructor(context: Context) : super(context)

    override fun getLayoutID(): Int {
        return LayoutIds.com_view_client_info_statistics
    }
}

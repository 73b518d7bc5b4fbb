/*
 * Resource panel that reuses the shared client statistics layout and relies on ResourceView for
 * inflation, the long-press popup and disposal.
 */
package com.brireno.modulecommand.ui.resource.view.client

import android.content.Context
import app.command.core.LayoutIds
import com.brireno.modulecommand.ui.resource.view.ResourceView

/**
 * 客户概况自定义资源视图
 */
class ClientSummaryView :ResourceView{

  constructor(context: Context) : super(context)

  override fun getLayoutID(): Int {
    return LayoutIds.com_view_client_info_statistics
  }

}

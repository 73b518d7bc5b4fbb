/*
 * Resource panel that inflates the complaint layout through ResourceView and holds a list of
 * IndexOtherData in sg001, which starts empty and nothing here reads.
 */
package com.brireno.modulecommand.ui.resource.view.client

import android.content.Context
import app.command.core.LayoutIds
import com.brireno.modulecommand.net.data.completion.IndexOtherData
import com.brireno.modulecommand.ui.resource.view.ResourceView

/**
 * 投诉信息
 */
class ClientComplainView : ResourceView {
  /**
   * 资源信息
   */
  var sg001: List<IndexOtherData> = ArrayList()

  constructor(context: Context) : super(context)

  override fun getLayoutID(): Int {
    return LayoutIds.com_view_client_complain
  }
}

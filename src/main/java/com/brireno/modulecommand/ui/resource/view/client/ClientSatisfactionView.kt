/*
 * Resource panel that inflates the client satisfaction layout through ResourceView; the long-press
 * popup, touch mode and disposal come from the base class.
 */
package com.brireno.modulecommand.ui.resource.view.client

import android.content.Context
import app.command.core.LayoutIds
import com.brireno.modulecommand.ui.resource.view.ResourceView

/**
 * 360度客户-客户满意度视图
 */
class ClientSatisfactionView : ResourceView {

  constructor(context: Context) : super(context)

    override fun getLayoutID(): Int {
        return LayoutIds.com_view_client_satisfaction
    }
}

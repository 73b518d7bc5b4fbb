/*
 * Registers a router service at "/APP/WEB" that opens X5WebActivity with a title, URL and
 * full-window flag; init needs no setup.
 */
package app.web.provider

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.brireno.modulebase.utils.L
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleweb.ui.X5WebActivity

/**
 * 启动web页面
 */
@Route(path = "/APP/WEB", name = "web应用")
class ArouterWebProvider : WebProvider {

    override fun init(context: Context) {
    }

    override fun jumpToWeb(
        context: Context,
        title: String,
        url: String?,
        isFullWindow: Boolean
    ) {
        L.i("--- jumpToWeb ---")
        // A null or empty URL only logs and opens nothing; return@let leaves the let block, which
        // ends jumpToWeb.
        url?.let {
            if (it.isEmpty()) {
                return@let
            }
            X5WebActivity.starter(
                context,
                title,
                it,
                isFullWindow
            )
        }
    }
}

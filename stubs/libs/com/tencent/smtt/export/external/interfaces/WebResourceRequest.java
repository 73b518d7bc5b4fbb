// Stand-in for the Tencent X5 / TBS SDK (com.tencent.smtt.export.external.interfaces.WebResourceRequest),
// which the registry does not serve. Filled from android.webkit.WebResourceRequest by the WebView stand-in.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();
}

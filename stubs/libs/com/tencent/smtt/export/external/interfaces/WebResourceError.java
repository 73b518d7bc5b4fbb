// Stand-in for the Tencent X5 / TBS SDK (com.tencent.smtt.export.external.interfaces.WebResourceError),
// which the registry does not serve. Filled from android.webkit.WebResourceError by the WebView stand-in.
package com.tencent.smtt.export.external.interfaces;

public abstract class WebResourceError {
    public abstract int getErrorCode();

    public abstract CharSequence getDescription();
}

// Stand-in for the Tencent X5 / TBS SDK (com.tencent.smtt.export.external.interfaces.ConsoleMessage),
// which the registry does not serve. Filled from android.webkit.ConsoleMessage by the WebView stand-in.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {
    String message();

    String sourceId();

    int lineNumber();
}

// Stand-in for the Tencent X5 / TBS SDK (com.tencent.smtt.sdk.DownloadListener), which the registry
// does not serve. The WebView stand-in calls it from android.webkit.DownloadListener.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}

// Stand-in for the Tencent X5 / TBS SDK (com.tencent.smtt.sdk.URLUtil), which the registry does not
// serve. Hands on to android.webkit.URLUtil.
package com.tencent.smtt.sdk;

public final class URLUtil {
    private URLUtil() {
    }

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}

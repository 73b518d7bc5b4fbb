// Stand-in for the Tencent X5 / TBS SDK (com.tencent.smtt.sdk.QbSdk), which the registry does not
// serve. There is no X5 core: initialisation reports the system WebView (isX5Core false), and cache
// clearing hands on to Android's WebView, WebStorage and CookieManager.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class QbSdk {
    private static final Map<String, Object> sTbsSettings = new HashMap<>();

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initTbsSettings(Map<String, Object> settings) {
        // The settings are only stored here and nothing in this stub reads them, whereas in the
        // SDK they steer how the X5 core is loaded.
        sTbsSettings.putAll(settings);
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCoreInitFinished();
                    callback.onViewInitFinished(false);
                }
            }
        });
    }

    public static void clearAllWebViewCache(Context context, boolean isClearCookie) {
        android.webkit.WebView webView = new android.webkit.WebView(context);
        webView.clearCache(true);
        webView.destroy();
        android.webkit.WebStorage.getInstance().deleteAllData();
        if (isClearCookie) {
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
        }
    }
}

// Stand-in for the Tencent X5 / TBS SDK (com.tencent.smtt.sdk.ValueCallback), which the registry
// does not serve. As in the SDK it is an android.webkit.ValueCallback, so it goes to Android's WebView as is.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
    @Override
    void onReceiveValue(T value);
}

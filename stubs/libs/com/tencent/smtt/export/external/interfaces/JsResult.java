// Stand-in for the Tencent X5 / TBS SDK (com.tencent.smtt.export.external.interfaces.JsResult),
// which the registry does not serve. Answers go to the android.webkit.JsResult it wraps.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void cancel();

    void confirm();
}

// Stand-in for the Tencent X5 / TBS SDK (com.tencent.smtt.export.external.interfaces.JsPromptResult),
// which the registry does not serve. Answers go to the android.webkit.JsPromptResult it wraps.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
    void confirm(String result);
}

// Stand-in for Huawei's HMSAgent code (push.handler.GetTokenHandler), which apps copy into their own
// tree and this tree lacks. Result of HMSAgent.Push.getToken; the token itself arrives at PushReceiver.onToken.
package com.brireno.modulebase.push.emui.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}

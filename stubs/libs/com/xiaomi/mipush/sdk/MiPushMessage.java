// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.MiPushMessage), which the registry does not
// serve. A message as the SDK hands it to PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Unlike the SDK's MiPushMessage, this class has no message id, title, description or extra map.
 */
public class MiPushMessage implements Serializable {
    private String content;
    private String topic;
    private String alias;
    private String userAccount;
    /** 1: pass-through message, 0: notification message. */
    private int passThrough;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }
}

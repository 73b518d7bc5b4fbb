// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.PushMessageReceiver), which the registry does
// not serve. The app's subclass is a manifest receiver; MiPushClient's broadcasts (RECEIVE_MESSAGE,
// MESSAGE_ARRIVED) carry the message or command result, and onReceive calls the overridable method
// the SDK calls for it.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    static final String KEY_MESSAGE = "key_message";
    static final String KEY_COMMAND = "key_command";
    /** On RECEIVE_MESSAGE with a notification message: the user clicked the notification. */
    static final String KEY_CLICKED = "key_clicked";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE));
        } else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            if (intent.hasExtra(KEY_COMMAND)) {
                MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND);
                if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                    onReceiveRegisterResult(context, command);
                }
                onCommandResult(context, command);
            } else {
                MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
                if (message.getPassThrough() == 1) {
                    onReceivePassThroughMessage(context, message);
                } else if (intent.getBooleanExtra(KEY_CLICKED, false)) {
                    onNotificationMessageClicked(context, message);
                }
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}

// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.MiPushClient), which the registry does not
// serve. There is no push service: registerPush gives this installation a regId of its own (kept in the
// app's preferences) and reports it to the app's PushMessageReceiver as the SDK does (a "register"
// command result); deliver(...) hands a message to that receiver with the SDK's broadcast.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "reg_id";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * appId and appKey are ignored here, whereas the SDK registers with them at Xiaomi's push
     * service, which then assigns the regId.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        String regId = getRegId(context);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(KEY_REG_ID, regId).apply();
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.putExtra(PushMessageReceiver.KEY_COMMAND,
                new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0L));
        broadcast(context, intent);
    }

    /** The regId, or null before registerPush has registered this installation. */
    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    /**
     * Stand-in entry point (not in the SDK): hands {@code message} to this app's PushMessageReceiver
     * as the SDK broadcasts it. A pass-through message (getPassThrough() == 1) goes to
     * onReceivePassThroughMessage; a notification message goes to onNotificationMessageClicked when
     * {@code clicked}, else to onNotificationMessageArrived.
     */
    public static void deliver(Context context, MiPushMessage message, boolean clicked) {
        Intent intent;
        if (message.getPassThrough() != 1 && !clicked) {
            intent = new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED);
        } else {
            intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
            intent.putExtra(PushMessageReceiver.KEY_CLICKED, clicked);
        }
        intent.putExtra(PushMessageReceiver.KEY_MESSAGE, message);
        broadcast(context, intent);
    }

    private static void broadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}

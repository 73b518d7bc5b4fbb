// Stand-in for the Huawei HMS push SDK 2.x (com.huawei.hms.support.api.push.PushReceiver), which the
// registry does not serve. The app's subclass is a manifest receiver; onReceive turns the SDK's
// broadcasts (REGISTRATION, RECEIVE, CLICK) into onToken / onPushMsg / onEvent. There is no push
// service (so no connection state for onPushState): the static deliver* entry points send those
// broadcasts.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public abstract class PushReceiver extends BroadcastReceiver {
    static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    private static final String EXTRA_DEVICE_TOKEN = "device_token";
    private static final String EXTRA_MSG_DATA = "msg_data";
    private static final String EXTRA_BELONG_ID = "belongId";
    private static final String EXTRA_EVENT = "event";
    private static final String EXTRA_EVENT_EXTRAS = "event_extras";
    /** The belongId the stand-in reports with a token. */
    private static final String BELONG_ID = "1";

    /**
     * This stub's Event has only the two notification events and BOUND_KEY only two keys; the HMS
     * 2.x SDK also has Event.PLUGINRSP and more BOUND_KEY keys, such as deviceTokenKey and
     * receiveTypeKey.
     */
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    public static class BOUND_KEY {
        public static final String pushMsgKey = "pushMsg";
        public static final String pushNotifyId = "pushNotifyId";
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            Bundle extras = new Bundle();
            extras.putString(EXTRA_BELONG_ID, intent.getStringExtra(EXTRA_BELONG_ID));
            onToken(context, new String(intent.getByteArrayExtra(EXTRA_DEVICE_TOKEN), StandardCharsets.UTF_8), extras);
        } else if (ACTION_RECEIVE.equals(action)) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MSG_DATA), new Bundle());
        } else if (ACTION_CLICK.equals(action)) {
            onEvent(context, Event.valueOf(intent.getStringExtra(EXTRA_EVENT)), intent.getBundleExtra(EXTRA_EVENT_EXTRAS));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }

    /** Stand-in entry point (not in the SDK): reports {@code token} to this app's receivers (onToken). */
    public static void deliverToken(Context context, String token) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_DEVICE_TOKEN, token.getBytes(StandardCharsets.UTF_8));
        intent.putExtra(EXTRA_BELONG_ID, BELONG_ID);
        broadcast(context, intent);
    }

    /**
     * Stand-in entry point (not in the SDK): hands a pass-through message (its JSON text) to this
     * app's receivers (onPushMsg), as the SDK broadcasts it.
     */
    public static void deliverPushMsg(Context context, String message) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.putExtra(EXTRA_MSG_DATA, message.getBytes(StandardCharsets.UTF_8));
        broadcast(context, intent);
    }

    /**
     * Stand-in entry point (not in the SDK): a notification tap ({@code Event.NOTIFICATION_OPENED})
     * or button click, with the SDK's extras (BOUND_KEY.pushMsgKey: the message JSON,
     * BOUND_KEY.pushNotifyId: the notification id), handed to this app's receivers (onEvent).
     */
    public static void deliverEvent(Context context, Event event, Bundle extras) {
        Intent intent = new Intent(ACTION_CLICK);
        intent.putExtra(EXTRA_EVENT, event.name());
        intent.putExtra(EXTRA_EVENT_EXTRAS, extras);
        broadcast(context, intent);
    }

    private static void broadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}

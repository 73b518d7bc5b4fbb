// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface), which the registry does not serve.
// There is no push service: init gives this installation a registration id of its own (kept in the
// app's preferences) and announces it with the SDK's ACTION_REGISTRATION_ID broadcast; deliver(...)
// hands a message to the app's receivers with the same broadcast the SDK sends.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (id.isEmpty()) {
            // The SDK gets the registration id from the push service. Here it is the first 18 of
            // the 32 hex digits of a random UUID, made once and then kept.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            prefs(context).edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        broadcast(context, intent);
    }

    /** The registration id, or "" before init has registered this installation. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * Stand-in entry point (not in the SDK): broadcasts {@code action} (ACTION_MESSAGE_RECEIVED,
     * ACTION_NOTIFICATION_RECEIVED or ACTION_NOTIFICATION_OPENED) to this app's receivers with the
     * message's extras JSON in EXTRA_EXTRA, as the SDK does when the push service hands it a message.
     */
    public static void deliver(Context context, String action, String extra) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_EXTRA, extra);
        broadcast(context, intent);
    }

    private static void broadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}

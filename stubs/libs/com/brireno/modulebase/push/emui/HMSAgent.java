// Stand-in for Huawei's HMSAgent code (HMSAgent with HMSAgent.Push), which apps copy into their own tree
// and this tree lacks; it drives the HMS push SDK, itself a stand-in here (no push service). getToken
// gives this installation a token of its own (kept in the app's preferences) and reports it the way
// the SDK does, to the app's PushReceiver.onToken.
package com.brireno.modulebase.push.emui;

import android.app.Application;
import android.content.SharedPreferences;

import com.brireno.modulebase.push.emui.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

public final class HMSAgent {
    public static final int AGENT_SUCCESS = 0;
    public static final int AGENT_NO_INIT = -1000;

    private static Application sApp;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        sApp = app;
        return true;
    }

    public static final class Push {
        private static final String PREFS = "hms_push_stand_in";
        private static final String KEY_TOKEN = "token";

        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            if (sApp == null) {
                handler.onResult(AGENT_NO_INIT);
                return;
            }
            SharedPreferences prefs = sApp.getSharedPreferences(PREFS, Application.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
            PushReceiver.deliverToken(sApp, token);
            handler.onResult(AGENT_SUCCESS);
        }
    }
}

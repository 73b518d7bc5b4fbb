// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService), which the registry does not
// serve. A plain stand-in: there is no statistics service, so the calls do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    private StatService() {
    }

    public static void autoTrace(Context context, boolean autoTraceWebview, boolean autoTraceFragment) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}

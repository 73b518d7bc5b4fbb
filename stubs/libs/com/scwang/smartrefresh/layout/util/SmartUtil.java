// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout.util.SmartUtil), which the
// registry does not serve: only dp2px, which the app calls.
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class SmartUtil {

    /** dp to pixels with the system display density, rounded. */
    public static int dp2px(float dpValue) {
        return (int) (0.5f + dpValue * Resources.getSystem().getDisplayMetrics().density);
    }
}

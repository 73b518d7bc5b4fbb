// Stand-in for android.support.v4.view.GravityCompat (support-compat 28), which the SwipeLayout
// 1.2.0 binary (com.daimajia.swipelayout, used by the message sessions) links against; the build
// has AndroidX only. Hands on to Android's Gravity.
package android.support.v4.view;

import android.view.Gravity;

public final class GravityCompat {
    private GravityCompat() {
    }

    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        return Gravity.getAbsoluteGravity(gravity, layoutDirection);
    }
}

// Stand-in for android.support.v4.view.ViewCompat (support-compat 28), the two members the
// SwipeLayout 1.2.0 binary (com.daimajia.swipelayout) calls; the build has AndroidX only. Hands on
// to Android's View.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    protected ViewCompat() {
    }

    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}

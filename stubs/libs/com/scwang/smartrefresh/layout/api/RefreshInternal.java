// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout.api.RefreshInternal), which the
// registry does not serve: the part of a header or footer the layout talks to.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.listener.OnStateChangedListener;

public interface RefreshInternal extends OnStateChangedListener {

    /** The view the layout shows above (header) or below (footer) its content. */
    @NonNull
    View getView();

    void setPrimaryColors(@ColorInt int... colors);

    /** Called when refreshing or loading ends; returns how long (ms) to hold the view before it springs back. */
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);
}

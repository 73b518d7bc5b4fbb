/*
 * Runs an action at most once per time window when a view is clicked. Each click overload wraps
 * the view in a ClickObservable and keeps only the first click in each window through
 * throttleFirst. It then runs the runnable or listener. The overloads without a duration use the
 * default window.
 */
package com.brireno.modulebase.utils.rx

import android.view.View
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * @description: 在指定的时间内不能点击多次
 */

object DoubleClickHelper {

    /**
     * Default throttle window, in seconds.
     */
    private val windowDuration = 2

    /**
     * 限定2秒内只响应一次点击时间
     */
    fun click(view: View?, runnable: Runnable?) {
        click(view, runnable, windowDuration)
    }

    /**
     * 限定指定的几秒内只响应一次点击时间
     */
    fun click(view: View?, runnable: Runnable?, duration:Int) {
        // A null view or action does nothing. Calling this again on the same view sets a new click
        // listener, which replaces the earlier one.
        if (view != null && runnable != null) {
            // With duration 2, clicks at 0s, 1.5s and 2.5s run the action at 0s and 2.5s only.
            Observable.create(ClickObservable(view))
                .throttleFirst(duration.toLong(), TimeUnit.SECONDS)
                .subscribe({  runnable.run()})
        }
    }

    /**
     * 限定2秒内只响应一次点击时间
     */
    fun click(view: View?, listener: View.OnClickListener?) {
        click(view, listener, windowDuration)
    }

    /**
     * 限定指定的几秒内只响应一次点击时间
     */
    fun click(view: View?, listener: View.OnClickListener?, duration:Int) {
        if (view != null && listener != null) {
            Observable.create(ClickObservable(view))
                .throttleFirst(duration.toLong(), TimeUnit.SECONDS)
                .subscribe({  listener.onClick(view)})
        }
    }
}

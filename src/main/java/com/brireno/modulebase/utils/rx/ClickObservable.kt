/*
 * Turns a view's clicks into an RxJava stream. The constructor sets the click listener at once,
 * and subscribe stores the emitter. Clicks made before any subscription are dropped, and each new
 * subscriber replaces the stored emitter.
 */
package com.brireno.modulebase.utils.rx

import android.view.View
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * @description: 为 view 创建 ClickObservable
 */

class ClickObservable(view: View): ObservableOnSubscribe<View> {
    private var mEmitter: ObservableEmitter<View>? = null

    init {
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mEmitter != null) {
                    mEmitter!!.onNext(view)
                }
            }
        })
    }

    @Throws(Exception::class)
    override fun subscribe(e: ObservableEmitter<View>) {
        mEmitter = e
    }

}

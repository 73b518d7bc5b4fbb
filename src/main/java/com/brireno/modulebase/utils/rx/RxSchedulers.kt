/*
 * Gives a transformer for compose() that subscribes upstream on the io scheduler and delivers
 * items, errors and completion on the Android main thread.
 */
package com.brireno.modulebase.utils.rx

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Requests run on the io scheduler, results arrive on the main thread.
 */
object RxSchedulers {

    fun <T> compose(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}

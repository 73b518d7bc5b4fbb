/*
 * One serialized PublishSubject carries every posted event. register filters it by class with
 * ofType, so a consumer also receives subclasses of its type, and events posted before a
 * registration are not replayed to it.
 */
package com.brireno.modulebase.utils.rx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

/**
 * App-wide event bus. A registration is kept under its key until unRegister(key); a new
 * registration under the same key replaces the old one. Events reach the consumers of their type on
 * the main thread.
 */
object RxBus {

    private val bus = PublishSubject.create<Any>().toSerialized()
    private val subscriptions = HashMap<Any, Disposable>()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> register(key: Any, eventType: Class<T>, consumer: Consumer<T>) {
        // Disposing any earlier subscription first keeps one live consumer per key.
        unRegister(key)
        // An error thrown by the consumer is printed and ends that subscription.
        subscriptions[key] = bus.ofType(eventType)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer, Consumer { it.printStackTrace() })
    }

    fun unRegister(key: Any) {
        subscriptions.remove(key)?.dispose()
    }
}

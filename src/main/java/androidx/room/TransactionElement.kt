package androidx.room

import kotlin.coroutines.CoroutineContext

/**
 * A coroutine context [CoroutineContext.Element] that carries the context in which
 * coroutines of a transaction are run.
 */
class TransactionElement internal constructor(
    /**
     * The context used for coroutines running in the transaction.
     */
    val transactionContext: CoroutineContext
) : CoroutineContext.Element {

    /**
     * The companion is the key, so coroutineContext[TransactionElement.Key] finds this element.
     */
    companion object Key : CoroutineContext.Key<TransactionElement>

    /**
     * Every instance shares one key, so combining contexts makes a newer element replace an older
     * one.
     */
    override val key: CoroutineContext.Key<TransactionElement>
        get() = Key
}

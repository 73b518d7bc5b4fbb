/*
 * Turns a RoomDatabase's query and transaction executors into coroutine dispatchers. The first
 * read of each one wraps its executor, and every later read returns that same dispatcher from
 * backingFieldMap.
 */
package androidx.room

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * The dispatchers [CoroutinesRoom.execute] runs on: the database's query and transaction
 * executors, each wrapped once and kept in the database's backing field map.
 */
internal val RoomDatabase.queryDispatcher: CoroutineDispatcher
    get() = backingFieldMap.getOrPut("QueryDispatcher") {
        queryExecutor.asCoroutineDispatcher()
    } as CoroutineDispatcher

internal val RoomDatabase.transactionDispatcher: CoroutineDispatcher
    get() = backingFieldMap.getOrPut("TransactionDispatcher") {
        transactionExecutor.asCoroutineDispatcher()
    } as CoroutineDispatcher

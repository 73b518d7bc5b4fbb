package androidx.room

import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withContext

/**
 * Coroutines entry point for Room.
 */
class CoroutinesRoom {

    companion object {

        /**
         * Executes the given `callable` on the database dispatchers.
         *
         * If there is already a transaction started on this db, the `callable` is run directly
         * in the caller.
         *
         * @param db The database to use.
         * @param inTransaction If true, runs the `callable` on the transaction dispatcher.
         * @param callable The `callable` to run.
         * @param R The return type.
         *
         * @return The result returned by the `callable`.
         */
        @JvmStatic
        suspend fun <R> execute(
            db: RoomDatabase,
            inTransaction: Boolean,
            callable: Callable<R>
        ): R {
            // An open transaction on this database runs the callable directly, without switching
            // dispatchers.
            if (db.isOpen && db.inTransaction()) {
                return callable.call()
            }

            // Use the transaction dispatcher if we are on a transaction coroutine, otherwise
            // use the database dispatchers.
            val context = coroutineContext[TransactionElement.Key]?.transactionContext
                ?: if (inTransaction) {
                    // The inTransaction flag only matters when no TransactionElement is in the
                    // current context.
                    db.transactionDispatcher
                } else {
                    db.queryDispatcher
                }
            // Suspends the caller until the callable returns; its result or thrown exception
            // passes straight through.
            return withContext(context) {
                callable.call()
            }
        }
    }

}

package app.user.listener

/**
 * Declares no members; because of in T, a GenericListener<Any> can be used as a
 * GenericListener<String>.
 */
interface GenericListener<in T>

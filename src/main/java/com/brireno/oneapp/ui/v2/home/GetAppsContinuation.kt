/*
 * Resume state for the presenter's suspending refreshApps: invokeSuspend keeps the result, marks
 * label as resumed and calls refreshApps again with itself as continuation, passing false as the
 * Boolean argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package com.brireno.oneapp.ui.v2.home

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class GetAppsContinuation(private val presenter: HomePresenter, completion: Continuation<Any?>?): ContinuationImpl(completion) {
  private var result: Result<Any?>? = null
  private var label: Int = 0
  private var savedForceRefresh: Boolean = false
  private var savedReceiver: Any? = null
  private var savedAppsRef: Any? = null
  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // Or-ing in Int.MIN_VALUE sets only the sign bit, so label 2 becomes -2147483646 and the step
    // number stays in the low bits.
    this.label = this.label or Int.MIN_VALUE
    // Re-enters the suspended presenter call with this continuation passed explicitly.
    return (presenter::refreshApps as (Boolean, Continuation<Any?>) -> Any?)(false, this)
  }
}

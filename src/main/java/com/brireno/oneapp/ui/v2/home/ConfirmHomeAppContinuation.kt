/*
 * Resume state for the presenter's suspending confirmHomeApps; each resume stores the incoming
 * result and the label flag here, then hands this object back to confirmHomeApps as its
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package com.brireno.oneapp.ui.v2.home

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ConfirmHomeAppContinuation(private val presenter: HomePresenter, completion: Continuation<Any?>?): ContinuationImpl(completion) {
  /**
   * The saved fields are slots for values kept across a suspension; within this class only result
   * and label are written.
   */
  private var result: Result<Any?>? = null
  private var label: Int = 0
  private var savedReceiver: Any? = null
  private var savedApps: Any? = null
  private var savedAppsRef: Any? = null
  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    this.label = this.label or Int.MIN_VALUE
    // Re-enters the suspended presenter call with this continuation passed explicitly.
    return (presenter::confirmHomeApps as (Any?, Continuation<Any?>) -> Any?)(null, this)
  }
}

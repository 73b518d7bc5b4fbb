/*
 * Carries the state for resuming the presenter's suspending confirmDocument: on resume it keeps
 * the result, flags the label and calls confirmDocument again with itself as continuation; the
 * suppressions let it extend the library-internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.brireno.oneapp.ui.v2.home

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ConfirmDocumentContinuation(private val presenter: HomePresenter, completion: Continuation<Any?>?): ContinuationImpl(completion) {
  private var result: Result<Any?>? = null
  private var label: Int = 0
  private var savedList: Any? = null
  private var savedUser: Any? = null
  private var savedDocument: Any? = null
  private var savedCode: Any? = null
  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // The sign bit of label marks a resume, as opposed to a fresh call.
    this.label = this.label or Int.MIN_VALUE
    // Re-enters the suspended presenter call with this continuation passed explicitly.
    return (presenter::confirmDocument as (Any?, Continuation<Any?>) -> Any?)(null, this)
  }
}
